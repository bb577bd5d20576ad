package com.lannofen.common.tool.excel;

import com.lannofen.common.tool.exception.ExceptionManager;
import com.lannofen.common.tool.string.StringTool;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.Date;

import org.apache.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFDataFormat;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.util.CellUtil;

/**
 * A legacy excel file for basic operations (read and write values into
 * cells...).
 *
 * @see CsvToExcel
 */
public class ExcelFile {

	private static final Logger logger = Logger.getLogger(ExcelFile.class);

	/**
	 * Tolerance for printing a numeric cell as a whole number: 3.0000000001 prints as 3, but
	 * 2.9999999999 stays decimal, since only the part above the floor is tested.
	 */
	private static final double EPSILON = 0.000000001;

	/**
	 * Kept open after parsing and released only by close().
	 */
	private FileInputStream fileInputStream;
	private InputStream urlInputStream;
	private HSSFWorkbook workbook;
	private HSSFSheet currentSheet;

	/**
	 * Create a new workbook from scratch.
	 */
	public void createNewFile() {
		// A sheet must then be created and selected with setCurrentSheet before any cell method
		// works.
		try {
			this.workbook = new HSSFWorkbook();
		} catch(Exception e) {
			logger.error("createNewFile : unable to create new xls file :\n" + ExceptionManager.getExceptionString(e));
		}
	}

	/**
	 * Create a new worksheet in the workbook.
	 *
	 * @param sheetName optionnal name for the worksheet to create
	 */
	public void createSheet(String sheetName) {
		try {
			// A null name lets POI pick a default one; errors, such as a duplicate name or no
			// workbook, are logged, not thrown.
			if(sheetName != null)
				this.workbook.createSheet(sheetName);
			else
				this.workbook.createSheet();
		} catch(Exception e) {
			logger.error("createSheet : unable to create sheet <"+sheetName+"> :\n" + ExceptionManager.getExceptionString(e));
		}
	}

	/**
	 * Open the given xls file in read-write mode.<br>
	 *
	 * @return true if success.
	 * @see #saveXlsFile
	 */
	public boolean openXlsFile(String xlsFilename) {
		// Cleared first so that a failed open leaves no workbook and getSheetsCount returns -1.
		this.workbook = null;
		try {
			this.fileInputStream = new FileInputStream(xlsFilename);
		} catch(FileNotFoundException fnfe) {
			logger.error("openXlsFile : unable to open file <"+xlsFilename+"> : " + fnfe);
			return false;
		}
		POIFSFileSystem poiFile;
		try {
			// Parsing reads the whole stream; the stream itself stays open until close().
			poiFile = new POIFSFileSystem(this.fileInputStream);
		} catch(IOException e) {
			logger.error("openXlsFile : unable to read file <"+xlsFilename+"> : " + e);
			return false;
		}
		try {
			this.workbook = new HSSFWorkbook(poiFile);
		} catch(Exception e) {
			logger.error("openXlsFile : unable to parse xls content from file <"+xlsFilename+"> : " + e);
			return false;
		}
		return true;
	}

	/**
	 * Open the given xls url in read-write mode.<br>
	 *
	 * @return true if success.
	 * @see #saveXlsFile
	 */
	public boolean openXlsUrl(String urlString, String encoding) {
		this.workbook = null;
		try {
			URL url = new URL(urlString);
			URLConnection openConnection = url.openConnection();
			// The encoding only goes into the request header; the binary xls content is not
			// decoded with it.
			openConnection.setRequestProperty("Accept-Charset", encoding);
			openConnection.connect();
			this.urlInputStream = openConnection.getInputStream();
		} catch(Exception e) {
			logger.error("openXlsFileFromUrl : unable to open url <"+urlString+"> : " + e);
			return false;
		}
		POIFSFileSystem poiFile;
		try {
			poiFile = new POIFSFileSystem(this.urlInputStream);
		} catch(IOException e) {
			logger.error("openXlsFile : unable to read url <"+urlString+"> : " + e);
			return false;
		}
		try {
			this.workbook = new HSSFWorkbook(poiFile);
		} catch(Exception e) {
			logger.error("openXlsFile : unable to parse xls content from file <"+urlString+"> : " + e);
			return false;
		}
		return true;
	}

