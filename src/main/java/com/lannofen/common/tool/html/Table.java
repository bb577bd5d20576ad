/*
 * Lays a list of strings out as a grid filled column by column, for rendering as text. fillContent
 * must run before any getter, since tableContent holds one list per column and starts empty.
 */
package com.lannofen.common.tool.html;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Table {
	
	/**
	 * This is the width used to work out the row count; the number of columns actually built can
	 * be smaller. A value of zero makes fillContent divide by zero.
	 */
	private int columnSize = -1;
	private Comparator<String> comparator = null;
	private List<List<Object>> tableContent = new ArrayList<List<Object>>();
	
	public Table (int columnSize, Comparator<String> comparator) {
		this.columnSize = columnSize;
		this.comparator = comparator;
	}
	
	public Table (int columnSize) {
		this.columnSize = columnSize;
		this.comparator = StringComparator.getInstance();
		
	}
	
	/**
	 * Sorts the caller's list in place, then puts ceil(n / columnSize) items in each column. With
	 * A, B, Z, C, J and columnSize 4, 5/4 gives 1 row plus 1 for the remainder, so 2 rows, and the
	 * columns become [A, B], [C, J] and [Z], three rather than four.
	 */
	public void fillContent (List<String> content) {
		Collections.sort(content, comparator);
		
		int nbOfElements = content.size();
		int nbOfRow = nbOfElements/columnSize;
		int nbOfColumnFilledInTheLastRow = nbOfElements%columnSize;
		
		if (nbOfColumnFilledInTheLastRow != 0) { // an extra row is necessary if last row is not totally filled
			nbOfRow++;
		}
		
		int currentRowNumber = 0;
		int currentColumnNumber = 0;
		List<Object> currentColumnElementList = null;

		for (Object obj:content) {
			// The current column already holds nbOfRow items, so a new column is started.
			if ((currentRowNumber+1) > nbOfRow) {
				currentRowNumber = 0;
				currentColumnNumber++;
				currentColumnElementList = new ArrayList<Object>();
				currentColumnElementList.add(obj);
				tableContent.add(currentColumnElementList);
			} else {
				if (tableContent.size() == 0) {
					currentColumnElementList = new ArrayList<Object>();
					currentColumnElementList.add(obj);
					tableContent.add(currentColumnElementList);
				} else {
					currentColumnElementList = tableContent.get(currentColumnNumber);
					currentColumnElementList.add(obj);
				}
			}
			
			currentRowNumber++;
		}
	}
	
	static class StringComparator implements Comparator<String> {
		public int compare(String o1, String o2) {
			return o1.compareTo(o2);
		}
		public static StringComparator getInstance() {
			return new StringComparator ();
		}
	}

	/**
	 * Returns null for a row past the end of a shorter column; a col beyond getColSize throws
	 * IndexOutOfBoundsException.
	 */
	public Object getCell (int row, int col) {
		Object res = null;
		List<Object> column = tableContent.get(col);
		if (column.size()>row) {
			res = column.get(row);
		}
		return res;
 	}

	public int getRowSize (int col) {
		return tableContent.get(col).size(); 
	}
	
	/**
	 * Column 0 is filled first and is never shorter than any other column, so its size is the row
	 * count.
	 */
	public int getRowMaxSize () {
		return tableContent.get(0).size(); 
	}

	public int getColSize () {
		return tableContent.size(); 
	}
	
    @Override
    public String toString() {
    	String str = "";
    	for (int row=0 ; row<getRowMaxSize() ; row++) {
	    	str += lineToString(row) + "\n";
    	}    
    	return str;
    }
    
    public String lineToString (int row) {
    	String lineContent = "";
    	for (int col=0 ; col<getColSize() ; col++) {
    		lineContent += "[" + getCell(row,col) + "]";
    	}	    	
    	return lineContent;
    }
	   
	public static void main (String[] arg) {
		
		List<String> elements = new ArrayList<String>();
		elements.add("A");
		elements.add("B");
		elements.add("Z");
		elements.add("C");
		elements.add("J");

		Table table = new Table(4);
		table.fillContent(elements);
		System.out.println(table.toString());
	}


}
