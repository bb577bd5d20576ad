package com.lannofen.common.tool.simple;

/**
 * A mutable holder for an Integer that may be null. Adding or subtracting treats null as 0.
 */
public class SimpleInteger {
	
	//=========================================================
	// ATTRIBUTES
	//=========================================================
	
	private Integer value;
	
	//=========================================================
	// CONSTRUCTORS
	//=========================================================
	
	//---------------------------------------------------------
	/** Creates a new <code>SimpleInteger</code> object with a null value. */
	public SimpleInteger() {
		this(null);
	}	
	
	/** Creates a new <code>SimpleInteger</code> object.
	 * @param value */
	public SimpleInteger(Integer value) {
		this.value = value;
	}
	
	//=========================================================
	// ACCESSORS
	//=========================================================
	
	/** Returns the value.
	 * @return the value */
	public Integer getValue() {
		return this.value;
	}
	
	/** Returns the value as int.
	 * @return the value as int */
	public int intValue() {
		// Unboxing a null value throws NullPointerException.
		return this.value;
	}
	
	/** Sets the value.
	 * @param value the value to set */
	public void setValue(Integer value) {
		this.value = value;
	}
	
	//=========================================================
	// PUBLIC METHODS
	//=========================================================
	
	//---------------------------------------------------------
	/** Returns true if the value is null. */
	public boolean isNull() {
		return this.value == null;
	}
	
	//---------------------------------------------------------
	/** Adds the specified value to the current value (null counts as 0) if value is not null. */
	public void addValue(Integer value) {
		if(value != null) {
			// int overflow wraps silently, so Integer.MAX_VALUE plus 1 gives Integer.MIN_VALUE.
			this.value = (this.value == null ? 0 : this.value) + value;
		}
	}
	
	//---------------------------------------------------------
	/** Substracts the specified value to the current value (null counts as 0) if value is not null. */
	public void substractValue(Integer value) {
		if(value != null) {
			// A null current value counts as 0, so subtracting 3 from it gives -3.
			this.value = (this.value == null ? 0 : this.value) - value;
		}
	}
	
	//=========================================================
	// INHERITED METHODS
	//=========================================================
	
	@Override
	public String toString() {
		return this.value != null ? String.valueOf(this.value) : "null";
	}
	
}
