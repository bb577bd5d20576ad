/*
 * Spreads a key-value cache over an array of shard caches: a ShardChooser picks one shard per key,
 * and each single-key read, write or removal is forwarded to that shard. Batch calls first group
 * their keys by chosen shard, so each shard gets one batched call. A shard slot left null, or a
 * chooser returning null, leaves the key unserved: get and remove yield null, put yields false,
 * and batch calls skip the key.
 */
package com.lannofen.common.tool.cache;

import com.lannofen.common.tool.debug.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShardCache<K, V> implements Cache<K, V> {

	private static final Log log = Log.getLogger(ShardCache.class);

	/**
	 * Mixes high bits of the hash into the low ones before taking the remainder, so keys that
	 * differ only in upper bits still spread over the shards. Example: hash 1048576 becomes
	 * 1122579 after both steps, so with 4 shards it lands on shard 3 instead of shard 0. A null
	 * key hashes to 0 and goes to shard 0.
	 */
	private static final ShardChooser defaultChooser = new ShardChooser() {
		public Cache choose(Object key, Cache[] shards) {
			int h = (key == null) ? 0 : key.hashCode();
			h ^= (h >>> 20) ^ (h >>> 12);
			h ^= (h >>> 7) ^ (h >>> 4);
			return shards[Math.abs(h) % shards.length];
		}
	};

	private ShardChooser<K, V> chooser;
	private Cache<K, V>[] shards;

	public ShardCache(int initcap) {
		this(defaultChooser, initcap);
	}

	public ShardCache(Cache<K, V>... caches) {
		this(defaultChooser, caches);
	}

	public ShardCache(ShardChooser<K, V> chooser, int initcap) {
		this.chooser = chooser;
		// Slots start null and must be filled with setShard before keys routed to them are served.
		this.shards = new Cache[initcap];
	}

	public ShardCache(ShardChooser<K, V> chooser, Cache<K, V>... caches) {
		this(chooser, caches.length);
		// The shards are copied one by one into this cache's own array, so later changes to the
		// caller's array do not reach it.
		for (int i = 0; i < caches.length; i++)
			this.shards[i] = caches[i];
	}

	/**
	 * The index must lie between 0 and the shard count minus one, which is fixed at construction.
	 */
	public void setShard(int i, Cache<K, V> cache) {
		shards[i] = cache;
	}

	@Override
	public V get(K key) {
		Cache<K, V> c = chooser.choose(key, shards);
		return c != null ? c.get(key) : null;
	}

	@Override
	public Map<K, V> getAll(List<K> keys) {
		long start = System.currentTimeMillis();
		// Groups keys by the shard instance itself, so each shard gets one getAll call holding all
		// its keys. Keys routed to a null shard, or missing from a shard's answer, are absent from
		// the result.
		Map<Cache<K, V>, List<K>> map = new HashMap<Cache<K, V>, List<K>>();
		for (K k : keys) {
			Cache<K, V> s = chooser.choose(k, shards);
			if (s == null)
				continue;
			List<K> list = map.get(s);
			if (list == null) {
				list = new ArrayList<K>();
				map.put(s, list);
			}
			list.add(k);
		}
		Map<K, V> res = new HashMap<K, V>();
		for (Map.Entry<Cache<K, V>, List<K>> e : map.entrySet()) {
			Cache<K, V> s = e.getKey();
			Map<K, V> all = s.getAll(e.getValue());
			if (all != null)
				res.putAll(all);
		}
		// Logs the number of shards queried, the number of keys requested, and the elapsed
		// milliseconds.
		log.debug("get %d / %d in %d", map.size(), keys.size(),
				System.currentTimeMillis() - start);
		return res;
	}

	@Override
	public boolean put(K key, V value) {
		Cache<K, V> c = chooser.choose(key, shards);
		if (c != null)
			return c.put(key, value);
		return false;
	}
	
	@Override
	public boolean put(K key, V value, Integer ttl) {
		Cache<K, V> c = chooser.choose(key, shards);
		if (c != null)
			return c.put(key, value, ttl);
		return false;
	}

	@Override
	public boolean putAll(Map<K, V> data) {
		Map<Cache<K, V>, Map<K, V>> map = new HashMap<Cache<K, V>, Map<K, V>>();
		for (K k : data.keySet()) {
			Cache<K, V> s = chooser.choose(k, shards);
			if (s == null)
				continue;
			Map<K, V> m = map.get(s);
			if (m == null) {
				m = new HashMap<K, V>();
				map.put(s, m);
			}
			m.put(k, data.get(k));
		}
		// The non-short-circuit &= keeps writing to the remaining shards after one fails. The
		// result is true only if every shard succeeded, and it is true for empty input.
		boolean ret = true;
		for (Map.Entry<Cache<K, V>, Map<K, V>> e : map.entrySet()) {
			Cache<K, V> s = e.getKey();
			ret &= s.putAll(e.getValue());
		}
		return ret;
	}

	@Override
	public boolean putAll(Map<K, V> data, Integer ttl) {
		Map<Cache<K, V>, Map<K, V>> map = new HashMap<Cache<K, V>, Map<K, V>>();
		for (K k : data.keySet()) {
			Cache<K, V> s = chooser.choose(k, shards);
			if (s == null)
				continue;
			Map<K, V> m = map.get(s);
			if (m == null) {
				m = new HashMap<K, V>();
				map.put(s, m);
			}
			m.put(k, data.get(k));
		}
		boolean ret = true;
		for (Map.Entry<Cache<K, V>, Map<K, V>> e : map.entrySet()) {
			Cache<K, V> s = e.getKey();
			ret &= s.putAll(e.getValue(), ttl);
		}
		return ret;
	}

	@Override
	public V remove(K key) {
		Cache<K, V> c = chooser.choose(key, shards);
		if (c != null)
			return c.remove(key);
		return null;
	}
	
	@Override
	public boolean removeAll(List<K> keys) {
		Map<Cache<K, V>, List<K>> map = new HashMap<Cache<K, V>, List<K>>();
		for (K k : keys) {
			Cache<K, V> s = chooser.choose(k, shards);
			if (s == null)
				continue;
			List<K> list = map.get(s);
			if (list == null) {
				list = new ArrayList<K>();
				map.put(s, list);
			}
			list.add(k);
		}
		boolean ret = true;
		for (Map.Entry<Cache<K, V>, List<K>> e : map.entrySet()) {
			Cache<K, V> s = e.getKey();
			ret &= s.removeAll(e.getValue());
		}
		return ret;
	}

	/**
	 * A failure in one shard is logged and the loop moves on, so the other shards are still
	 * created.
	 */
	public void create() {
		for (int i = 0; i < shards.length; i++)
			try {
				shards[i].create();
			} catch (Exception e) {
				log.error("failed to create shard %s", e, shards[i]);
			}
	}

	@Override
	public String toString() {
		return "Shard" + Arrays.toString(shards);
	}

	public static interface ShardChooser<K, V> {
		Cache<K, V> choose(K key, Cache<K, V>[] shards);
	}

}
