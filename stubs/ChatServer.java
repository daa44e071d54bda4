/*
 * Stand-in for the chat server at www.chatserver.example (gethello.php, posthello.php), which
 * can't be had here. It keeps the posted messages in memory and serves them on 127.0.0.1:80;
 * stubs/hosts points the server's name at this machine. Not part of the app.
 */
package app.hellothere;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatServer {
	/** How far, in degrees of latitude and of longitude, a message is seen from where it was posted. */
	static final double NEAR = 0.5;

	private final HttpServer server;
	private final List<Map<String, String>> messages = new ArrayList<>();

	private ChatServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/posthello.php", exchange -> {
			synchronized (messages) {
				messages.add(query(exchange));
			}
			reply(exchange, "OK");
		});
		server.createContext("/gethello.php", exchange -> {
			Map<String, String> asked = query(exchange);
			JSONArray near = new JSONArray();
			try {
				synchronized (messages) {
					for (Map<String, String> m : messages) {
						if (near(m, asked, "lat") && near(m, asked, "lon")) {
							near.put(new JSONObject().put("SR", m.get("sr")).put("message", m.get("message")));
						}
					}
				}
			} catch (JSONException e) {
				throw new IOException(e);
			}
			reply(exchange, near.toString());
		});
	}

	public static ChatServer start() throws IOException {
		ChatServer chat = new ChatServer();
		chat.server.start();
		return chat;
	}

	public void stop() {
		server.stop(0);
	}

	private static boolean near(Map<String, String> posted, Map<String, String> asked, String key) {
		return Math.abs(Double.parseDouble(posted.get(key)) - Double.parseDouble(asked.get(key))) <= NEAR;
	}

	private static Map<String, String> query(HttpExchange exchange) {
		Map<String, String> values = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return values;
	}

	private static void reply(HttpExchange exchange, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
