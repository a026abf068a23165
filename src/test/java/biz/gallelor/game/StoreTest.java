/*
 * Checks App's store search and purchase against the IabHelper stub, whose static listing, paid
 * and owned sets play the store. Search reports the prices joined by newlines, or null when a
 * product is missing, and consumes owned consumables. Purchase reports 1 or 0 and sends a paid
 * consumable to the ranking server.
 */
package biz.gallelor.game;

import static org.junit.Assert.assertEquals;

import biz.gallelor.monsterzombie2lnfree.Main;
import biz.gallelor.monsterzombie2lnfree.R;
import biz.gallelor.util.IabHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URI;
import java.util.Arrays;
import java.util.Collections;

import stubs.RankServer;
import stubs.ShadowNative;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {
	Main main;

	@Before
	public void start() {
		ShadowNative.reset();
		// The sets are static and outlive each test, so they are emptied before Main starts.
		IabHelper.listing.clear();
		IabHelper.paid.clear();
		IabHelper.owned.clear();
		IabHelper.listing.put("gem.pack", "$0.99");
		IabHelper.listing.put("full.version", "$4.99");
		main = Robolectric.buildActivity(Main.class).setup().get();
		ShadowNative.calls.clear();
	}

	@Test
	public void searchSendsThePricesAndConsumesOwnedConsumables() {
		IabHelper.owned.addAll(Arrays.asList("gem.pack", "full.version"));
		App.storeSearch("gem.pack\nfull.version");
		AppTest.idle();
		assertEquals(Arrays.asList("nativeSearchCB($0.99\n$4.99)"), ShadowNative.calls);
		// gem.pack is consumable and is consumed during search; full.version is not consumable and
		// stays owned.
		assertEquals(Collections.singleton("full.version"), IabHelper.owned);
	}

	@Test
	public void searchWithAnUnlistedPidSendsNull() {
		IabHelper.listing.remove("full.version");
		App.storeSearch("gem.pack\nfull.version");
		AppTest.idle();
		assertEquals(Arrays.asList("nativeSearchCB(null)"), ShadowNative.calls);
	}

	@Test
	public void unpaidPurchaseFails() {
		App.storeSearch("gem.pack\nfull.version");
		// full.version is not in paid, so the stub answers unpaid and nothing becomes owned.
		App.storePurchase("full.version");
		AppTest.idle();
		assertEquals(Arrays.asList("nativeSearchCB($0.99\n$4.99)", "nativePurchaseCB(0)"), ShadowNative.calls);
		assertEquals(0, IabHelper.owned.size());
	}

	@Test
	public void ownedNonConsumableIsBoughtAtOnce() {
		IabHelper.owned.add("full.version");
		App.storeSearch("gem.pack\nfull.version");
		// An owned non-consumable reports 1 without any payment.
		App.storePurchase("full.version");
		AppTest.idle();
		assertEquals(Arrays.asList("nativeSearchCB($0.99\n$4.99)", "nativePurchaseCB(1)"), ShadowNative.calls);
	}

	@Test
	public void paidConsumableIsConsumedAndReportedToTheRankingServer() throws Exception {
		RankServer server = new RankServer(URI.create(main.getString(R.string.rank_server)).getPort());
		try {
			IabHelper.paid.add("gem.pack");
			App.storeSearch("gem.pack\nfull.version");
			App.storePurchase("gem.pack");
			AppTest.idle();
			assertEquals(Arrays.asList("nativeSearchCB($0.99\n$4.99)", "nativePurchaseCB(1)"), ShadowNative.calls);
			assertEquals(0, IabHelper.owned.size());
			// The purchase id goes out on the Net worker, so the test waits for that worker before
			// reading the server's list.
			RankTest.finish();
			assertEquals(Arrays.asList("gem.pack"), server.purchases);
		} finally {
			server.stop();
		}
	}
}
