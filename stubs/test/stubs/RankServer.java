// Stand-in for the game's ranking server, which is not rebuilt here: an HTTP server on this machine
// that keeps each user's best score per game in memory, ranks them and records purchase ids.
// For a run: mvn test-compile, then java -cp target/test-classes stubs.RankServer 28716
// (the port of the rank_server setting in src/main/res/values/strings.xml).
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * GET /rank/post?game&user&score, /rank/list?game&user&page and /purchase?game&user&purchase.
 * A ranking reply is "type\tmode\tmyScore", then "name\tsecond\trank\tscore\ttime" a row, ten rows a
 * page, highest score first: type 0 and the user's page for a post, type 1 and the asked page for
 * a list.
 */
public class RankServer implements HttpHandler {
	static final int PAGE_ROWS = 10;

	static class Row {
		String name;
		int score;
		long second;
	}

	final HttpServer server;
	/** game to user to best row */
	final Map<String, Map<String, Row>> games = new HashMap<String, Map<String, Row>>();
	/** the purchase ids sent, in order */
	public final List<String> purchases = Collections.synchronizedList(new ArrayList<String>());

	public RankServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		new RankServer(Integer.parseInt(args[0]));
		System.out.println("ranking server on 127.0.0.1:" + args[0]);
	}

	@Override
	public synchronized void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
			String[] nv = pair.split("=", 2);
			query.put(nv[0], URLDecoder.decode(nv[1], "UTF-8"));
		}
		Map<String, Row> best = games.get(query.get("game"));
		if (best == null) {
			best = new HashMap<String, Row>();
			games.put(query.get("game"), best);
		}
		String user = query.get("user");
		String path = exchange.getRequestURI().getPath();
		String reply;
		if (path.equals("/rank/post")) {
			int score = Integer.parseInt(query.get("score"));
			Row row = best.get(user);
			if (row == null || score > row.score) {
				row = new Row();
				row.name = user;
				row.score = score;
				row.second = System.currentTimeMillis() / 1000;
				best.put(user, row);
			}
			reply = page(0, ranked(best).indexOf(row) / PAGE_ROWS, best, user);
		} else if (path.equals("/rank/list")) {
			reply = page(1, Integer.parseInt(query.get("page")), best, user);
		} else if (path.equals("/purchase")) {
			purchases.add(query.get("purchase"));
			reply = "OK";
		} else {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] body = reply.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	static List<Row> ranked(Map<String, Row> best) {
		List<Row> rows = new ArrayList<Row>(best.values());
		Collections.sort(rows, new Comparator<Row>() {
			public int compare(Row a, Row b) {
				if (a.score != b.score) {
					return b.score - a.score;
				}
				return Long.compare(a.second, b.second);
			}
		});
		return rows;
	}

	static String page(int type, int page, Map<String, Row> best, String user) {
		Row mine = best.get(user);
		StringBuilder reply = new StringBuilder(type + "\t" + page + "\t" + (mine == null ? 0 : mine.score));
		List<Row> rows = ranked(best);
		SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		for (int i = page * PAGE_ROWS; i < Math.min(rows.size(), (page + 1) * PAGE_ROWS); i++) {
			Row r = rows.get(i);
			reply.append('\n').append(r.name).append('\t').append(r.second).append('\t').append(i + 1)
					.append('\t').append(r.score).append('\t').append(time.format(new Date(r.second * 1000)));
		}
		return reply.toString();
	}
}
