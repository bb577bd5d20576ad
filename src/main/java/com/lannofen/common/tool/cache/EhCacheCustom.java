/*
 * Adds bulk operations to the per-key HTTP cache, against a server that accepts serialized key
 * lists and maps: getAll POSTs a key list and gets back a map of serialized values, putAll PUTs
 * one serialized map, removeAll sends the key list in a DELETE body, and getKeys lists stored
 * keys. With prefixKey the server-side cache is named "CACHE" and every key is stored as cacheName
 * + "_" + key. transformKey and transformKeys add that prefix on the way out, and getAllInternal
 * and getKeys strip it on the way back. Large getAll calls are split into chunks of maxKey keys
 * fetched in parallel on a shared thread pool.
 */
package com.lannofen.common.tool.cache;

import com.lannofen.common.tool.debug.Log;
import com.lannofen.common.tool.gzip.Compressor;
import com.lannofen.common.tool.http.CommonCommunicator;
import com.lannofen.common.tool.system.DaemonThreadFactory;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.zip.GZIPInputStream;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.ByteArrayRequestEntity;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.InputStreamRequestEntity;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.PutMethod;
import org.apache.commons.httpclient.methods.RequestEntity;

public class EhCacheCustom<V> extends EhCache<String,V> {

	private static Log log = Log.getLogger(EhCacheCustom.class);
	
	/**
	 * Shared by all instances; the cached pool creates threads on demand for concurrent getAll
	 * chunks and reuses idle ones.
	 */
	private static final ExecutorService threadPool = Executors.newCachedThreadPool(new DaemonThreadFactory("EhCacheCustom"));
	
	/**
	 * Null means keys are sent as given; otherwise it is cacheName + "_" and is prepended to every
	 * key sent to the server.
	 */
	private String keyPrefix = null;
	
	/**
	 * Chunk size for getAll; null turns chunking off.
	 */
	private Integer maxKey;
	
	public EhCacheCustom(String baseUrl, String cacheName, boolean compress, Integer ttl, boolean prefixKey, Integer maxKey, int timeout) {
		// The superclass constructor calls the overridden transformKey while keyPrefix is still
		// null, so the cache name segment is encoded with URLEncoder but without a prefix.
		super(baseUrl, prefixKey ? "CACHE" : cacheName, compress, ttl, timeout);
		this.keyPrefix = prefixKey ? cacheName + "_" : null;
		this.maxKey = maxKey;
	}
	
	public EhCacheCustom(String baseUrl, String cacheName, boolean compress, Integer ttl, boolean prefixKey, Integer maxKey) {
		this(baseUrl, cacheName, compress, ttl, prefixKey, maxKey, DEFAULT_TIMEOUT);
	}
	
	public EhCacheCustom(String baseUrl, String cacheName, boolean compress, Integer ttl, boolean prefixKey) {
		this(baseUrl, cacheName, compress, ttl, prefixKey, null, DEFAULT_TIMEOUT);
	}

	public EhCacheCustom(String baseUrl, String cacheName, boolean compress, Integer ttl, Integer maxKeys) {
		this(baseUrl, cacheName, compress, ttl, false, maxKeys, DEFAULT_TIMEOUT);
	}
	
	public EhCacheCustom(String baseUrl, String cacheName, boolean compress, Integer ttl) {
		this(baseUrl, cacheName, compress, ttl, false, null, DEFAULT_TIMEOUT);
	}
	
	public void create() {
		// Single-cache creation is not offered here; MultiLevelCache.create catches and logs this
		// exception.
		throw new UnsupportedOperationException();
	}
	
	@Override
	public Map<String,V> getAll(List<String> keys) {
		// Chunks only when there are at least maxKey keys. For example, 7 keys with maxKey 3 give
		// sublists [0,3), [3,6) and then the remainder [6,7), while exactly 3 keys skip the loop
		// and go out as one chunk.
		if (maxKey != null && keys.size() >= maxKey) {
			int off = 0;
			List<Future<Map<String,V>>> futures = new ArrayList<Future<Map<String,V>>>();
			for (;(off + maxKey) < keys.size(); off += maxKey) {
				Future<Map<String,V>> f = threadPool.submit(new InternalGet(keys.subList(off, off + maxKey)));
				futures.add(f);
			}
			if (off < keys.size()) {
				Future<Map<String,V>> f = threadPool.submit(new InternalGet(keys.subList(off, keys.size())));
				futures.add(f);
				off += maxKey;
			}
			Map<String,V> res = new HashMap<String,V>();
			for (Future<Map<String,V>> f : futures) {
				try {
					// Waits for each chunk in turn; a chunk that threw or returned null is
					// skipped, so the result can be partial and no exception reaches the caller.
					Map<String,V> map = f.get();
					if (map != null) {
						res.putAll(map);
					}
				} catch (Exception e) {
					log.error("failed to get chunk", e);
				}
			}
			return res;
		}
		return getAllInternal(keys);
	}
	