	/**
	 * Clean and close workbook.
	 *
	 * @return false if the input stream could not be closed.
	 */
	public boolean close() {
		// True when nothing was open. The workbook is dropped only if its stream closed without
		// error, so one built with createNewFile stays.
		boolean closed = true;
		if(this.fileInputStream != null) {
			try { this.fileInputStream.close(); this.workbook = null; }
			catch(IOException e) { logger.error("close : unable to close file : " + e); closed = false; }
		} else if(this.urlInputStream != null) {
			try { this.urlInputStream.close(); this.workbook = null; }
			catch(IOException e) { logger.error("close : unable to close url : " + e); closed = false; }
		}
		return closed;
	}

	/**
	 * @return the workbook's sheet count.
	 */
	public int getSheetsCount() {
		// -1 tells a missing workbook apart from one with no sheets.
		if(this.workbook == null) return -1;
		return this.workbook.getNumberOfSheets();
	}

	/**
	 * @return the current sheet index.
	 * @see #setCurrentSheet
	 */
	public int getCurrentSheetNum() {
		if(this.currentSheet != null) {
			return this.workbook.getSheetIndex(this.currentSheet);
		}
		return -1;
	}

	/**
	 * Set current sheet with the given sheet index.
	 *
	 * @return true if success.
	 * @see #getCurrentSheetNum
	 */
	public boolean setCurrentSheet(int sheetIndex) {
		// Cleared first, so a failed call leaves no sheet selected.
		this.currentSheet = null;
		if(this.workbook != null && this.workbook.getNumberOfSheets() > sheetIndex) {
			this.currentSheet = this.workbook.getSheetAt(sheetIndex);
			return true;
		}
		logger.error("setCurrentSheet : uninitialized workbook or sheets count lesser than given one.");
		return false;
	}

	/**
	 * @return the current sheet name.
	 * @see #getCurrentSheetNum
	 */
	public String getCurrentSheetName() {
		int sheetIndex = getCurrentSheetNum();
		if(sheetIndex >= 0)
			return this.workbook.getSheetName(sheetIndex);
		return null;
	}

	/**
	 * Set current sheet with the given sheet name.
	 *
	 * @return true if success.
	 */
	public boolean setCurrentSheetByName(String sheetName) {
		// An unknown name returns false with no sheet selected and nothing logged.
		this.currentSheet = null;
		if(this.workbook == null) {
			logger.error("setCurrentSheet : uninitialized workbook or sheets count lesser than given one.");
			return false;
		}
		this.currentSheet = this.workbook.getSheet(sheetName);
		if(this.currentSheet != null) {
			return true;
		} else return false;
	}

	/**
	 * Get the last row number from the current sheet.
	 *
	 * @return the last row number.
	 */
	public Integer getLastRowNumFromCurrentSheet() {
		if(this.currentSheet == null) {
			logger.error("getLastRowNumFromCurrentSheet : uninitialized current sheet.");
			return null;			
		}
		// Zero-based index of the last row, not a row count.
		return this.currentSheet.getLastRowNum();
	}

