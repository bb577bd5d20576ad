/*
 * Merges two maps whose values are collections into a third map supplied by the caller. A key
 * found on one side only keeps that side's collection object as is. A key found on both sides gets
 * a new collection with the left elements followed by the right ones, and a null collection on
 * either side yields the other. Entries already in the target are overwritten for matching keys.
 */
package com.lannofen.common.tool.collection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MapMerger {
	
	@SuppressWarnings("unchecked")
	public static <T, U extends Collection<V>, V> void mergeMap(
			Map<T, U> mapLeft, Map<T, U> mapRight, Map<T, U> mapMerged) {
		
		// Nothing is written when the target is null or both sources are null. An empty side makes
		// the other one be copied whole.
		if((mapLeft ==null && mapRight == null) || mapMerged == null) {
			return ;
		}
		if(mapLeft == null || mapLeft.isEmpty()) {
			if(mapRight != null) {
				mapMerged.putAll(mapRight);
			}
			return ;
		} else if (mapRight == null || mapRight.isEmpty()) {
			mapMerged.putAll(mapLeft);
			return ;
		}
		

		for(Map.Entry<T, U> entryLeftLoop : mapLeft.entrySet()) {
			if(! mapRight.containsKey(entryLeftLoop.getKey())) {
				mapMerged.put(entryLeftLoop.getKey(), entryLeftLoop.getValue());
			} else {
				
				U collectionLeft = entryLeftLoop.getValue();
				U collectionRight = mapRight.get(entryLeftLoop.getKey());
				if(collectionLeft == null) {
					mapMerged.put(entryLeftLoop.getKey(), collectionRight);
				} else if(collectionRight == null) {
					mapMerged.put(entryLeftLoop.getKey(), collectionLeft);
				} else {
					// merged into a new collection of the left one's kind: the caller's collections stay as they are
					U collectionMerged;
					try {
						collectionMerged = (U) collectionLeft.getClass().getDeclaredConstructor().newInstance();
					} catch (ReflectiveOperationException e) {
						// Used when the left collection's class has no accessible no-argument
						// constructor. A Set keeps one copy of shared elements and a list keeps
						// duplicates: [a, b] with [b, c] gives {a, b, c} or [a, b, b, c].
						collectionMerged = (U) (collectionLeft instanceof Set ? new HashSet<V>() : new ArrayList<V>());
					}
					mergeCollection(collectionLeft, collectionRight, collectionMerged);
					mapMerged.put(entryLeftLoop.getKey(), collectionMerged);
				}
			}
		}
		
		// A second pass adds the keys found only on the right, since keys on both sides were
		// handled above.
		for(Map.Entry<T, U> entryRightLoop : mapRight.entrySet()) {
			if(! mapLeft.containsKey(entryRightLoop.getKey())) {
				mapMerged.put(entryRightLoop.getKey(), entryRightLoop.getValue());
			}
		}
	}
	
	public static <T> void mergeCollection(
			Collection<T> collectionLeft, Collection<T> collectionRight, Collection<T> collectionMerged) {
		if(collectionLeft != null) {
			collectionMerged.addAll(collectionLeft);
		}
		if(collectionRight != null) {
			collectionMerged.addAll(collectionRight);
		}
	}
	
}
