package com.lannofen.common.tool.cache;

import java.util.List;
import java.util.Map;

/**
 * A key / value cache; ttl is a time to live in seconds, null for the cache's default.
 */
public interface Cache<K, V> {

	V get(K key);

	Map<K, V> getAll(List<K> keys);

	boolean put(K key, V value);

	boolean put(K key, V value, Integer ttl);

	boolean putAll(Map<K, V> data);

	boolean putAll(Map<K, V> data, Integer ttl);

	V remove(K key);

	boolean removeAll(List<K> keys);

	void create();
}