	/**
	 * Save the workbook in the given filename.
	 *
	 * @return true if success.
	 * @see #saveXlsFile
	 */
	public boolean saveXlsFile(String xlsFilename) {
		if(this.workbook == null) {
			logger.error("saveXlsFile : no workbook to save."); 
			return false;
		}
		FileOutputStream fileOutputStream;
		try {
			fileOutputStream = new FileOutputStream(xlsFilename);
		} catch(FileNotFoundException fnfe) {
			logger.error("openXlsFile : unable to open file <"+xlsFilename+"> : " + fnfe);
			return false;
		}
		try {
			// The stream variant throws on a missing workbook, a case already handled above.
			saveXlsFile(fileOutputStream);
		} catch(IOException e) {
			logger.error("openXlsFile : unable to save file <"+xlsFilename+"> : " + e);
			// A close error here is dropped so that the write failure is the one reported.
			try { fileOutputStream.close(); } catch(IOException ioe) { }
			return false;
		}
		try { fileOutputStream.close(); }
		catch(IOException ioe) {
			logger.error("openXlsFile : unable to close file <"+xlsFilename+"> : " + ioe);
			fileOutputStream = null;
			return false;
		}
		return true;
	}

	/**
	 * Save the workbook in the given output stream.
	 *
	 * @throws IOException when no workbook to save.
	 */
	public void saveXlsFile(OutputStream outputStream) throws IOException {
		if(this.workbook == null) {
			throw new IOException("Excel file uninitialized.");
		}
		this.workbook.write(outputStream);
	}

	/**
	 * Get a row from the current sheet
	 *
	 * @return the row
	 */
	public HSSFRow getRow(int rowIndex) {
		if(this.currentSheet == null) {
			logger.error("getCellFromCurrentSheet : uninitialized current sheet.");
			return null;			
		}
		// Null also when the row was never created, with no log line.
		return this.currentSheet.getRow(rowIndex);
	}

	/**
	 * Get a cell value from the current sheet
	 *
	 * @return the cell as string value or null if empty.
	 */
	public String getCellStringValue(int rowIndex, int colIndex) {
		HSSFCell cell = getCellFromCurrentSheet(rowIndex, colIndex, false);
		if(cell == null) return null;
		return getCellTypedValue(cell, String.class);
	}

	/**
	 * Get a cell Date(time) value from the current sheet
	 *
	 * @return the cell as Date value or null if empty.
	 */
	public Date getCellDateValue(int rowIndex, int colIndex) {
		Date date = null;
		try {
			HSSFCell cell = getCellFromCurrentSheet(rowIndex, colIndex, false);
			// Only numeric cells can hold dates, so text that looks like a date gives null; any
			// POI exception also gives null.
			if (cell!=null && cell.getCellType() == Cell.CELL_TYPE_NUMERIC) {
				date = cell.getDateCellValue();
			}
		} catch (Exception e) { return null; }
		return date;
	}

	/**
	 * Get a cell value from the current sheet
	 *
	 * @return the cell as integer value or null if empty.
	 */
	public Integer getCellIntegerValue(int rowIndex, int colIndex) {
		HSSFCell cell = getCellFromCurrentSheet(rowIndex, colIndex, false);
		if(cell == null) return null;
		return getCellTypedValue(cell, Integer.class);
	}

	/**
	 * Get a cell double value from the current sheet
	 *
	 * @return the cell as double value or null if empty.
	 */
	public Double getCellDoubleValue(int rowIndex, int colIndex) {
		HSSFCell cell = getCellFromCurrentSheet(rowIndex, colIndex, false);
		if(cell == null) return null;
		return getCellTypedValue(cell, Double.class);
	}

	/**
	 * Get a cell boolean value from the current sheet
	 *
	 * @return the cell as boolean value or null if empty.
	 */
	public Boolean getCellBooleanValue(int rowIndex, int colIndex) {
		HSSFCell cell = getCellFromCurrentSheet(rowIndex, colIndex, false);
		if(cell == null) return null;
		return getCellTypedValue(cell, Boolean.class);
	}

	/**
	 * Get a cell value from the current sheet.
	 *
	 * @return the cell as object value (use a converter to separate case) or null if empty.
	 */
	public <T> T getCellValue(int rowIndex, int colIndex, CellTypeConverter<T> converter) {
		// The converter sees only the raw String, Double or Boolean; formula and blank cells give
		// null without calling it.
		HSSFCell cell = getCellFromCurrentSheet(rowIndex, colIndex, false);
		if(cell == null) return null;
		return getCellTypedValue(cell, converter);
	}

