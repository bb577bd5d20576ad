package com.lannofen.common.tool.math;

import java.io.Serializable;

import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Typesage de 2 elements
 * 
 */
public class Doublet<T, U> implements Serializable {

	private static final long serialVersionUID = -4281940308335317171L;

	/**
	 * First element
	 */
	private T elem1;

	/**
	 * Second element
	 */
	private U elem2;

	/**
	 * Constructor
	 * 
	 * @param elem1
	 *            First element
	 * @param elem2
	 *            Second element
	 */
	public Doublet(T elem1, U elem2) {
		this.elem1 = elem1;
		this.elem2 = elem2;
	}

	/**
	 * override of the equals method
	 * 
	 * @param obj
	 *            object to compare with
	 * @return true if the object is the same
	 */
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof Doublet)) {
			return false;
		}
		Doublet<T, U> doublet = (Doublet<T, U>) obj;
		// Elements match only when both are null, or both are non-null and equal; a null never
		// matches a non-null. Only the runtime class and the elements count, so the generic
		// parameters play no part.
		return ((this.elem1 == null && doublet.getElem1() == null) || (this.elem1 != null && doublet
				.getElem1() != null && this.elem1.equals(doublet.getElem1())))
				&& ((this.elem2 == null && doublet.getElem2() == null) || (this.elem2 != null
						&& doublet.getElem2() != null && this.elem2
						.equals(doublet.getElem2())));
	}

	/**
	 * override of the hash code method
	 * 
	 * @return hash code of the object
	 */
	public int hashCode() {
		// Hashes both elements in the order equals compares them, so equal doublets hash alike. A
		// setter call changes the hash, so a doublet in use as a hash key must not be changed.
		HashCodeBuilder hashCodeBuilder = new HashCodeBuilder();
		hashCodeBuilder.append(this.elem1);
		hashCodeBuilder.append(this.elem2);
		return hashCodeBuilder.toHashCode();
	}

	/**
	 * @return the elem1
	 */
	public T getElem1() {
		return this.elem1;
	}

	/**
	 * @param elem1
	 *            the elem1 to set
	 */
	public void setElem1(T elem1) {
		this.elem1 = elem1;
	}

	/**
	 * @return the elem2
	 */
	public U getElem2() {
		return this.elem2;
	}

	/**
	 * @param elem2
	 *            the elem2 to set
	 */
	public void setElem2(U elem2) {
		this.elem2 = elem2;
	}

	@Override
	public String toString() {
		return "(" + elem1 + "," + elem2 + ")";
	}

}
