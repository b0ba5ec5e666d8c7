package com.torvozo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A web server for the tests, set as the JVM's proxy: it answers every request with the given
 * replies in turn (status, body, status, body...; the last one repeats) and keeps the requests'
 * Cache-Control headers.
 */
public class FakeSite {
	public final List<String> cacheControls = new ArrayList<String>();
	private final Object[] replies;
	private final HttpServer server;

	public FakeSite(Object... replies) throws IOException {
		this.replies = replies;
		// Port 0 lets the system pick a free port.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::answer);
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	/**
	 * Synchronized so concurrent requests each get their own reply slot and list entry.
	 */
	private synchronized void answer(HttpExchange exchange) throws IOException {
		// The count of requests so far picks the pair, capped at the last pair. With (503, "",
		// 200, "ok"), requests 0, 1 and 2 use indexes 0, 2 and 2.
		int reply = Math.min(cacheControls.size(), replies.length / 2 - 1) * 2;
		// A missing header is stored as the text "null".
		cacheControls.add(String.valueOf(exchange.getRequestHeaders().getFirst("Cache-Control")));
		byte[] body = ((String) replies[reply + 1]).getBytes(StandardCharsets.UTF_8);
		// -1 tells HttpServer there is no body; 0 would mean a chunked one.
		exchange.sendResponseHeaders((Integer) replies[reply], body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public void stop() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop(0);
	}
}
