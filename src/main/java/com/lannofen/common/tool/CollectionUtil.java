package com.lannofen.common.tool;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Classe utilitaire pour les collections.
 */
public class CollectionUtil {

	public static boolean isEmpty(Collection<?> collection) {
		return collection == null || collection.isEmpty();
	}

	/**
	 * Trie la liste sur place sans tenir compte de la casse, dans l'ordre des noms en majuscules.
	 */
	public static void sortIgnoreCase(List<String> list) {
		Collections.sort(list, Comparator.comparing(String::toUpperCase));
	}
}
