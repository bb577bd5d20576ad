package com.lannofen.common.tool.excel;

import com.lannofen.common.tool.StringUtil;
import com.lannofen.common.tool.exception.ExceptionManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collection;
import java.util.List;

import org.apache.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * Convert CSV records in XLS format.
 * Export parameters (columnSeparator, textSeparator, outputStream)
 * are respectively the columns separator, the text separator and
 * the destination output stream.<br>
 * Use instead
 * <pre>byte[] convertCsvToXls(String sheetName, String columnSeparator,
 * 	String textSeparator, List&lt;Object[]&gt; data, String[] headers)</pre>
 * to get the result as a byte array.
 * @see ExcelFile
 */
public class CsvToExcel {

	/**
	 * Shared by every call, since all methods here are static.
	 */
	private static Logger logger = Logger.getLogger(CsvToExcel.class);

	/**
	 * Create a sheet with the csvRecords.
	 *
	 * @param sheetName sheet name, "new sheet" if null
	 * @param columnSeparator columns separator (not used)
	 * @param textSeparator text separator, removed from each value
	 * @param data rows of values
	 * @param headers column headers
	 * @return a {@link HSSFWorkbook}
	 */
	public static HSSFWorkbook buildWorkBook(String sheetName, String columnSeparator,
			String textSeparator, Collection<Object[]> data, String[] headers) {
		// Create a new excel file
		HSSFWorkbook workBook = new HSSFWorkbook();
		// Create a sheet inside the excel file
		HSSFSheet sheet = workBook.createSheet(sheetName != null ? sheetName : "new sheet");
		// Counter for rows
		int rowNum = 0;
		// Add the row in the sheet
		HSSFRow currentRow = sheet.createRow(rowNum);

		// Create the headers
		HSSFCellStyle cellStyle = workBook.createCellStyle();
		cellStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		// Headers always fill row 0 and share one centred style, not one new style per cell.
		for (int i = 0; i < headers.length; i++) {
			// Add the cell inside the row
			HSSFCell cell = currentRow.createCell(i);
			cell.setCellStyle(cellStyle);
			// Put the value in the cell
			cell.setCellValue(headers[i]);
		}

		// For each values
		for (Object[] objects : data) {
			// Data rows start at index 1, below the headers; an empty collection gives a sheet
			// with headers only.
			rowNum += 1;
			currentRow = sheet.createRow(rowNum);
			// A row may hold more or fewer values than there are headers; each value takes its own
			// column anyway.
			for (short i = 0; i < objects.length; i++) {
				// Null values give a blank cell; all others are written as their toString text, so
				// numbers land as text cells.
				String value = objects[i] == null ? null : objects[i].toString();
				// Delete the textSeparator
				if(!StringUtil.isEmpty(textSeparator) && value != null) {
					// Every occurrence is removed, inside the text too: with separator " the value
					// "a"b" becomes ab.
					value = value.replace(textSeparator, "");
				}
				currentRow.createCell(i).setCellValue(value);
			}
		}

		// Autosize each columns
		for (short i = 0; i < headers.length; i++) {
			// Only the first headers.length columns are sized; extra data columns keep the default
			// width.
			sheet.autoSizeColumn(i);
		}

		if (logger.isDebugEnabled())
			logger.debug("Conversion done !");

		return workBook;
	}

	/**
	 * @param outputStream this is not closed ({@link HSSFWorkbook#write}).
	 */
	public static void convertCsvToXls(String sheetName, String columnSeparator, String textSeparator,
			Collection<Object[]> data, OutputStream outputStream, String[] headers) {
		// A write failure is only logged, so the caller gets no signal and the stream may hold
		// part of a file.
		try {
			HSSFWorkbook workBook = buildWorkBook(sheetName, columnSeparator, textSeparator, data, headers);
			workBook.write(outputStream);
		} catch (IOException e) {
			logger.error(ExceptionManager.getExceptionString(e));
		}
	}

	/**
	 * @return a byte array of a Excel Workbook
	 */
	public static byte[] convertCsvToXls(String sheetName, String columnSeparator,
			String textSeparator, List<Object[]> data, String[] headers) {
		HSSFWorkbook workBook = buildWorkBook(sheetName, columnSeparator,
				textSeparator, data, headers);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			// On failure the error is logged and whatever bytes were written so far are returned,
			// possibly none.
			workBook.write(baos);
		} catch (IOException e) {
			logger.error(ExceptionManager.getExceptionString(e));
		}

		return baos.toByteArray();
	}
}