	public Map<String,V> getAllInternal(List<String> keys) {
		ObjectInputStream in = null;

		// Keys are prefixed but not URL-encoded, since they travel serialized in the body.
		List<String> k = transformKeys(keys);
		
		PostMethod post = new PostMethod(baseUrl);
		byte[] serializedKeys = Compressor.serialize(k);
		InputStream is = new ByteArrayInputStream(serializedKeys);
		RequestEntity requestEntity = new InputStreamRequestEntity(is);
		post.setRequestEntity(requestEntity);
		try {
			long start = System.currentTimeMillis();
			int httpCode = CommonCommunicator.execute(post, timeout);
			log.debug("get %s key in %s ms", k.size(), System.currentTimeMillis() - start);
			if (httpCode == 200) {
				// The body is gunzipped only when the server says so; this is separate from the
				// per-value compress flag.
				Header gzip = post.getResponseHeader("Content-Encoding");
				InputStream responseStream = post.getResponseBodyAsStream();
				if (gzip != null && "gzip".equalsIgnoreCase(gzip.getValue())) {
					responseStream = new GZIPInputStream(responseStream);
				}
				
				start = System.currentTimeMillis();
				in = new ObjectInputStream(responseStream);
				
				Object response = in.readObject();
				
				log.debug("get read map in %s ms", System.currentTimeMillis() - start);
				
				if (response != null) {
					Map<String, V> mapToReturn = new HashMap<String, V>();
					// The server replies with a map of key to serialized value bytes, and each
					// value is decoded on its own below.
					Map<String, byte[]> map = (Map<String, byte[]>) response;
					Set<String> keySet = map.keySet();
					Object deserializedObject;
					for (String key : keySet) {
						byte[] byteArrayValue = map.get(key);
						if (byteArrayValue != null) {
							if (keyPrefix != null) {
								// Stored keys carry the prefix, so it is cut off to give back the
								// caller's keys.
								key = key.substring(keyPrefix.length());
							}
							// compress decides whether each value is read with
							// Compressor.decompress or Compressor.deserialize, matching how putAll
							// wrote it.
							if (this.compress) {
								deserializedObject = Compressor.decompress(byteArrayValue);
							} else {
								deserializedObject = Compressor.deserialize(byteArrayValue);
							}
							if (deserializedObject != null) {
								mapToReturn.put(key, (V) deserializedObject);
							}
						}
					}

					log.debug("get decompress map entries in %s ms", System.currentTimeMillis() - start);
					
					return mapToReturn;
				}
			}
		} catch (Exception e) {
			log.error("", e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					log.error("", e);
				}
			}
			if (post != null) {
				try {
					post.releaseConnection();
				} catch (Exception e) {
					log.error("", e);
				}
			}
		}

