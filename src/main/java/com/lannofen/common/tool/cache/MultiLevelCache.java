/*
 * Layers several caches into one, where index 0 is the first level consulted and later indexes are
 * searched only for keys still missing. When putInLowerLevel is set, a value found at a deeper
 * level is copied into every level before it. Writes and removals go to every level, with put
 * results combined by OR and removeAll results by AND.
 */
package com.lannofen.common.tool.cache;

import com.lannofen.common.tool.debug.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.PropertyConfigurator;

public class MultiLevelCache<K,V> implements Cache<K,V> {

	private static final Log log = Log.getLogger(MultiLevelCache.class);

	/**
	 * Order matters: reads stop at the first level that has the key.
	 */
	private Cache<K,V>[] caches;
	
	private boolean putInLowerLevel;
	
	public MultiLevelCache(int initcap) {
		this(true, initcap);
	}
	
	public MultiLevelCache(Cache<K,V>...caches) {
		this(true, caches);
	}
	
	public MultiLevelCache(boolean putInLowerLevel, int initcap) {
		// Slots start null and must each be filled through setCache before other calls, since the
		// methods call every slot.
		caches = new Cache[initcap];
		this.putInLowerLevel = putInLowerLevel;
	}
	
	public MultiLevelCache(boolean putInLowerLevel, Cache<K,V>...caches) {
		this(putInLowerLevel, caches.length);
		for (int i = 0; i < caches.length; i++) {
			this.caches[i] = caches[i];
		}
	}

	public void setCache(int i, Cache<K,V> cache) {
		this.caches[i] = cache;
	}
	
	public V get(K key) {
		for (int i = 0; i < caches.length; i++) {
			V v = caches[i].get(key);
			if (v != null) {
				// With three levels and a hit at i=2, the value is put into level 1 and then into
				// level 0.
				for (; putInLowerLevel && i > 0; i--) {
					caches[i-1].put(key, v);
				}
				return v;
			}
		}
		return null;
	}

	public Map<K,V> getAll(List<K> keys) {
		long start = System.currentTimeMillis();
		
		List<K> k = new ArrayList<K>(keys);
		Map<K,V> map = new HashMap<K,V>();
		
		// One map for each level except the last, holding values found at deeper levels; nothing
		// lies below the deepest level.
		Map<K,V>[] toAdd = new Map[caches.length-1];
		for (int i = 0; i < caches.length && k.size() > 0; i++) {
			Map<K,V> m = caches[i].getAll(k);
			if (m != null && !m.isEmpty()) {
				// Only keys still missing are asked of the next level, and the loop ends once all
				// of them are found.
				k.removeAll(m.keySet());
				map.putAll(m);
				if (putInLowerLevel) {
					// For example, with levels A, B and C, if A returns x, B returns y and C
					// returns z, then toAdd[0] gets y and z and toAdd[1] gets z.
					for (int j = 0; j < i; j++) {
						if (toAdd[j] == null) {
							toAdd[j] = new HashMap<K,V>();
						}
						toAdd[j].putAll(m);
					}
				}
			}
		}
		if (putInLowerLevel) {
			// A hit at level i fills every slot below i, so slots fill from 0 upward and the first
			// null or empty slot ends the writes.
			for (int i = 0; i < toAdd.length && toAdd[i] != null && !toAdd[i].isEmpty(); i++) {
				caches[i].putAll(toAdd[i]);
			}
		}
		log.debug("get %d / %d in %d", map.size(), keys.size(), (System.currentTimeMillis() - start));
		return map;
	}

	public boolean put(K key, V value) {
		boolean ret = false;
		for (int i = 0; i < caches.length; i++) {
			// True if any level accepted the value.
			ret |= caches[i].put(key, value);
		}
		return ret;
	}

	public boolean put(K key, V value, Integer ttl) {
		boolean ret = false;
		for (int i = 0; i < caches.length; i++) {
			ret |= caches[i].put(key, value, ttl);
		}
		return ret;
	}

	public boolean putAll(Map<K, V> data) {
		boolean ret = false;
		for (int i = 0; i < caches.length; i++) {
			ret |= caches[i].putAll(data);
		}
		return ret;
	}
	
	public boolean putAll(Map<K, V> data, Integer ttl) {
		boolean ret = false;
		for (int i = 0; i < caches.length; i++) {
			ret |= caches[i].putAll(data, ttl);
		}
		return ret;
	}

	public V remove(K key) {
		V ret = null;
		for (int i = 0; i < caches.length; i++) {
			V v = caches[i].remove(key);
			// Keeps the first non-null value reported by a level while still removing the key from
			// all levels.
			if (ret == null) {
				ret = v;
			}
		}
		return ret;
	}


	public boolean removeAll(List<K> keys) {
		boolean ret = true;
		for (int i = 0; i < caches.length; i++) {
			// True only if every level reports success.
			ret &= caches[i].removeAll(keys);
		}
		return ret;
	}

	public void create() {
		for (int i = 0; i < caches.length; i++) {
			try {
				// A level that fails is logged, and the remaining levels are still created.
				caches[i].create();
			} catch (Exception e) {
				log.error("failed to create cache %s", e, caches[i]);
			}
		}
	}

	public String toString() {
		return caches.toString();
	}
	
	/**
	 * Manual check that times a put and a get on each cache kind and prints "get failed" when the
	 * value read back differs.
	 */
	public static void main(String[] arg) {
		BasicConfigurator.resetConfiguration();
		PropertyConfigurator.configure("log4j.properties");

		EhCache<String,String> ehcache = new EhCache<String,String>("http://ehcache-server.example:8777/ehcache/rest/", "CORE", true, null);
		EhCacheCustom<String> custom = new EhCacheCustom<String>("http://ehcache-custom.example:64080", "CACHE", false, null);
		Cache<String,String> commoncache = new CommonCache<String,String>("TEST", "test", 500, 50L);
		Cache<String,String> multi = new MultiLevelCache<String,String>(commoncache,ehcache);
		
		long start = System.currentTimeMillis();
		ehcache.put("te/st", "test");
		System.out.println("put ehcahce in " + (System.currentTimeMillis() - start));
		start = System.currentTimeMillis();
		if (!"test".equals(ehcache.get("te/st"))) {
			System.out.println("get failed");
		}
		System.out.println("get ehcahce in " + (System.currentTimeMillis() - start));
		start = System.currentTimeMillis();
		custom.put("te/st", "test");
		System.out.println("put custom in " + (System.currentTimeMillis() - start));
		start = System.currentTimeMillis();
		if (!"test".equals(custom.get("te/st"))) {
			System.out.println("get failed");
		}
		System.out.println("get custom in " + (System.currentTimeMillis() - start));
		start = System.currentTimeMillis();
		commoncache.put("te/st", "test");
		System.out.println("put common in " + (System.currentTimeMillis() - start));
		start = System.currentTimeMillis();
		if (!"test".equals(commoncache.get("te/st"))) {
			System.out.println("get failed");
		}
		System.out.println("get common in " + (System.currentTimeMillis() - start));
		start = System.currentTimeMillis();
		multi.put("test", "test");
		System.out.println("put multi in " + (System.currentTimeMillis() - start));
		start = System.currentTimeMillis();
		if (!"test".equals(multi.get("test"))) {
			System.out.println("get failed");
		}
		System.out.println("get multi in " + (System.currentTimeMillis() - start));
	}

}