	/**
	 * Get a cell from the current sheet
	 *
	 * @return the cell or null if not found.
	 */
	private HSSFCell getCellFromCurrentSheet(int rowIndex, int colIndex, boolean silent) {
		if(this.currentSheet == null) {
			logger.error("getCellFromCurrentSheet : uninitialized current sheet.");
			return null;			
		}
		HSSFRow row = this.currentSheet.getRow(rowIndex);
		if(row == null) {
			// Missing rows or cells are normal in sparse sheets, so they log at info level;
			// setCellValue passes silent before creating them.
			if(!silent) logger.info("getCellFromCurrentSheet : unable to get row #"+rowIndex);
			return null;
		}
		HSSFCell cell = row.getCell(colIndex);
		if(cell == null) {
			if(!silent) logger.info("getCellFromCurrentSheet : unable to get column #"+colIndex+" at row #"+rowIndex);
			return null;
		}
		return cell;
	}

	/**
	 *
	 * @return a cell value in the desired type.
	 */
	@SuppressWarnings("unchecked")
	private <T> T getCellTypedValue(HSSFCell cell, Class<T> type) {
		if(type == null) return null;
		if(type == String.class) {
			// on test le type de la cellule : String
			if(cell.getCellType()==Cell.CELL_TYPE_STRING) {
				return type.cast(cell.getRichStringCellValue().getString());
			} else
			if(cell.getCellType()==Cell.CELL_TYPE_NUMERIC) {
				double d = cell.getNumericCellValue();
				T numeric = null;
				// Whole numbers print without a trailing .0: 12.0 gives "12", 12.5 gives "12.5".
				if((d - java.lang.Math.floor(d)) < EPSILON){
					// Numerique entier
					numeric =  type.cast(String.valueOf((long)d));
				}
				else {
					// numerique decimal
					numeric =  type.cast(String.valueOf(d));
				}
				return numeric;
			}
			else
			if(cell.getCellType()==Cell.CELL_TYPE_BOOLEAN) {
				return type.cast(String.valueOf(cell.getBooleanCellValue()));
			} else
			if(cell.getCellType()==Cell.CELL_TYPE_FORMULA) {
				// The formula text is returned, not its result: SUM(Sheet1!A1) becomes
				// =$SUM(Sheet1.A1).
				return type.cast("=$"+String.valueOf(cell.getCellFormula()).replace("!","."));
			}
		} else if(type == Integer.class) {
			if(cell.getCellType()==Cell.CELL_TYPE_STRING) {
				String s = cell.getRichStringCellValue().getString();
				if(StringTool.isEmptyString(s)) return null;
				Integer value = null;
				// Only plain integer text parses; "3.5" or " 3" give null rather than an
				// exception.
				try { value = Integer.valueOf(s); }
				catch (NumberFormatException e) { value = null; }
				return type.cast(value);
			} else
			if(cell.getCellType()==Cell.CELL_TYPE_NUMERIC) {
				double d = cell.getNumericCellValue();
				// Rounded half up: 2.5 gives 3 and -2.5 gives -2.
				int i = (int)Math.round(d);
				return type.cast(new Integer(i));
			} else
			if(cell.getCellType()==Cell.CELL_TYPE_BOOLEAN) {
				return null;
			}
		} else if(type == Double.class) {
			if(cell.getCellType()==Cell.CELL_TYPE_STRING) {
				String s = cell.getRichStringCellValue().getString();
				if(StringTool.isEmptyString(s)) return null;
				Double value = null;
				try { value = Double.valueOf(s); }
				catch (NumberFormatException e) { value = null; }
				return type.cast(value);
			} else
			if(cell.getCellType()==Cell.CELL_TYPE_NUMERIC) {
				double d = cell.getNumericCellValue();
				return type.cast(new Double(d));
			} else
			if(cell.getCellType()==Cell.CELL_TYPE_BOOLEAN) {
				return null;
			}
		} else if(type == Boolean.class) {
			if(cell.getCellType()==Cell.CELL_TYPE_STRING) {
				String s = cell.getRichStringCellValue().getString();
				// Empty text gives false, never null.
				if(StringTool.isEmptyString(s)) return type.cast(false);
				// Only "y", "Y" or "1" count as true; "yes" and "true" give false.
				if(!s.equalsIgnoreCase("y") && !s.equals("1")) return type.cast(false);
				return type.cast(true);
			} else
			if(cell.getCellType()==Cell.CELL_TYPE_NUMERIC) {
				double d = cell.getNumericCellValue();
				// Any number of 1 or more is true, so 0.5 and negative numbers are false.
				return type.cast(d >= 1);
			} else
			if(cell.getCellType()==Cell.CELL_TYPE_BOOLEAN) {
				return type.cast(cell.getBooleanCellValue());
			}
		}
		// Blank and error cells end here as null, and so do formula cells for every type but
		// String.
		return null;
	}

