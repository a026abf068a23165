/*
 * Turns ranking and purchase calls into HTTP GET requests that carry the game and user from the
 * last set call, plus one parameter of each request's own. The values are read when a request is
 * queued, so a later set leaves requests that are already waiting unchanged. The single worker
 * runs the requests in turn. Ranking replies go through sendRanking to the engine, and purchase
 * replies are read and then dropped.
 */
package biz.gallelor.game;

import android.content.Context;
import android.util.Log;

import biz.gallelor.monsterzombie2lnfree.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Talks to the ranking server at the rank_server setting. The requests run one at a time, in the
 * order asked, on a thread of their own: the engine calls from its render thread, and Android
 * refuses network work on the main one.
 */
public class Net {
	/**
	 * The worker is static, so requests from every Net share one queue, and RankTest.finish can
	 * wait for them by submitting an empty task behind them.
	 */
	static final ExecutorService worker = Executors.newSingleThreadExecutor();

	String server;
	String gameName = "";
	String userId = "";
	int score;

	public Net(Context context) {
		server = context.getString(R.string.rank_server);
	}

	public void set(String gameName, String userId, int score) {
		this.gameName = gameName;
		this.userId = userId;
		this.score = score;
	}

	public void postRank() {
		request("/rank/post", "score", "" + score, true);
	}

	public void getRankList(int page) {
		request("/rank/list", "page", "" + page, true);
	}

	public void sendPuchaseID(String purchaseID) {
		request("/purchase", "purchase", purchaseID, false);
	}

	// A request that fails is only logged: the engine hears nothing of it.
	void request(String path, String name, String value, final boolean ranking) {
		final String url = server + path;
		final String[] query = {"game", gameName, "user", userId, name, value};
		worker.execute(new Runnable() {
			public void run() {
				try {
					String reply = get(url, query);
					// Only ranking replies are parsed; the purchase reply is fetched and ignored.
					if (ranking) {
						sendRanking(reply);
					}
				} catch (Exception e) {
					Log.e("net", url + ": " + e);
				}
			}
		});
	}

	// query: names and values in turn, sent URL-encoded
	static String get(String url, String[] query) throws Exception {
		for (int i = 0; i < query.length; i += 2) {
			// The query must hold name-value pairs. For page 2 of game defence and user ann, this
			// gives ...?game=defence&user=ann&page=2.
			url += (i == 0 ? "?" : "&") + query[i] + "=" + URLEncoder.encode(query[i + 1], "UTF-8");
		}
		HttpURLConnection conn = (HttpURLConnection)new URL(url).openConnection();
		// With both timeouts at 5 seconds, a silent server fails the request into the log instead
		// of holding up the queue for good.
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(5000);
		try {
			// HttpURLConnection throws here on an error status such as 404, so error pages are
			// logged and never parsed.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * reply: "type\tmode\tmyScore", then a line "name\tsecond\trank\tscore\ttime" a row. Each column
	 * goes to the engine as its values joined by '\n'.
	 */
	static void sendRanking(String reply) throws Exception {
		String[] lines = reply.split("\n");
		String[] head = lines[0].split("\t");
		String[] columns = {"", "", "", "", ""};
		// The first line is the header, so rows start at 1. split drops trailing empty strings, so
		// a closing newline adds no empty row. A row with fewer than five fields throws, and then
		// the engine gets no callback.
		for (int i = 1; i < lines.length; i++) {
			String[] row = lines[i].split("\t");
			for (int c = 0; c < columns.length; c++) {
				columns[c] += (i > 1 ? "\n" : "") + row[c];
			}
		}
		// The count is lines.length - 1. For a header 0, 0, 500 and rows for bob and ann, this
		// passes 0, 0, 2, "bob\nann", 500.
		Native.nativeRankingCB(Integer.parseInt(head[0]), Integer.parseInt(head[1]), lines.length - 1,
				columns[0].getBytes("UTF-8"), Integer.parseInt(head[2]),
				columns[1].getBytes("UTF-8"), columns[2].getBytes("UTF-8"), columns[3].getBytes("UTF-8"), columns[4].getBytes("UTF-8"));
	}
}
