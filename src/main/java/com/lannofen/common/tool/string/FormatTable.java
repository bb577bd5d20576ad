package com.lannofen.common.tool.string;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * <b> <u> This class sorts a collection and fills it in a table format </u>
 * </b> <br>
 * <br>
 * <b> <u>VARIABLES</u>
 * </b><br>
 * <ul>
 * <li><b>public static int SORT_ON_COLUMN : </b> fill the table column by column</li>
 * <li><b>public static int SORT_ON_ROW : </b> fill the table row by row</li>
 * <li><b>private int sortDirection : </b> Sort direction</li>
 * <li><b>private int columnSize : </b> Column max size</li>
 * <li><b>private List<List<T>> tableContent : </b> Content of the table</li> <br>
 * </ul>
 */

public class FormatTable<T> {

	// --------------
	// Variables
	// --------------
	public static int SORT_ON_COLUMN = 0;
	public static int SORT_ON_ROW = 1;
	public static int END_ON_COLUMN = 0;
	public static int END_ON_ROW = 1;

	/**
	 * Any value other than SORT_ON_COLUMN fills row by row, because fillContent only tests for
	 * SORT_ON_COLUMN.
	 */
	private int sortDirection = SORT_ON_COLUMN;
	private int endOn = END_ON_COLUMN;
	/**
	 * In column mode this is the number of columns. In row mode it is the maximum length of each
	 * row. Zero makes the fill divide by zero, which fillContent logs, leaving the table empty.
	 */
	private int columnSize = -1;

	private static final Logger logger = Logger.getLogger(FormatTable.class);

	private Comparator<T> comparator = null;

	/**
	 * The outer list holds columns when filled by column and rows when filled by row. The getters
	 * and toString read it accordingly.
	 */
	private List<List<T>> tableContent = new ArrayList<List<T>>();

	// -----------------
	// Static class
	// Sort a list of string in alphabetic order
	// Extends or implements to modify comportment
	// -----------------
	public static class StringComparator implements Comparator<String> {
		/**
		 * Case-sensitive order by char value, so "AB" sorts between "A" and "B". A null element
		 * throws.
		 */
		public int compare(final String o1, final String o2) {
			return o1.compareTo(o2);
		}
	}

	// ------------
	// Constructor
	// ------------
	/**
	 * Constructor of a table format
	 * 
	 * @param columnSize
	 * @param c
	 * @param direction
	 */
	public FormatTable(int columnSize, Comparator<T> c, int direction) {
		this.columnSize = columnSize;
		this.comparator = c;
		this.sortDirection = direction;
	}

	/**
	 * Sorts the content and fills the table according to the sort direction
	 * 
	 * @param content
	 */
	public void fillContent(List<T> content) {
		try {
			// Cleared first so a refill never mixes with earlier content. On a failure the table
			// keeps whatever was filled before the exception.
			tableContent.clear();

			// Sorts the caller's list in place. A null comparator means natural ordering, so T
			// must then be Comparable.
			Collections.sort(content, comparator);

			if (sortDirection == SORT_ON_COLUMN)
				fillForColumn(content);

			else
				fillForRow(content);
		}
		catch (Exception e) {
			// Errors are only logged, never rethrown, so callers must check the table size
			// themselves.
			logger.error("exception :" + e);
		}
	}

	private void fillForColumn(final List<T> content) {
		int nbOfElements = content.size();
		// Rows per column are rounded up. Example: 12 elements over 5 columns give 12/5 = 2,
		// remainder 2, so 3 rows. The first 2 columns hold 3 elements and the other 3 hold 2
		// (3+3+2+2+2 = 12).
		int nbOfRow = nbOfElements / columnSize;
		int nbOfColumnFilledInTheLastRow = nbOfElements % columnSize;

		if (nbOfColumnFilledInTheLastRow != 0) {
			nbOfRow++;
		}

		int currentRowNumber = 0;
		int currentColumnNumber = 0;
		List<T> currentColumnElementList = null;

		for (final T obj : content) {
			// True once a column past the first nbOfColumnFilledInTheLastRow columns already holds
			// nbOfRow - 1 elements. With no remainder every column takes the full nbOfRow.
			boolean mustGoToNextColumn = (nbOfColumnFilledInTheLastRow > 0) && ((currentRowNumber == (nbOfRow - 1)) && (currentColumnNumber > (nbOfColumnFilledInTheLastRow - 1)));

			if ((currentRowNumber < nbOfRow) && !mustGoToNextColumn) {
				// Only the very first element creates a column here. Later columns are opened in
				// the else branch.
				if (tableContent.size() == 0) {
					currentColumnElementList = new ArrayList<T>();
					currentColumnElementList.add(obj);
					tableContent.add(currentColumnElementList);
				}
				else {
					currentColumnElementList = tableContent.get(currentColumnNumber);
					currentColumnElementList.add(obj);
				}
			}
			else {
				currentRowNumber = 0;
				currentColumnNumber++;
				currentColumnElementList = new ArrayList<T>();
				currentColumnElementList.add(obj);
				tableContent.add(currentColumnElementList);
			}
			// Counts the element just placed, so after a new column starts the counter is 1.
			currentRowNumber++;
		}
	}

