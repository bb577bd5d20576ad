/*
 * Stores and reads Java-serialized values on a remote cache server over HTTP, one key per request,
 * with each key and the cache name URL-encoded into a path under the base URL. put serializes a
 * value (gzipped when compress is set) and PUTs it, get GETs it and deserializes it with the same
 * compress setting, and remove sends DELETE; the bulk methods loop over these single-key calls.
 * Network failures are logged and turned into false or null rather than thrown, and each request's
 * connection is released in a finally block.
 */
package com.lannofen.common.tool.cache;

import com.lannofen.common.tool.debug.Log;
import com.lannofen.common.tool.http.CommonCommunicator;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.methods.ByteArrayRequestEntity;
import org.apache.commons.httpclient.methods.DeleteMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PutMethod;
import org.apache.commons.httpclient.util.URIUtil;

public class EhCache<K, V> implements Cache<K, V> {

	private static final Log log = Log.getLogger(EhCache.class);

	/**
	 * Timeout used when a constructor is given none; it is passed to CommonCommunicator.execute on
	 * each request.
	 */
	protected static int DEFAULT_TIMEOUT = 10000;

	protected String baseUrl;

	protected Integer ttl;
	protected boolean compress;
	protected int timeout;

	public EhCache(String baseUrl, String cacheName, boolean compress,
			Integer ttl, int timeout) {
		this.baseUrl = baseUrl;
		if (!baseUrl.endsWith("/")) {
			this.baseUrl += "/";
		}
		// The result is the base URL, one slash, the encoded cache name and a trailing slash, so
		// an encoded key can be appended directly; for example "rest" and "CORE" give
		// "rest/CORE/".
		this.baseUrl += transformKey(cacheName) + "/";
		this.ttl = ttl;
		this.compress = compress;
		this.timeout = timeout;
	}

	public EhCache(String baseUrl, String cacheName, boolean compress,
			Integer ttl) {
		this(baseUrl, cacheName, compress, ttl, DEFAULT_TIMEOUT);
	}

	public void create() {
		PutMethod put = new PutMethod(baseUrl);
		try {
			// Sends a bodyless PUT to the cache URL itself; any failure is only logged.
			CommonCommunicator.execute(put, timeout);
		}
		catch (UnknownHostException e) {
			log.error("Failed to create cache because of %s", e.toString());
		}
		catch (Exception e) {
			log.error("Failed to create cache '%s'", e, baseUrl);
		}
		finally {
			put.releaseConnection();
		}
	}

	public boolean put(K key, V value) {
		return put(key, value, ttl);
	}

	public boolean put(K key, V value, Integer ttl) {
		long start = System.currentTimeMillis();
		String safeKey = transformKey(key);

		PutMethod put = new PutMethod(baseUrl + safeKey);
		int result = -1;
		try {
			// A null ttl sends no header, so expiry is left to the server.
			if (ttl != null) {
				put.addRequestHeader("ehcacheTimeToLiveSeconds", String.valueOf(ttl));
			}

			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			OutputStream os = bos;
			if (this.compress) {
				os = new GZIPOutputStream(os);
			}
			ObjectOutputStream oos = new ObjectOutputStream(os);
			oos.writeObject(value);
			// Closing before toByteArray flushes the object stream and, when compressing, writes
			// the gzip trailer; reading the bytes earlier would give a truncated body.
			oos.close();
			put.setRequestEntity(new ByteArrayRequestEntity(bos.toByteArray(), "application/x-java-serialized-object"));
			result = CommonCommunicator.execute(put, timeout);
		}
		catch (UnknownHostException e) {
			log.error("Failed to add in cache because of %s", e.toString());
		}
		catch (Exception e) {
			log.error("Failed to add in cache '%s'", e, baseUrl);
		}
		finally {
			put.releaseConnection();
		}
		long time = System.currentTimeMillis() - start;
		if (time > 1000) {
			log.error("EHCACHE addElementToCache %s took %s ms", baseUrl, time);
		}
		// result stays -1 when the request throws, so only an answered 200 or 201 counts as
		// success.
		return result == 200 || result == 201;
	}

	public V remove(K key) {
		String safeKey = transformKey(key);
		DeleteMethod delete = new DeleteMethod(baseUrl + safeKey);
		try {
			CommonCommunicator.execute(delete, timeout);
		}
		catch (UnknownHostException e) {
			log.error("Failed to remove in cache because of %s", e.toString());
			return null;
		}
		catch (Exception e) {
			log.error("Failed to remove in cache '%s'", e, baseUrl);
			return null;
		}
		finally {
			delete.releaseConnection();
		}
		// Every path returns null; the server's reply is not read.
		return null;
	}

	public V get(K key) {
		V value = null;
		String safeKey = transformKey(key);

		GetMethod get = new GetMethod(baseUrl + safeKey);
		try {
			int result = CommonCommunicator.execute(get, timeout);

			// Any other status, a miss included, leaves value null; the compress flag must match
			// the one used when the value was stored, or the stream cannot be decoded.
			if (result == 200) {
				InputStream is = get.getResponseBodyAsStream();
				if (this.compress) {
					is = new GZIPInputStream(is);
				}
				ObjectInputStream ois = new ObjectInputStream(is);
				value = (V) ois.readObject();
				ois.close();
			}
		}
		catch (UnknownHostException e) {
			log.error("Failed to get in ehCache because of %s", e.toString());
		}
		catch (Exception e) {
			log.error("Failed to get in cache '%s%s'", e, baseUrl, safeKey);
		}
		finally {
			get.releaseConnection();
		}
		return value;
	}

	public Map<K,V> getAll(List<K> keys) {
		Map<K,V> map = new HashMap<K,V>();
		// Issues one GET per key in sequence; keys with no value are left out of the map rather
		// than mapped to null.
		for (K k : keys) {
			V u = get(k);
			if (u != null) {
				map.put(k, u);
			}
		}
		return map;
	}

	public boolean putAll(Map<K, V> data) {
		return putAll(data, ttl);
	}

	public boolean putAll(Map<K, V> data, Integer ttl) {
		boolean ret = true;
		for (Map.Entry<K, V> e : data.entrySet()) {
			// &= does not short-circuit, so every entry is still written after a failure; the
			// result is true only if all puts succeeded.
			ret &= put(e.getKey(), e.getValue(), ttl);
		}
		return ret;
	}

	public boolean removeAll(List<K> keys) {
		for (K k : keys) {
			remove(k);
		}
		// Individual remove results are not checked, so this reports true regardless.
		return true;
	}

	protected String transformKey(Object key) {
		try {
			// Percent-encodes the key for use inside a URL path; if encoding fails, null is
			// returned.
			return URIUtil.encodeWithinPath(String.valueOf(key), "UTF-8");
		}
		catch (URIException e) {
			log.fatal("failed to convert key", e);
		}
		return null;
	}

	public String toString() {
		StringBuilder sb = new StringBuilder("EhCache '");
		sb.append(baseUrl);
		sb.append("'");
		return sb.toString();
	}

}
