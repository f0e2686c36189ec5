/*
 * Stand-in for a Kokos fun server, to try and test the kokos connector on this machine; see
 * README, "Stand-ins". It knows one user, keeps its session tokens in memory (a restart forgets
 * them, so a token from before answers 401), and computes every reply from the fun it is sent:
 *   F(EXB;SPLIT;WORDS) P(ab cd)   TelbetixDataTable, a row per word of P: CODE (empty value, so
 *                                 the word stands in obj.k only), TEXT (the word in upper case), POS
 *   F(EXB;SPLIT;CHARS) P(ab)      the same, a row per character of P
 *   F(MSG;<gravity>;<mode>) P(x)  a reply with one message x of that gravity and mode
 *   F(ARR;SPLIT;WORDS) P(ab cd)   a bare JSON array of the words of P
 *   F(RAW;CDATA;JSON) P(x)        RawData: XML whose CDATA holds {"text":x,"length":...}
 * Any other fun answers 400.
 */
package kokos;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class KokosServer {

	private static final Pattern FUN = Pattern.compile("F\\(([^;]*);([^;]*);([^)]*)\\)");

	private final Set<String> tokens = ConcurrentHashMap.newKeySet();
	private final String user;
	private final String password;

	private KokosServer(String user, String password) {
		this.user = user;
		this.password = password;
	}

	/** Port 0 takes a free port. */
	public static HttpServer start(int port, String user, String password) throws IOException {
		KokosServer kokos = new KokosServer(user, password);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/api/", kokos::handle);
		server.start();
		return server;
	}

	/** Arguments: port user password. */
	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), args[1], args[2]);
		System.out.println("Kokos stand-in on http://127.0.0.1:" + args[0]);
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		String path = exchange.getRequestURI().getPath();
		if (path.endsWith("/v2/authentication")) {
			if (user.equals(form.get("usr")) && password.equals(form.get("pwd"))) {
				String token = UUID.randomUUID().toString();
				tokens.add(token);
				exchange.getResponseHeaders().add("x-telbetix-access-token", token);
				send(exchange, 200, "{}");
			} else {
				send(exchange, 401, "{\"error\":\"wrong user or password\"}");
			}
		} else if (path.endsWith("/v2/fun")) {
			if (!tokens.contains(String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")))) {
				send(exchange, 401, "{\"error\":\"unknown session\"}");
				return;
			}
			String reply = reply(String.valueOf(form.get("fun")));
			send(exchange, reply == null ? 400 : 200, reply == null ? "{\"error\":\"unknown fun\"}" : reply);
		} else {
			send(exchange, 404, "{}");
		}
	}

	private static String reply(String fun) {
		Matcher f = FUN.matcher(fun);
		if (!f.find()) {
			return null;
		}
		int p = fun.indexOf("P(");
		String parameter = p < 0 ? "" : fun.substring(p + 2, Math.max(p + 2, fun.lastIndexOf(')')));
		String[] words = parameter.trim().isEmpty() ? new String[0] : parameter.trim().split("\\s+");
		switch (f.group(1)) {
		case "EXB":
			return table("CHARS".equals(f.group(3)) ? parameter.split("(?!^)") : words).toString();
		case "MSG":
			JSONObject message = new JSONObject().put("gravity", f.group(2)).put("mode", f.group(3)).put("message", parameter);
			return new JSONObject().put("type", "Messages").put("messages", new JSONArray().put(message)).toString();
		case "ARR":
			return new JSONArray(Arrays.asList(words)).toString();
		case "RAW":
			String json = new JSONObject().put("text", parameter).put("length", parameter.length()).toString();
			return new JSONObject().put("type", "RawData").put("content", "<Base><![CDATA[" + json + "]]></Base>").toString();
		default:
			return null;
		}
	}

	private static JSONObject table(String[] pieces) {
		JSONArray columns = new JSONArray();
		for (String name : new String[] { "CODE", "TEXT", "POS" }) {
			columns.put(new JSONObject().put("name", name).put("title", name));
		}
		JSONArray rows = new JSONArray();
		for (int i = 0; i < pieces.length; i++) {
			String piece = pieces[i];
			JSONObject cells = new JSONObject()
					.put("CODE", cell("", piece))
					.put("TEXT", cell(piece.toUpperCase(), piece))
					.put("POS", cell(String.valueOf(i + 1), String.valueOf(i + 1)));
			rows.put(new JSONObject().put("cells", cells));
		}
		return new JSONObject().put("type", "TelbetixDataTable").put("columns", columns).put("rows", rows);
	}

	private static JSONObject cell(String value, String k) {
		return new JSONObject().put("value", value).put("obj", new JSONObject().put("t", "").put("p", "").put("k", k));
	}

	private static Map<String, String> form(String body) {
		Map<String, String> form = new HashMap<>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return form;
	}

	private static void send(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().add("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
