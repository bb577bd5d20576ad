package com.lannofen.common.tool.excel;

/**
 * Intended to convert an {@link ExcelFile} cell value into another type.
 * If needed, throw exceptions here.
 *
 * @param <T> destination type.
 */
public interface CellTypeConverter<T> {

	/**
	 * Receives a String, Double or Boolean, matching the cell's type.
	 */
	public T convertValue( Object value );
}
