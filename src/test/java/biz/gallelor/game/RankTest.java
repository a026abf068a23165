/*
 * Runs App ranking calls against the RankServer stub on the port of rank_server and checks the
 * ranking callbacks. Then runs them with no server at all.
 */
package biz.gallelor.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import biz.gallelor.monsterzombie2lnfree.Main;
import biz.gallelor.monsterzombie2lnfree.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URI;

import stubs.RankServer;
import stubs.ShadowNative;

@RunWith(RobolectricTestRunner.class)
public class RankTest {
	int port;

	@Before
	public void start() {
		ShadowNative.reset();
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		port = URI.create(main.getString(R.string.rank_server)).getPort();
		ShadowNative.calls.clear();
	}

	// waits for the requests asked so far
	static void finish() throws Exception {
		Net.worker.submit(new Runnable() {
			public void run() {
			}
		}).get();
	}

	@Test
	public void rankingReachesTheEngineInRankOrder() throws Exception {
		RankServer server = new RankServer(port);
		try {
			App.connectRank("defence", "ann", 300);
			App.connectRank("defence", "bob", 500);
			App.connectRank("defence", "cid", 100);
			App.connectRank("defence", "ann", 200);
			App.findRankPage(0);
			finish();
		} finally {
			server.stop();
		}
		// Each of the four posts also answers with a ranking, so there are five callbacks. After
		// bob's post there are two rows, and the page shows ann at her best score, 300, not the
		// later 200.
		assertEquals(5, ShadowNative.calls.size());
		assertTrue(ShadowNative.calls.get(1).startsWith("nativeRankingCB(0, 0, 2, bob\nann, 500, "));
		String page = ShadowNative.calls.get(4);
		assertTrue(page, page.startsWith("nativeRankingCB(1, 0, 3, bob\nann\ncid, 300, "));
		assertTrue(page, page.contains(", 1\n2\n3, 500\n300\n100, "));
	}

	@Test
	public void serverDownReachesTheEngineAsNothing() throws Exception {
		App.connectRank("defence", "ann", 300);
		App.findRankPage(0);
		finish();
		// Failed connections are only logged, so nothing reaches the engine.
		assertEquals(0, ShadowNative.calls.size());
	}
}