	/**
	 * 
	 * @return the cell value in the desired type.
	 */
	private <T> T getCellTypedValue(HSSFCell cell, CellTypeConverter<T> converter) {
		if(converter == null) return null;
		if(cell.getCellType()==Cell.CELL_TYPE_STRING) {
			return converter.convertValue(cell.getRichStringCellValue().getString());
		} else
		if(cell.getCellType()==Cell.CELL_TYPE_NUMERIC) {
			return converter.convertValue(cell.getNumericCellValue());
		} else
		if(cell.getCellType()==Cell.CELL_TYPE_BOOLEAN) {
			return converter.convertValue(cell.getBooleanCellValue());
		}
		return null;
	}

	/**
	 * Set a cell value in the current sheet. The cell is created if not found.
	 *
	 * @return true if success.
	 */
	public boolean setCellValue(Object value, int rowIndex, int colIndex) {
		// Null is rejected rather than clearing the cell.
		if(value == null) {
			logger.error("setCellValue : null value.");
			return false;			
		}
		// Silent lookup, since a missing cell is expected here and gets created next.
		HSSFCell cell = getCellFromCurrentSheet(rowIndex, colIndex, true);
		if(cell == null) {
			cell = createCell(rowIndex, colIndex);
			if(cell == null) {
				logger.error("setCellValue : unable to create/modify cell at row #"+rowIndex+" and column #"+colIndex);
				return false;
			}
		}
		// Dates and calendars are stored as numbers and show as such until a date format is
		// applied; other Numbers go through double, so longs above 2^53 lose precision.
		if(value instanceof Boolean)
			cell.setCellValue(((Boolean)value).booleanValue());
		else if(value instanceof Calendar)
			cell.setCellValue(((Calendar)value));
		else if(value instanceof Date)
			cell.setCellValue(((Date)value));
		else if(value instanceof Number)
			cell.setCellValue(((Number)value).doubleValue());
		else if(value instanceof String)
			cell.setCellValue(new HSSFRichTextString((String)value));
		else
			cell.setCellValue(new HSSFRichTextString(value.toString()));
		return true;
	}

	/**
	 * Get or create a cell (and its row) in the current sheet
	 *
	 * @return the cell or null if it could not be created.
	 */
	private HSSFCell createCell(int rowIndex, int colIndex) {
		if(this.currentSheet == null) {
			logger.error("createCell : uninitialized current sheet.");
			return null;			
		}
		HSSFRow row = this.currentSheet.getRow(rowIndex);
		if(row == null) {
			// Rows and cells are created only when missing; an existing row keeps its other cells.
			row = this.currentSheet.createRow(rowIndex);
			if(row == null) {
				logger.error("createCell : unable to create row #"+rowIndex);
				return null;
			}
		}
		HSSFCell cell = row.getCell(colIndex);
		if(cell == null) {
			cell = row.createCell(colIndex);
			if(cell == null) {
				logger.error("createCell : unable to create column #"+colIndex+" at row #"+rowIndex);
				return null;
			}
		}
		return cell;
	}

