/*
 * Stand-in for an Ehcache REST server (none is served by a registry), for local runs and tests.
 * It answers exactly the requests that cache/EhCache and cache/EhCacheCustom send, on 127.0.0.1:
 *   PUT    {cache}/        empty body: creates the cache;  serialized Map<String, byte[]>: stores each entry
 *   PUT    {cache}/{key}   stores the body as it is (header ehcacheTimeToLiveSeconds: its time to live)
 *   GET    {cache}/{key}   the stored body, or 404
 *   DELETE {cache}/{key}   removes the key
 *   POST   {cache}/        serialized List<String> of keys: answers the serialized Map<String, byte[]> of those found
 *   DELETE {cache}/        serialized List<String> of keys: removes them
 *   GET    {cache}/?prefix=p   serialized List<String> of the keys starting with p (gzipped when asked)
 * Start: java -cp target/classes stub.EhcacheRestServer PORT   (base URL http://127.0.0.1:PORT/ehcache/rest/)
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPOutputStream;

public class EhcacheRestServer {

	private static final class Element {
		final byte[] data;
		final long expiry;

		Element(byte[] data, String ttl) {
			this.data = data;
			this.expiry = ttl == null ? Long.MAX_VALUE : System.currentTimeMillis() + Long.parseLong(ttl) * 1000L;
		}
	}

	private final Map<String, Map<String, Element>> caches = new ConcurrentHashMap<String, Map<String, Element>>();
	private final HttpServer server;

	public EhcacheRestServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/ehcache/rest/", this::handle);
		server.start();
	}

	public String getBaseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/ehcache/rest/";
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String[] path = exchange.getRequestURI().getRawPath().substring("/ehcache/rest/".length()).split("/", 2);
			// Any request creates its cache here, while the Ehcache server answers 404 for a cache
			// that was never created.
			Map<String, Element> cache = caches.computeIfAbsent(path[0], k -> new ConcurrentHashMap<String, Element>());
			String key = path.length > 1 && !path[1].isEmpty() ? URLDecoder.decode(path[1], "UTF-8") : null;
			String method = exchange.getRequestMethod();
			byte[] body = exchange.getRequestBody().readAllBytes();
			String ttl = exchange.getRequestHeaders().getFirst("ehcacheTimeToLiveSeconds");
			if (key != null) {
				if ("PUT".equals(method)) {
					cache.put(key, new Element(body, ttl));
					answer(exchange, 201, null);
				} else if ("GET".equals(method)) {
					Element element = live(cache, key);
					answer(exchange, element == null ? 404 : 200, element == null ? null : element.data);
				} else {
					cache.remove(key);
					answer(exchange, 200, null);
				}
			} else if ("PUT".equals(method)) {
				if (body.length > 0) {
					for (Map.Entry<String, byte[]> e : ((Map<String, byte[]>) read(body)).entrySet()) {
						cache.put(e.getKey(), new Element(e.getValue(), ttl));
					}
				}
				answer(exchange, body.length > 0 ? 200 : 201, null);
			} else if ("POST".equals(method)) {
				HashMap<String, byte[]> found = new HashMap<String, byte[]>();
				for (String k : (List<String>) read(body)) {
					Element element = live(cache, k);
					if (element != null) {
						found.put(k, element.data);
					}
				}
				answer(exchange, 200, write(found));
			} else if ("DELETE".equals(method)) {
				for (String k : (List<String>) read(body)) {
					cache.remove(k);
				}
				answer(exchange, 200, null);
			} else {
				String query = exchange.getRequestURI().getQuery();
				String prefix = query != null && query.startsWith("prefix=") ? query.substring("prefix=".length()) : "";
				ArrayList<String> keys = new ArrayList<String>();
				for (String k : cache.keySet()) {
					if (k.startsWith(prefix) && live(cache, k) != null) {
						keys.add(k);
					}
				}
				byte[] data = write(keys);
				String accept = exchange.getRequestHeaders().getFirst("Accept-Encoding");
				if (accept != null && accept.contains("gzip")) {
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					try (GZIPOutputStream gzip = new GZIPOutputStream(bos)) {
						gzip.write(data);
					}
					data = bos.toByteArray();
					exchange.getResponseHeaders().set("Content-Encoding", "gzip");
				}
				answer(exchange, 200, data);
			}
		} catch (ClassNotFoundException | RuntimeException e) {
			answer(exchange, 400, null);
		}
	}

	private static Element live(Map<String, Element> cache, String key) {
		Element element = cache.get(key);
		if (element != null && element.expiry < System.currentTimeMillis()) {
			cache.remove(key);
			return null;
		}
		return element;
	}

	private static Object read(byte[] body) throws IOException, ClassNotFoundException {
		return new ObjectInputStream(new ByteArrayInputStream(body)).readObject();
	}

	private static byte[] write(Object o) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bos)) {
			out.writeObject(o);
		}
		return bos.toByteArray();
	}

	private static void answer(HttpExchange exchange, int code, byte[] data) throws IOException {
		exchange.sendResponseHeaders(code, data == null ? -1 : data.length);
		if (data != null) {
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(data);
			}
		}
		exchange.close();
	}

	public static void main(String[] args) throws IOException {
		EhcacheRestServer server = new EhcacheRestServer(args.length > 0 ? Integer.parseInt(args[0]) : 8777);
		System.out.println("Ehcache REST stand-in on " + server.getBaseUrl());
	}
}
