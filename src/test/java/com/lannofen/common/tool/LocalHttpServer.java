package com.lannofen.common.tool;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** A JDK HttpServer on 127.0.0.1 that serves the bytes a test puts at a path, and keeps the last request. */
public class LocalHttpServer implements AutoCloseable {

	private final HttpServer server;
	private final Map<String, byte[]> pages = new ConcurrentHashMap<String, byte[]>();
	private final java.util.Set<String> gzipped = ConcurrentHashMap.newKeySet();
	public volatile String lastMethod;
	public volatile String lastQuery;
	public final Map<String, String> queries = new ConcurrentHashMap<String, String>();
	/** the status a path answers with its page, 200 where none is set */
	public final Map<String, Integer> statuses = new ConcurrentHashMap<String, Integer>();
	public volatile String lastBody;
	public volatile Map<String, java.util.List<String>> lastHeaders;

	public LocalHttpServer() throws IOException {
		// Port 0 lets the system pick a free port, and url() reads it back.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			lastMethod = exchange.getRequestMethod();
			lastQuery = exchange.getRequestURI().getRawQuery();
			if (lastQuery != null) {
				queries.put(exchange.getRequestURI().getPath(), lastQuery);
			}
			lastHeaders = exchange.getRequestHeaders();
			// The body is read in full before answering, so lastBody is set by the time the client
			// gets its response.
			lastBody = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
			// A path without its own page falls back to the "*" page. Only when neither exists
			// does the path answer 404.
			byte[] page = pages.getOrDefault(exchange.getRequestURI().getPath(), pages.get("*"));
			if (gzipped.contains(exchange.getRequestURI().getPath())) {
				// Headers must be set before sendResponseHeaders, because they cannot change
				// afterwards.
				exchange.getResponseHeaders().set("Content-Encoding", "gzip");
			}
			// A length of -1 means no body. A status from statuses applies only when a page
			// exists.
			exchange.sendResponseHeaders(page == null ? 404 : statuses.getOrDefault(exchange.getRequestURI().getPath(), 200), page == null ? -1 : page.length);
			if (page != null) {
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(page);
				}
			}
			// This ends the exchange on the 404 branch too, where no body stream was opened.
			exchange.close();
		});
		server.start();
	}

	/** @param path a path, or "*" for the answer to every other path */
	public String put(String path, byte[] content) {
		pages.put(path, content);
		return url(path);
	}

	/** Serves the content gzipped, with Content-Encoding: gzip. */
	public String putGzipped(String path, byte[] content) throws IOException {
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		// Closing the gzip stream writes its trailer, so the bytes are complete before toByteArray
		// reads them.
		try (java.util.zip.GZIPOutputStream gzip = new java.util.zip.GZIPOutputStream(bytes)) {
			gzip.write(content);
		}
		gzipped.add(path);
		return put(path, bytes.toByteArray());
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	@Override
	public void close() {
		// A delay of 0 stops at once, without waiting for open exchanges.
		server.stop(0);
	}
}
