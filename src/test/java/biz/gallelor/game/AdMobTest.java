/*
 * Starts Main with a given native ID, then drives App.adMob with codes 0 to 3 on a 1280 by 720
 * landscape screen, checking the banner view and the interstitial dialog. Code 1 shows the banner
 * and 0 hides it. Code 3 shows an interstitial over a hidden banner, and the banner comes back on
 * dismiss. Code 2 shows an interstitial after which the banner stays hidden.
 */
package biz.gallelor.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import biz.gallelor.monsterzombie2lnfree.Main;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubs.ShadowNative;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class AdMobTest {
	@Before
	public void reset() {
		ShadowNative.reset();
	}

	/**
	 * The ID is set before the activity starts because Main reads its ad units from it at start.
	 */
	static App.iAdMob start(String id) {
		ShadowNative.id = id;
		Robolectric.buildActivity(Main.class).setup();
		return App.app.admob;
	}

	/**
	 * Idles after the call because the ad answers arrive as tasks on the main looper.
	 */
	static void adMob(int start) {
		App.adMob(start);
		AppTest.idle();
	}

	@Test
	public void bannerIsPlacedOnTheLayoutAndShownHiddenAndBroughtBack() {
		App.iAdMob admob = start(ShadowNative.ID);
		View banner = admob.adView;
		assertEquals(320, banner.getLayoutParams().width);
		assertEquals(50, banner.getLayoutParams().height);
		assertEquals(437, banner.getPaddingLeft());
		assertEquals(0, banner.getPaddingTop());

		adMob(1);
		assertEquals(View.VISIBLE, banner.getVisibility());
		adMob(0);
		assertEquals(View.GONE, banner.getVisibility());

		adMob(3);
		Dialog interstitial = ShadowDialog.getLatestDialog();
		assertTrue(interstitial.isShowing());
		assertEquals(View.GONE, banner.getVisibility());
		interstitial.dismiss();
		AppTest.idle();
		assertEquals(View.VISIBLE, banner.getVisibility());

		adMob(2);
		interstitial = ShadowDialog.getLatestDialog();
		assertTrue(interstitial.isShowing());
		interstitial.dismiss();
		AppTest.idle();
		assertEquals(View.GONE, banner.getVisibility());
	}

	@Test
	public void lateAnswerAfterCloseShowsNothing() {
		App.iAdMob admob = start(ShadowNative.ID);
		// There is no idle between these calls, so the answers are still queued when code 0 closes
		// the ads, and they must show nothing.
		App.adMob(1);
		App.adMob(2);
		adMob(0);
		assertEquals(View.GONE, admob.adView.getVisibility());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void failedBannerStaysHidden() {
		// Removing the banner unit leaves it empty, and the AdLoader stub answers an empty unit
		// with onFailedToReceiveAd.
		App.iAdMob admob = start(ShadowNative.ID.replace("banner-unit", ""));
		adMob(1);
		assertEquals(View.GONE, admob.adView.getVisibility());
		assertFalse(admob.bShow);
	}

	@Test
	public void unitNMakesNoAd() {
		// Unit N gives no ad object at all, and adMob then posts nothing to the main looper.
		assertNull(start(ShadowNative.ID.replace("banner-unit", "N")));
		App.adMob(1);
		assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
	}
}
