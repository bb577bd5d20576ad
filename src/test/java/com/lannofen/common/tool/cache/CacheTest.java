/*
 * Exercises the cache package: the in-memory CommonCache with its size bound, hit rate, timeouts,
 * eviction history and cleaner thread, the MultiLevelCache and ShardCache built on CommonCache,
 * the remote EhCache and EhCacheCustom against the stub REST server, and ObjectSerializer files on
 * disk. The stub server is created once before all tests with port 0 and stopped after them.
 */
package com.lannofen.common.tool.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stub.EhcacheRestServer;

public class CacheTest {

	private static EhcacheRestServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new EhcacheRestServer(0);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Test
	public void commonCachePutGetExpiryBoundAndStatistics() throws Exception {
		CommonCache<String, String> cache = new CommonCache<String, String>("TEST", "bounded", 2, 60000L);
		cache.put("a", "1");
		cache.put("b", "2");
		// Reading a makes it the most recently used entry, so putting c must evict b and not a.
		assertEquals("1", cache.get("a"));
		cache.put("c", "3");
		assertNull("least recently used entry evicted", cache.get("b"));
		assertEquals(2, cache.size());
		// The two reads give one hit on a and one miss on b: 1 of 2 is 50 percent.
		assertEquals(50d, cache.getHitPercentage(), 0);
		// A ttl of 0 seconds makes the entry due at once, and the short sleep lets the clock move
		// past it before the sweep, which must report exactly one eviction.
		cache.put("short", "x", 0);
		Thread.sleep(5);
		assertEquals(1, CommonCache.evictTimedOutObjectsFromCache());
		StringBuilder history = new StringBuilder();
		// The history lines are filtered by the cache name given as second constructor argument,
		// in the line format written by CommonCacheCleaner.addHistory.
		CommonCacheCleaner.appendHistory(history, "bounded");
		assertTrue(history.toString(), history.toString().contains("bounded : 1 object(s) evicted"));
		assertTrue(CommonCache.getCommonCacheList().contains(cache));
		assertTrue(ObjectProfiler.sizeof(cache) > ObjectProfiler.sizeof(new CommonCache<String, String>("TEST", "empty", 2, 1L)));
		// Clearing the registered caches must leave this one with no entries.
		CommonCache.clearCaches();
		assertEquals(0, cache.size());
	}

	@Test
	public void cleanerThreadIsStartedByTheFirstCache() {
		// Building a CommonCache must leave a daemon thread running whose name starts with the
		// name given to the cleaner's DaemonThreadFactory.
		new CommonCache<String, String>("TEST", "started", 1, 1L);
		boolean found = false;
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			found |= t.getName().startsWith("CommonCacheCleaner") && t.isDaemon();
		}
		assertTrue(found);
	}

	@Test
	public void multiLevelReadsThroughAndShardSpreads() {
		CommonCache<String, String> near = new CommonCache<String, String>("TEST", "near", 10, -1L);
		CommonCache<String, String> far = new CommonCache<String, String>("TEST", "far", 10, -1L);
		far.put("k", "v");
		// With true as first argument, a value found only in the far level must be copied into the
		// near level, as the next assertion checks.
		MultiLevelCache<String, String> multi = new MultiLevelCache<String, String>(true, near, far);
		assertEquals("v", multi.get("k"));
		assertEquals("v", near.get("k"));
		CommonCache<String, String> s1 = new CommonCache<String, String>("TEST", "s1", 100, -1L);
		CommonCache<String, String> s2 = new CommonCache<String, String>("TEST", "s2", 100, -1L);
		ShardCache<String, String> shard = new ShardCache<String, String>(s1, s2);
		Map<String, String> data = new HashMap<String, String>();
		for (int i = 0; i < 20; i++) {
			data.put("key" + i, "value" + i);
		}
		// The twenty keys must all be stored, spread over both shards with at least one each, and
		// getAll must reassemble the same map.
		shard.putAll(data);
		assertEquals(20, s1.size() + s2.size());
		assertTrue(s1.size() > 0 && s2.size() > 0);
		assertEquals(data, shard.getAll(new ArrayList<String>(data.keySet())));
	}

	@Test
	public void remoteEhcache() {
		EhCache<String, ArrayList<Integer>> cache = new EhCache<String, ArrayList<Integer>>(server.getBaseUrl(), "CORE", true, 60);
		cache.create();
		// The key holds a space and a slash, and the list value must come back equal from the
		// remote cache.
		assertTrue(cache.put("a key/1", new ArrayList<Integer>(Arrays.asList(1, 2))));
		assertEquals(Arrays.asList(1, 2), cache.get("a key/1"));
		cache.remove("a key/1");
		assertNull(cache.get("a key/1"));
	}

	@Test
	public void remoteCustomCacheInBatches() {
		EhCacheCustom<String> cache = new EhCacheCustom<String>(server.getBaseUrl(), "HOTELS", true, null, true, 2);
		Map<String, String> data = new HashMap<String, String>();
		data.put("a", "A");
		data.put("b", "B");
		data.put("c", "C");
		assertTrue(cache.putAll(data));
		// The missing key d is left out of the result, so it equals the three stored entries.
		assertEquals(data, cache.getAll(Arrays.asList("a", "b", "c", "d")));
		List<String> keys = cache.getKeys(null);
		assertEquals(3, keys.size());
		assertTrue(keys.containsAll(data.keySet()));
		assertTrue(cache.removeAll(Arrays.asList("a", "b")));
		assertEquals(Arrays.asList("c"), cache.getKeys(null));
	}

	@Test
	public void objectsToAndFromASerFile() throws Exception {
		String key = new File(System.getProperty("java.io.tmpdir"), "cache-test").getPath();
		assertTrue(ObjectSerializer.writeObjectOnDisk(new HashMap<String, Integer>(Map.of("x", 1)), key));
		Map<String, Integer> restored = ObjectSerializer.restoreObjectFromDisk(key);
		assertEquals(Integer.valueOf(1), restored.get("x"));
		// A path with no file behind it restores null instead of throwing.
		assertNull(ObjectSerializer.restoreObjectFromDisk(key + "-missing"));
	}
}
