package com.lannofen.common.tool.simple;

import com.lannofen.common.tool.NumberUtil;

/**
 * A mutable holder for a Double that may be null. Adding or subtracting treats a null current
 * value as 0.
 */
public class SimpleDouble {
	
	//=========================================================
	// ATTRIBUTES
	//=========================================================
	
	private Double value;
	
	//=========================================================
	// CONSTRUCTORS
	//=========================================================
	
	//---------------------------------------------------------
	/** Creates a new <code>SimpleDouble</code> object with a null value. */
	public SimpleDouble() {
		this(null);
	}	
	
	/** Creates a new <code>SimpleDouble</code> object.
	 * @param value */
	public SimpleDouble(Double value) {
		this.value = value;
	}
	
	//=========================================================
	// ACCESSORS
	//=========================================================
	
	/** Returns the value.
	 * @return the value */
	public Double getValue() {
		return this.value;
	}
	
	/** Sets the value.
	 * @param value the value to set */
	public void setValue(Double value) {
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
	public void addValue(Double value) {
		if(value != null) {
			// A null argument leaves the value untouched, even a null one, so it stays null.
			this.value = NumberUtil.add(this.value == null ? 0 : this.value.doubleValue(), value.doubleValue());
		}
	}
	
	//---------------------------------------------------------
	/** Substracts the specified value to the current value (null counts as 0) if value is not null. */
	public void substractValue(Double value) {
		if(value != null) {
			// With a null current value, subtracting 2.5 gives the result of 0 minus 2.5.
			this.value = NumberUtil.substract(this.value == null ? 0 : this.value, value);
		}
	}
	
	//=========================================================
	// INHERITED METHODS
	//=========================================================
	
	@Override
	public String toString() {
		// A null value prints as "null", the same as String.valueOf would.
		return this.value != null ? String.valueOf(this.value) : "null";
	}
}
