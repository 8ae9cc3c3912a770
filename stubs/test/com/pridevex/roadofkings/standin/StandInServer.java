/* Stand-in for the game's server (sign-in and static files), on 127.0.0.1: logs in the accounts
 * it is given and refuses others, hands out the version line it is given (none: a server error),
 * answers the secret-key request without a 32-byte key (the data ship plain), serves the APK path. */
package com.pridevex.roadofkings.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class StandInServer {
	private final HttpServer server;
	private final Map<String, String> accounts;
	private final String session = "s" + System.nanoTime();
	/** The version line served; null answers with a server error. */
	public volatile String version;

	/** accounts: name, password, name, password... */
	public StandInServer(String version, String... accounts) throws IOException {
		this.version = version;
		this.accounts = new HashMap<>();
		for (int i = 0; i + 1 < accounts.length; i += 2) {
			this.accounts.put(accounts[i], accounts[i + 1]);
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** The base address for the game's "server" setting. */
	public String address() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		final String path = exchange.getRequestURI().getPath();
		final String cookie = exchange.getRequestHeaders().getFirst("Cookie");
		final boolean signedIn = ("sessionid=" + session).equals(cookie);
		final String method = exchange.getRequestMethod();
		if (path.equals("/rok/android_login/") && method.equals("POST")) {
			final Map<String, String> form = new HashMap<>();
			for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
				final String[] kv = pair.split("=", 2);
				form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
			final String password = accounts.get(form.get("user"));
			if (password != null && password.equals(form.get("password"))) {
				exchange.getResponseHeaders().add("Set-Cookie", "sessionid=" + session + "; Path=/");
				reply(exchange, 200, "OK");
			} else {
				reply(exchange, 403, "Unknown name or wrong password.");
			}
		} else if (path.equals("/static/android/version.txt") && signedIn) {
			final String line = version;
			reply(exchange, line != null ? 200 : 500, line != null ? line : "Server error");
		} else if (path.equals("/rok/android_secretkey/") && method.equals("POST") && signedIn) {
			reply(exchange, 200, "");
		} else if (path.matches("/static/android/\\w+\\.apk")) {
			reply(exchange, 200, "APK");
		} else {
			reply(exchange, signedIn ? 404 : 403, "Not found");
		}
	}

	private static void reply(HttpExchange exchange, int status, String body) throws IOException {
		final byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
