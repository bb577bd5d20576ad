package com.lannofen.common.tool.simple;

import com.lannofen.common.tool.NumberUtil;

/**
 * Holds a value of any type. Arithmetic applies only when both the current value and the argument
 * are Numbers.
 */
public class SimpleGeneric<T> {
	
	//=========================================================
	// ATTRIBUTES
	//=========================================================
	
	private T value;
	
	//=========================================================
	// CONSTRUCTORS
	//=========================================================
	
	//---------------------------------------------------------
	/** Creates a new <code>SimpleGeneric</code> object with a null value. */
	public SimpleGeneric() {
		this(null);
	}	
	
	/** Creates a new <code>SimpleGeneric</code> object.
	 * @param value */
	public SimpleGeneric(T value) {
		this.value = value;
	}
	
	//=========================================================
	// ACCESSORS
	//=========================================================
	
	/** Returns the value.
	 * @return the value */
	public T getValue() {
		return this.value;
	}
	
	/** Sets the value.
	 * @param value the value to set */
	public void setValue(T value) {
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
	/** Returns true if the value is null or is equals to "". */
	public boolean isEmpty() {
		// Only a String can be empty without being null. Any other non-null value is never empty.
		return isNull() || ((this.value instanceof String) && (((String) this.value).length() == 0));
	}
	
	//---------------------------------------------------------
	/** Returns true if the value is true. */
	public boolean isTrue() {
		// Null and non-Boolean values are neither true nor false.
		return this.value != null && this.value instanceof Boolean && (Boolean) this.value;
	}
	

	//---------------------------------------------------------
	/** Returns true if the value is false. */
	public boolean isFalse() {
		return this.value != null && this.value instanceof Boolean && !(Boolean) this.value;
	}
	

	//---------------------------------------------------------
	/** Adds the specified value to the current value if numeric type. */
	@SuppressWarnings("unchecked")
	public <U> void addValue(U value) {
		// Unlike SimpleDouble, a null current value is not treated as 0, so nothing is added.
		if(value != null && this.value instanceof Number && value instanceof Number) {
			// The sum is computed from doubles and narrowed back to the current type. A Number
			// type not handled in sameTypeAsValue, such as BigDecimal, yields a Double, and the
			// cast then throws ClassCastException.
			this.value = (T) this.value.getClass().cast(sameTypeAsValue(NumberUtil.add(((Number) this.value).doubleValue(), ((Number) value).doubleValue())));
		}
	}
	
	//---------------------------------------------------------
	/** Substracts the specified value to the current value if value is not null. */
	@SuppressWarnings("unchecked")
	public void substractValue(Double value) {
		if(value != null && this.value instanceof Number && value instanceof Number) {
			this.value = (T) this.value.getClass().cast(sameTypeAsValue(NumberUtil.substract(((Number) this.value).doubleValue(), value.doubleValue())));
		}
	}
	
	/** Converts a result to the numeric type of the current value. */
	private Object sameTypeAsValue(double result) {
		// Narrowing truncates toward zero and can wrap. For a Byte, 100 plus 200 gives 300.0, and
		// then (byte) 300 gives 44.
		if(this.value instanceof Integer) return (int) result;
		if(this.value instanceof Long) return (long) result;
		if(this.value instanceof Short) return (short) result;
		if(this.value instanceof Byte) return (byte) result;
		if(this.value instanceof Float) return (float) result;
		return result;
	}
	
	//=========================================================
	// INHERITED METHODS
	//=========================================================
	
	@Override
	public String toString() {
		return "value = " + this.value;
	}
}
