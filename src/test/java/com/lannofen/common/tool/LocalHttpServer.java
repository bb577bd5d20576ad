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
	public volatile String lastMethod;
	public volatile String lastQuery;
	public final Map<String, String> queries = new ConcurrentHashMap<String, String>();
	public volatile String lastBody;
	public volatile Map<String, java.util.List<String>> lastHeaders;

	public LocalHttpServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			lastMethod = exchange.getRequestMethod();
			lastQuery = exchange.getRequestURI().getRawQuery();
			if (lastQuery != null) {
				queries.put(exchange.getRequestURI().getPath(), lastQuery);
			}
			lastHeaders = exchange.getRequestHeaders();
			lastBody = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
			byte[] page = pages.getOrDefault(exchange.getRequestURI().getPath(), pages.get("*"));
			exchange.sendResponseHeaders(page == null ? 404 : 200, page == null ? -1 : page.length);
			if (page != null) {
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(page);
				}
			}
			exchange.close();
		});
		server.start();
	}

	/** @param path a path, or "*" for the answer to every other path */
	public String put(String path, byte[] content) {
		pages.put(path, content);
		return url(path);
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	@Override
	public void close() {
		server.stop(0);
	}
}
