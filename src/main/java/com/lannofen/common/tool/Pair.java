package com.lannofen.common.tool;

/**
 * Couple clef / valeur (getKey, getValue) : celui de commons-math3 sous le nom de ce paquet.
 */
public class Pair<K, V> extends org.apache.commons.math3.util.Pair<K, V> {

	public Pair(K key, V value) {
		super(key, value);
	}
}
