/*
 * Keeps entries in memory in an access-ordered LinkedHashMap that drops the least recently used
 * entry once it holds more than maxSize, and stamps each entry with its expiry time. Reads check
 * that stamp and count hits and misses. Every instance joins a static list, which the static evict
 * and clear methods walk through a snapshot. The constructor starts CommonCacheCleaner, so expired
 * entries are also swept without any reads.
 */
package com.lannofen.common.tool.cache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * In-process cache: at most maxSize entries (the least recently used goes first),
 * each entry living lifeTimeMillis (-1: forever), hits and misses counted.
 * Every instance is registered, and the first one starts the CommonCacheCleaner.
 */
public class CommonCache<K, V> implements Cache<K, V> {

	private static final List<CommonCache<?, ?>> commonCacheList = new ArrayList<CommonCache<?, ?>>();

	public final String driverCode;
	public final String name;
	private final int maxSize;
	private final long lifeTimeMillis;
	private long nbHits;
	private long nbMisses;
	private final LinkedHashMap<K, Entry<V>> map;

	private static class Entry<V> {
		final V value;
		/**
		 * Expiry in epoch milliseconds; Long.MAX_VALUE means never.
		 */
		final long expiry;

		Entry(V value, long expiry) {
			this.value = value;
			this.expiry = expiry;
		}
	}

	public CommonCache(String driverCode, String name, int maxSize, long lifeTimeMillis) {
		this.driverCode = driverCode;
		this.name = name;
		this.maxSize = maxSize;
		this.lifeTimeMillis = lifeTimeMillis;
		// The true flag orders iteration by access, so each get moves its entry last and the
		// eldest is the least recently used.
		this.map = new LinkedHashMap<K, Entry<V>>(16, 0.75f, true) {
			private static final long serialVersionUID = 1L;

			@Override
			protected boolean removeEldestEntry(Map.Entry<K, Entry<V>> eldest) {
				// Checked after each put: with maxSize 100, the 101st entry makes this true and
				// the eldest is dropped.
				return size() > CommonCache.this.maxSize;
			}
		};
		synchronized (commonCacheList) {
			commonCacheList.add(this);
		}
		CommonCacheCleaner.start();
	}

	public static List<CommonCache<?, ?>> getCommonCacheList() {
		synchronized (commonCacheList) {
			// A copy lets the static sweeps iterate without holding the list lock.
			return new ArrayList<CommonCache<?, ?>>(commonCacheList);
		}
	}

	/**
	 * Removes the timed-out entries of every cache.
	 * @return the number of entries removed
	 */
	public static int evictTimedOutObjectsFromCache() {
		int total = 0;
		for (CommonCache<?, ?> cache : getCommonCacheList()) {
			int count = cache.evictTimedOutObjects();
			if (count > 0) {
				CommonCacheCleaner.addHistory(cache.name, count);
			}
			total += count;
		}
		return total;
	}

	public static void clearCaches() {
		for (CommonCache<?, ?> cache : getCommonCacheList()) {
			cache.clear();
		}
	}

	public synchronized int evictTimedOutObjects() {
		int count = 0;
		long now = System.currentTimeMillis();
		for (Iterator<Entry<V>> it = map.values().iterator(); it.hasNext();) {
			// Same strict test as get, so an entry is kept through its expiry millisecond.
			if (it.next().expiry < now) {
				it.remove();
				count++;
			}
		}
		return count;
	}

	public synchronized void clear() {
		map.clear();
		nbHits = 0;
		nbMisses = 0;
	}

	public synchronized V get(K key) {
		Entry<V> entry = map.get(key);
		// An expired entry is dropped on read and counted as a miss, without waiting for the
		// cleaner.
		if (entry != null && entry.expiry < System.currentTimeMillis()) {
			map.remove(key);
			entry = null;
		}
		if (entry == null) {
			nbMisses++;
			return null;
		}
		nbHits++;
		return entry.value;
	}

	public Map<K, V> getAll(List<K> keys) {
		Map<K, V> result = new HashMap<K, V>();
		for (K key : keys) {
			V value = get(key);
			if (value != null) {
				result.put(key, value);
			}
		}
		return result;
	}

	public boolean put(K key, V value) {
		return put(key, value, null);
	}

	public synchronized boolean put(K key, V value, Integer ttl) {
		// ttl is in seconds and the default in milliseconds, so ttl 30 gives 30000. A negative
		// result, such as a default of -1, stores an entry that never expires.
		long life = ttl != null ? ttl * 1000L : lifeTimeMillis;
		map.put(key, new Entry<V>(value, life < 0 ? Long.MAX_VALUE : System.currentTimeMillis() + life));
		return true;
	}

	public boolean putAll(Map<K, V> data) {
		return putAll(data, null);
	}

	public boolean putAll(Map<K, V> data, Integer ttl) {
		for (Map.Entry<K, V> e : data.entrySet()) {
			put(e.getKey(), e.getValue(), ttl);
		}
		return true;
	}

	public synchronized V remove(K key) {
		Entry<V> entry = map.remove(key);
		return entry != null ? entry.value : null;
	}

	public boolean removeAll(List<K> keys) {
		for (K key : keys) {
			remove(key);
		}
		return true;
	}

	public void create() {
	}

	public synchronized int size() {
		return map.size();
	}

	public int getMaxSize() {
		return maxSize;
	}

	public long getLifeTimeMillis() {
		return lifeTimeMillis;
	}

	public synchronized long getNbHits() {
		return nbHits;
	}

	public synchronized long getNbMisses() {
		return nbMisses;
	}

	/** @return hits per hundred reads, 0 before any read */
	public synchronized double getHitPercentage() {
		long reads = nbHits + nbMisses;
		// Example: 3 hits and 1 miss give 300 / 4 = 75.0.
		return reads == 0 ? 0d : nbHits * 100d / reads;
	}

	@Override
	public String toString() {
		return driverCode + "/" + name;
	}
}
