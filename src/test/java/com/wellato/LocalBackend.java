/*
 * Wraps the test's handler in one root context, so requests to any path are logged before that
 * handler answers them; tests call url for addresses, reply to answer, and stop at the end.
 */
package com.wellato;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A backend on 127.0.0.1 for the SDK's tests; it logs "METHOD path?query" of each request. */
public final class LocalBackend {
	/**
	 * The server's dispatch thread adds entries while the test thread reads them.
	 */
	public final List<String> log = new CopyOnWriteArrayList<String>();
	private final HttpServer server;

	public LocalBackend(final HttpHandler handler) throws IOException {
		// Port 0 lets the system choose a free port, which url reads back from getAddress.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String query = exchange.getRequestURI().getQuery();
				// The query is left off when the URI has none, so the entry reads "GET /path".
				log.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + (query == null ? "" : "?" + query));
				handler.handle(exchange);
			}
		});
		server.start();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	public void stop() {
		server.stop(0);
	}

	public static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
		// An empty body passes 0, which HttpExchange takes as a chunked response; closing the
		// stream still ends it.
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	public static void reply(HttpExchange exchange, int status, String body) throws IOException {
		reply(exchange, status, body.getBytes(StandardCharsets.UTF_8));
	}
}
