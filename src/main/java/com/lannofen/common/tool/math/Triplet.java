package com.lannofen.common.tool.math;

import java.io.Serializable;

import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 
 * Triplet impl
 *
 * @param <T>
 * @param <U>
 * @param <V>
 */
public class Triplet<T, U, V> implements Serializable {
	
	/**
	 * Serial version UID for serializable class.
	 */
	private static final long serialVersionUID = -1882989156831635132L;

	/**
	 * Fields are mutable, and hashCode follows them. Changing an element while the triplet is a
	 * hash key breaks lookups. Serialization needs all three elements to be Serializable.
	 */
	private T elem1;
	private U elem2;
	private V elem3;
	
	public Triplet(T pElem1, U pElem2, V pElem3) {
		elem1 = pElem1;
		elem2 = pElem2;
		elem3 = pElem3;
	}
	
	@Override
	public boolean equals(Object pObj) {
		if (pObj != null && pObj instanceof Triplet) {
			// The cast is unchecked, so only element equality decides, not the declared type
			// arguments.
			Triplet<T, U, V> triplet = (Triplet<T, U, V>) pObj;
			
			// A null element matches only another null in the same position.
			return (elem1 == null && triplet.getElem1() == null // If both elements are null, the tuples will match
				|| elem1 != null && triplet.getElem1() != null && elem1.equals(triplet.getElem1())) //If both elements are not null and the elements are equals, the tuples will match
			&&  (elem2 == null && triplet.getElem2() == null // If both elements are null, the tuples will match
				|| elem2 != null && triplet.getElem2() != null && elem2.equals(triplet.getElem2())) //If both elements are not null and the elements are equals, the tuples will match
			&&  (elem3 == null && triplet.getElem3() == null // If both elements are null, the tuples will match
				|| elem3 != null && triplet.getElem3() != null && elem3.equals(triplet.getElem3())); //If both elements are not null and the elements are equals, the tuples will match
		}
		return false;
	}
	
	
	@Override
	public int hashCode() {
		// The append order matches equals' position order, so (a,b,c) and (b,a,c) are generally
		// different keys.
		HashCodeBuilder hcb = new HashCodeBuilder();
		hcb.append(elem1);
		hcb.append(elem2);
		hcb.append(elem3);
		return hcb.toHashCode();
	}
	
	public T getElem1() {
		return elem1;
	}
	
	public void setElem1(T pElem1) {
		elem1 = pElem1;
	}
	
	public U getElem2() {
		return elem2;
	}
	
	public void setElem2(U pElem2) {
		elem2 = pElem2;
	}

	public V getElem3() {
		return elem3;
	}
	
	public void setElem3(V pElem3) {
		elem3 = pElem3;
	}

	@Override
	public String toString() {
		// String.valueOf prints a null element as "null".
		return "(" + String.valueOf(elem1) + "," + String.valueOf(elem2) + "," + String.valueOf(elem3) + ")";
	}
	
	public static <T, U, V> Triplet<T, U, V> valueOf(T pElem1, U pElem2, V pElem3) {
		return new Triplet<T, U, V>(pElem1, pElem2, pElem3);
	}

}
