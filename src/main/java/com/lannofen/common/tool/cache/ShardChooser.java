package com.lannofen.common.tool.cache;

/**
 * Chooses the shard that holds a key.
 */
public interface ShardChooser<K, V> {

	Cache<K, V> choose(K key, Cache<K, V>[] shards);
}