	/**
	 * Create a cell style.
	 *
	 * @return the created {@link HSSFCellStyle}.
	 */
	public HSSFCellStyle createStyle() {
		if(this.workbook == null) {
			logger.error("createStyle : uninitialized workbook.");
			return null;			
		}
		return this.workbook.createCellStyle();
	}

	public void setCellSolidBackgroundColor(int rowIndex, int colIndex, short color) {
		// Missing cells are skipped silently, not created; set a value first.
		HSSFCell cell = getCellFromCurrentSheet(rowIndex, colIndex, false);
		if(cell == null) return;
		// CellUtil reuses an equal style of the workbook instead of creating one a call
		CellUtil.setCellStyleProperty(cell, CellUtil.FILL_PATTERN, HSSFCellStyle.SOLID_FOREGROUND);
		// The colour is an HSSF palette index.
		CellUtil.setCellStyleProperty(cell, CellUtil.FILL_FOREGROUND_COLOR, color);
	}

	public void setCellStrikeout(int rowIndex, int colIndex, boolean isStrikeout) {
		HSSFCell cell = getCellFromCurrentSheet(rowIndex, colIndex, false);
		if(cell == null) return;
		// prendre la font du style de la cellule
		HSSFFont font = cell.getCellStyle().getFont(this.workbook);
		// réutiliser la font identique à celle créée ci-dessous, ou la créer
		HSSFFont newFont = this.workbook.findFont(false, HSSFFont.COLOR_NORMAL, font.getFontHeight(), font.getFontName(),
				false, isStrikeout, HSSFFont.SS_NONE, HSSFFont.U_NONE);
		// Only height, name and strikeout carry over; bold, italics, colour and underline of the
		// old font are dropped, matching the findFont criteria above.
		if(newFont == null) {
			newFont = this.workbook.createFont();
			newFont.setFontHeightInPoints(font.getFontHeightInPoints());
			newFont.setFontName(font.getFontName());
			newFont.setStrikeout(isStrikeout);
		}
		// associer avec un style identique ou nouveau
		CellUtil.setFont(cell, newFont);
	}

	/**
	 * Create the Excel DataFormat
	 *
	 * @return a format object
	 */
	public HSSFDataFormat createDataFormat() {
		return this.workbook.createDataFormat();
	}

	/**
	 * @return the corresponding format index
	 */
	public short getFormat(HSSFDataFormat workbookFormat, String format) {
		// Adds the pattern to the workbook if it is not there yet, then returns its index.
		return workbookFormat.getFormat(format);
	}

	/**
	 * Set a cell format via a specific index
	 */
	public void setCellFormat(int rowIndex, int colIndex, short format) {
		// Missing cells are skipped silently, not created.
		HSSFCell cell = getCellFromCurrentSheet(rowIndex, colIndex, false);
		if(cell == null) return;
		try {
			CellUtil.setCellStyleProperty(cell, CellUtil.DATA_FORMAT, format);
		} catch(Exception e) {
			logger.error("setCellDateFormat : \n" + ExceptionManager.getExceptionString(e));
		}
	}

	/**
	 * Format a cell with the given date format
	 */
	public void setCellDateFormat(int rowIndex, int colIndex, String dateFormat) {
		HSSFCell cell = getCellFromCurrentSheet(rowIndex, colIndex, false);
		if(cell == null) return;
		try {
			// A pattern such as "dd/MM/yyyy" is registered once and its index reused on later
			// calls.
			CellUtil.setCellStyleProperty(cell, CellUtil.DATA_FORMAT, this.workbook.createDataFormat().getFormat(dateFormat));
		} catch(Exception e) {
			logger.error("setCellDateFormat : \n" + ExceptionManager.getExceptionString(e));
		}
	}
}