		// Reached on a non-200 status, a null response or any failure, so callers receive null.
		return null;
	}
	
	/**
	 * Also serves the inherited putAll(Map), which forwards here with the default ttl.
	 */
	public boolean putAll(Map<String,V> data, Integer ttl) {
		if (keyPrefix != null) {
			StringBuilder sb = new StringBuilder(keyPrefix);
			int len = sb.length();
			// A capacity of 1.75 times the entry count stays under the default 0.75 load factor
			// threshold, so the map is not resized while it fills.
			Map<String,V> map = new HashMap<String,V>((int) (data.size() * 1.75));
			for (Map.Entry<String,V> e : data.entrySet()) {
				sb.setLength(len);
				sb.append(e.getKey());
				map.put(sb.toString(), e.getValue());
			}
			data = map;
		}
		
		PutMethod putMethod = new PutMethod(baseUrl);
		Map<String, byte[]> objectMapSerialized = new HashMap<String, byte[]>();
		for (Map.Entry<String, V> e : data.entrySet()) {
			byte[] serializedObject;
			if (this.compress) {
				serializedObject = Compressor.compress(e.getValue());
			} else {
				serializedObject = Compressor.serialize(e.getValue());
			}
			objectMapSerialized.put(e.getKey(), serializedObject);
		}
		// All entries go to the server in one PUT; unlike EhCache.put, only a 200 counts as
		// success, not a 201.
		byte[] serializedMap = Compressor.serialize(objectMapSerialized);
		putMethod.setRequestEntity(new ByteArrayRequestEntity(serializedMap, "application/x-java-serialized-object"));
		if (ttl != null) {
			putMethod.addRequestHeader("ehcacheTimeToLiveSeconds", String.valueOf(ttl));
		}
		try {
			int ret = CommonCommunicator.execute(putMethod, timeout);
			return ret == 200;
		} catch (Exception e) {
			log.error("", e);
			return false;
		} finally {
			putMethod.releaseConnection();
		}
	}
	
	public boolean removeAll(List<String> keys) {
		ObjectInputStream in = null;
		
		keys = transformKeys(keys);
		// The key list goes serialized in the request body, with prefixes applied but no URL
		// encoding.
		DeleteWithDataMethod delete = new DeleteWithDataMethod(baseUrl);
		
		byte[] serializedKeys = Compressor.serialize(keys);
		InputStream is = new ByteArrayInputStream(serializedKeys);
		RequestEntity requestEntity = new InputStreamRequestEntity(is);
		delete.setRequestEntity(requestEntity);
		
		try {
			long start = System.currentTimeMillis();
			int ret = CommonCommunicator.execute(delete, timeout);
			log.debug("delete %s key in %s ms", keys.size(), System.currentTimeMillis() - start);
			return ret == 200;
		} catch (Exception e) {
			log.error("", e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					log.error("", e);
				}
			}
			try {
				delete.releaseConnection();
			} catch (Exception e) {
				log.error("", e);
			}
		}
		
		return false;
	}
	
	protected List<String> transformKeys(List<String> keys) {
		// Without a prefix the caller's own list is returned, not a copy.
		if (keyPrefix == null) {
			return keys;
		}
		
		StringBuilder sb = new StringBuilder(keyPrefix);
		int len = sb.length();
		List<String> k = new ArrayList<String>(keys.size());
		for (String str : keys) {
			sb.setLength(len);
			sb.append(str);
			k.add(sb.toString());
		}
		
		return k;
	}
	
	@Override
	protected String transformKey(Object key) {
		try {
			if (keyPrefix == null) {
				// URLEncoder form-encodes, so for example a space becomes '+'; if encoding throws,
				// the unencoded key is used instead.
				return URLEncoder.encode(String.valueOf(key), "UTF-8");
			}
			return URLEncoder.encode(keyPrefix + String.valueOf(key), "UTF-8");
		} catch (Exception e) {
			log.error("failed to encode url", e);
		}
		return String.valueOf(key);
	}
	
	/**
	 * A null timeout falls back to the instance timeout.
	 */
	public List<String> getKeys(Integer timeout) {
		ObjectInputStream in = null;

		GetMethod get = new GetMethod(baseUrl);
		get.addRequestHeader("Accept-Encoding", "gzip");
		// The prefix query lets the server filter; each returned key is still checked with
		// startsWith below before the prefix is stripped.
		if (this.keyPrefix != null) {
			get.setQueryString(new NameValuePair[] { new NameValuePair("prefix", keyPrefix) });
		}

		try {
			int httpCode = CommonCommunicator.execute(get, timeout == null ? this.timeout : timeout);

			if (httpCode == 200) {
				Header gzip = get.getResponseHeader("Content-Encoding");
				InputStream responseStream = get.getResponseBodyAsStream();

				// The body is gunzipped only if the server's Content-Encoding confirms gzip.
				if (gzip != null && "gzip".equalsIgnoreCase(gzip.getValue())) {
					responseStream = new GZIPInputStream(responseStream);
				}
				in = new ObjectInputStream(responseStream);
				List<String> list = (List<String>) in.readObject();
				if (keyPrefix == null) {
					return list;
				} else {
					List<String> ret = new ArrayList<String>();
					for (String s : list) {
						if (s.startsWith(keyPrefix)) {
							ret.add(s.substring(keyPrefix.length()));
						}
					}
					return ret;
				}
			}
		} catch (Exception e) {
			log.error("", e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					log.error("", e);
				}
			}
			if (get != null) {
				try {
					get.releaseConnection();
				} catch (Exception e) {
					log.error("", e);
				}
			}
		}

		// Reached on a non-200 status or any failure.
		return null;
	}

	// POST request sent with the DELETE verb, so that the key list can travel in the body
	private static final class DeleteWithDataMethod extends PostMethod {

		public DeleteWithDataMethod(String baseUrl) {
			super(baseUrl);
		}

		/**
		 * HttpClient builds the request line from getName, so DELETE is sent while PostMethod
		 * still supplies the request body.
		 */
		public String getName() {
			return "DELETE";
		}
	}

	private final class InternalGet implements Callable<Map<String,V>> {

		private List<String> keys;

		public InternalGet(List<String> keys) {
			// Copies the sublist because subList is a view of the caller's list, which could
			// change while the task runs on another thread.
			this.keys = new ArrayList<String>(keys);
		}

		@Override
		public Map<String, V> call() {
			return EhCacheCustom.this.getAllInternal(keys);
		}
	}
	
}
