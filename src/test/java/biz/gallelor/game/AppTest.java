/*
 * Drives the static App entry points the engine calls, against a started Main. Checks the views,
 * dialogs and intents, and the engine callbacks that ShadowNative records. UI calls are followed
 * by idle, so that work posted to the main looper is done before the checks.
 */
package biz.gallelor.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import biz.gallelor.monsterzombie2lnfree.Main;
import biz.gallelor.monsterzombie2lnfree.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import stubs.ShadowNative;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
	Main main;

	@Before
	public void start() {
		ShadowNative.reset();
		main = Robolectric.buildActivity(Main.class).setup().get();
		// Cleared after setup, so only the callbacks of the test itself are compared.
		ShadowNative.calls.clear();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void textFieldTakesLettersAndDigitsAndSendsOnDone() {
		App.showEditText(true, "your name");
		idle();
		App.TextField edit = App.app.edit;
		assertEquals(View.VISIBLE, edit.getVisibility());
		assertEquals("your name", edit.getHint().toString());
		// Done on an empty field sends nothing and leaves the field open.
		edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
		idle();
		assertEquals(View.VISIBLE, edit.getVisibility());
		edit.append("ab c");
		edit.append("Zombie");
		edit.append("123456789");
		// A chunk holding a non-letter, such as "ab c", is dropped whole. The text stops at 14
		// characters: the 6 of Zombie and 8 digits, with the ninth digit cut.
		assertEquals("Zombie12345678", edit.getText().toString());
		edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
		idle();
		assertEquals(View.GONE, edit.getVisibility());
		assertFalse(App.app.keyboard);
		assertEquals(Arrays.asList("nativeTextFieldCB(Zombie12345678)"), ShadowNative.calls);
	}

	@Test
	public void alertShowsItsButtonsAndReportsEachOne() {
		// The string is a title, a message and one to three button labels, split at tabs. One
		// label leaves the neutral and negative buttons hidden.
		App.showAlertView("Title\tMessage\tOK");
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Title", shadowOf(dialog).getTitle().toString());
		assertEquals("Message", shadowOf(dialog).getMessage().toString());
		assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
		assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());

		int[] buttons = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE};
		for (int button : buttons) {
			App.showAlertView("Title\tMessage\tYes\tLater\tNo");
			idle();
			dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("Later", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
			dialog.getButton(button).performClick();
			idle();
		}
		// Positive, neutral and negative report 0, 1 and 2, in the order they are clicked.
		assertEquals(Arrays.asList("nativeAlertViewCB(0)", "nativeAlertViewCB(1)", "nativeAlertViewCB(2)"), ShadowNative.calls);
	}

	@Test
	public void activityIndicatorShowsDismissesAndHoldsTheFocusReport() {
		App.showActivityIndicator(1);
		idle();
		App.iProgressDialog dialog = App.app.progressDialog;
		assertTrue(dialog.isShowing());
		assertEquals(R.style.NewDialog, ((ContextThemeWrapper)dialog.getContext()).getThemeResId());

		// the dialog takes the focus from Main: the engine hears of it once the dialog loses it
		main.onWindowFocusChanged(true);
		dialog.onWindowFocusChanged(true);
		// Of these four changes, only main's gain and the dialog's loss reach the engine.
		main.onWindowFocusChanged(false);
		dialog.onWindowFocusChanged(false);
		assertEquals(Arrays.asList("nativeWindowFocusChanged(1)", "nativeWindowFocusChanged(0)"), ShadowNative.calls);

		App.showActivityIndicator(0);
		idle();
		assertFalse(dialog.isShowing());
	}

	// the leftmost and rightmost columns with ink in rows top to bottom; alpha of the RGBA bytes
	static int[] inkColumns(byte[] data, int width, int top, int bottom) {
		int[] ink = {width, -1};
		for (int y = top; y < bottom; y++) {
			for (int x = 0; x < width; x++) {
				if (data[(y * width + x) * 4 + 3] != 0) {
					ink[0] = Math.min(ink[0], x);
					ink[1] = Math.max(ink[1], x);
				}
			}
		}
		return ink;
	}

	@Test
	public void stringDataHoldsTheDrawnTextAtEachAnchor() {
		// Alignment 0 is left, -1 is right and 1 is centred, as the later calls check; the last
		// argument adds a border.
		byte[] data = App.createStringData(256, 24, "WWWW\nii", 0, 24, 0);
		float width = App.getStringWidth();
		assertTrue(width > 64 && width < 128);
		assertEquals(48.5f, App.getStringHeight(), 0);
		// The buffer is 128 by 64 RGBA pixels, larger than the 48.5-high text, so the rows below
		// the two 24-pixel lines stay blank.
		assertEquals(128 * 64 * 4, data.length);
		int[] first = inkColumns(data, 128, 0, 24);
		assertTrue(first[0] < 5 && first[1] > width - 8 && first[1] < width);
		int[] left = inkColumns(data, 128, 24, 48);
		assertTrue(left[0] < 5 && left[1] < 20);
		assertEquals(-1, inkColumns(data, 128, 48, 64)[1]);
		// the fill is white: each opaque pixel of the plain text
		int opaque = 0;
		for (int p = 0; p < data.length; p += 4) {
			// Alpha 0xff reads as -1 in a signed Java byte, and RGB bytes of -1 each are 255,
			// which is white.
			if (data[p + 3] == -1) {
				assertArrayEquals(new byte[] {-1, -1, -1}, Arrays.copyOfRange(data, p, p + 3));
				opaque++;
			}
		}
		assertTrue(opaque > 0);

		int[] right = inkColumns(App.createStringData(256, 24, "WWWW\nii", -1, 24, 0), 128, 24, 48);
		assertTrue(right[0] > width - 25 && right[1] < width);
		int[] centre = inkColumns(App.createStringData(256, 24, "WWWW\nii", 1, 24, 0), 128, 24, 48);
		// The midpoint of the ink must lie within 3 pixels of half the text width.
		assertEquals(width / 2, (centre[0] + centre[1]) / 2.0f, 3);

		byte[] bordered = App.createStringData(256, 24, "WWWW\nii", 0, 24, 1);
		// The border widens the reported text by 2 pixels and adds opaque black pixels.
		assertEquals(width + 2, App.getStringWidth(), 0.01f);
		boolean black = false;
		for (int p = 0; p < bordered.length; p += 4) {
			black |= bordered[p + 3] == (byte)0xff && bordered[p] == 0;
		}
		assertTrue(black);
	}

	@Test
	public void vibrateLanguageAndShortcut() {
		App.vibratePlay(300);
		Vibrator vibrator = (Vibrator)main.getSystemService(Context.VIBRATOR_SERVICE);
		assertTrue(shadowOf(vibrator).isVibrating());
		assertEquals(300, shadowOf(vibrator).getMilliseconds());

		// Language 0 is the default locale and 1 is Korean, read from the qualifiers at call time.
		assertEquals(0, App.getLanguage());
		RuntimeEnvironment.setQualifiers("ko");
		assertEquals(1, App.getLanguage());

		App.addShortcut();
		Intent shortcut = shadowOf(main).getBroadcastIntents().get(0);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
		assertEquals(main.getString(R.string.app_name), shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent launch = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(Main.class.getName(), launch.getComponent().getClassName());
		Intent.ShortcutIconResource icon = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
		// The icon is checked by resolving its resource name back to a drawable.
		assertNotNull(main.getDrawable(main.getResources().getIdentifier(icon.resourceName, null, null)));
	}

	@Test
	public void goLinkOpensTheMarketSearchOrProductPage() {
		App.goLink("0");
		assertEquals("market://search?q=ExampleStudio", shadowOf(main).getNextStartedActivity().getDataString());
		App.goLink("1");
		assertEquals("market://details?id=biz.gallelor.example", shadowOf(main).getNextStartedActivity().getDataString());
		// A code other than 0 or 1 starts no activity.
		App.goLink("x");
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void kakaoLinkSharesWhenKakaoTalkIsThereAndAlertsWhenNot() {
		// With no app taking kakaolink links, goKakaoLink returns false and shows a one-button
		// alert.
		assertFalse(App.goKakaoLink());
		idle();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("\uce74\uce74\uc624\ud1a1\uc774 \uc124\uce58\ub418\uc5b4 \uc788\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4", shadowOf(alert).getMessage().toString());
		assertEquals(View.GONE, alert.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
		assertNull(shadowOf(main).getNextStartedActivity());

		ComponentName talk = new ComponentName("com.kakao.talk", "com.kakao.talk.Share");
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("kakaolink");
		// Registering an activity that takes VIEW links with the kakaolink scheme is enough for
		// goKakaoLink to start it.
		shadowOf(main.getPackageManager()).addActivityIfNotPresent(talk);
		shadowOf(main.getPackageManager()).addIntentFilterForActivity(talk, filter);
		assertTrue(App.goKakaoLink());
		Uri link = shadowOf(main).getNextStartedActivity().getData();
		assertTrue(link.getQueryParameter("msg").startsWith("\u2605"));
		// The share link carries a message, the store page of the product id, and the app's
		// package as appid.
		assertTrue(link.getQueryParameter("url").endsWith("pid=biz.gallelor.example"));
		assertEquals(main.getPackageName(), link.getQueryParameter("appid"));
	}
}