	/**
	 * Expects an empty table, as fillContent leaves it. Rows hold at most columnSize elements and
	 * the last row holds the remainder. Example: 12 elements with columnSize 5 give rows of 5, 5
	 * and 2.
	 */
	public void fillForRow(final List<T> content) {
		int nbOfElements = content.size();
		int nbOfRow = nbOfElements / columnSize;
		int nbOfColumnFilledInTheLastRow = nbOfElements % columnSize;
		if (nbOfColumnFilledInTheLastRow != 0) {
			nbOfRow++;
		}

		// Starts at -1 because the first element always opens a row, which moves it to 0.
		int currentRowNumber = -1;
		int currentColumnNumber = 0;

		List<T> currentRowElementList = null;

		for (final T obj : content) {
			// When a row is full, the next element opens a new row and resets the column count.
			boolean mustGoToNextRow = (currentColumnNumber == columnSize);

			if ((tableContent.size() != 0) && !mustGoToNextRow) {
				currentRowElementList = tableContent.get(currentRowNumber);
				currentRowElementList.add(obj);
			}
			else {
				currentRowElementList = new ArrayList<T>();
				currentRowElementList.add(obj);
				tableContent.add(currentRowElementList);
				currentColumnNumber = 0;
				currentRowNumber++;
			}
			currentColumnNumber++;
		}
	}

	/**
	 * Number of elements in the given column
	 * 
	 * @return
	 */
	public int getRowSize(int col) {
		// Size of the inner list at that index. Throws when the index is out of range.
		return tableContent.get(col).size();
	}

	public int getRowMaxSize() {
		// The first inner list is always the longest, so in column mode this is the number of
		// rows.
		return tableContent.isEmpty() ? 0 : tableContent.get(0).size();
	}

	public int getColSize() {
		return tableContent.size();
	}

	public T getCell(int row, int col) {
		T res = null;
		// A row beyond a short trailing column returns null rather than throwing. A column index
		// out of range still throws.
		List<T> column = tableContent.get(col);
		if (column.size() > row) {
			res = column.get(row);
		}
		return res;
	}

	@Override
	public String toString() {
		String str = "";
		if (sortDirection == SORT_ON_COLUMN) {
			// Column mode transposes the lists so each printed line is one row. Short columns
			// print "[null]" on the last line.
			for (int row = 0; row < this.getRowMaxSize(); row++) {
				str += lineToString(row) + "\n";
			}
		}
		else {
			for (List<T> line : tableContent) {
				for (T t : line) {
					str += "[" + t.toString() + "]";
				}
				str += "\n";
			}
		}
		return str;
	}

	public String lineToString(int row) {
		String lineContent = "";
		for (int col = 0; col < this.getColSize(); col++) {
			lineContent += "[" + this.getCell(row, col) + "]";
		}
		return lineContent;
	}

	public static void main(String[] arg) {
		List<String> elements = new ArrayList<String>();

		StringComparator comp = new StringComparator();
		elements.add("A");
		elements.add("B");
		elements.add("Z");
		elements.add("E");
		elements.add("C");
		elements.add("J");
		elements.add("AB");
		elements.add("BC");
		elements.add("ZA");
		elements.add("E");
		elements.add("C");

		elements.add("J");

		// Demo: 12 strings, duplicates included, laid out in rows of at most 5.
		FormatTable<String> table = new FormatTable<String>(5, comp, SORT_ON_ROW);
		table.fillContent(elements);
		System.out.println(table.toString());

	}

	// ---------------------
	// Getters and setters
	// ---------------------
	public int getColumnSize() {
		return columnSize;
	}

	public void setColumnSize(int columnSize) {
		this.columnSize = columnSize;
	}

	public Comparator<T> getComparator() {
		return comparator;
	}

	public void setComparator(Comparator<T> comparator) {
		this.comparator = comparator;
	}

	public List<List<T>> getTableContent() {
		return tableContent;
	}

	public void setTableContent(List<List<T>> tableContent) {
		this.tableContent = tableContent;
	}

	public int getSortDirection() {
		return sortDirection;
	}

	public void setSortDirection(int sortDirection) {
		this.sortDirection = sortDirection;
	}

	public int getEndOn() {
		return endOn;
	}

	public void setEndOn(int endOn) {
		this.endOn = endOn;
	}
}
