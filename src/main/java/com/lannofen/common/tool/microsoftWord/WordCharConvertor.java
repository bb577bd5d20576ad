/*
 * Replaces typographic characters produced by word processors with plain ASCII or an HTML entity,
 * and offers a command-line check that converts one spreadsheet cell. main opens the spreadsheet,
 * selects its first sheet and passes it to parseFile, which reads the cell at row 0, column
 * COLUMN, runs it through replaceMicrosoftWordChar and prints the result. replaceMicrosoftWordChar
 * keeps no state and can be called on its own.
 */
package com.lannofen.common.tool.microsoftWord;

import com.lannofen.common.tool.excel.ExcelFile;

public class WordCharConvertor {
	
	// -------------------------------------------------------------------------------------------------
	// Constants
	// -------------------------------------------------------------------------------------------------
	private static final String COMMISSION_FILE_PATH = "/home/jdoe/files/";	
	private static final String  FILE              = "descTextEncoding.xls";
	private static final int     COLUMN            = 0;
	
	// -------------------------------------------------------------------------------------------------
	// Methods 
	// -------------------------------------------------------------------------------------------------
	public  static  String	replaceMicrosoftWordChar(String sString)
	{
		String     rData = sString;				// returned String 
		
		String msoWordQuoteL 		= "’";			// apostrophe
		String guillemetD	        = "»";
		String guillemetG			= "«";
		String acuteD	            = "˝";
		String dbleLowAcuteGuotMrk  = "ˮ";
		String dblePrimGuotMrk		= "ʺ";
		String guotDbleLowProppering= "“";
		String guotDbleHighProppering= "”";
		String enDash				= "–";
		String ellipsis				= "…"; 
		String latinCapOe			= "Œ";
		String latinOe				= "œ";
		// The asterisk is escaped because each pattern is a regular expression, and a bare * is a
		// quantifier with nothing to repeat, which fails with a PatternSyntaxException.
		String asterisk				= "\\*";
		String euroChar				= "€";
		
		// Each replaceAll works on the previous result, in this order, so «x» becomes "x"; a null
		// input fails here with a NullPointerException.
		rData = rData.replaceAll(msoWordQuoteL, "'");
		rData = rData.replaceAll(guillemetD, "\"");
		rData = rData.replaceAll(guillemetG, "\"");
		rData = rData.replaceAll(acuteD, "\"");
		rData = rData.replaceAll(dbleLowAcuteGuotMrk, "\"");
		rData = rData.replaceAll(dblePrimGuotMrk, "\"");
		rData = rData.replaceAll(guotDbleLowProppering, "\"");
		rData = rData.replaceAll(guotDbleHighProppering, "\"");
		rData = rData.replaceAll(enDash, "-");
		rData = rData.replaceAll(ellipsis, "...");
		rData = rData.replaceAll(latinCapOe, "oe");
		rData = rData.replaceAll(latinOe, "oe");
		// Each * starts a new line with a leading space, so a*b becomes a, a line break, then "
		// *b"; the inserted * is not matched again because each pattern runs only once.
		rData = rData.replaceAll(asterisk, "\n *");
		// The euro sign has no ASCII form, so it becomes an HTML entity instead.
		rData = rData.replaceAll(euroChar,  "&euro;");
		
		return rData;
	}
	
	
	public static void main(String[] args) 
	//------------------------------------
	{
		// Variable initialisation
		// -----------------------
		ExcelFile serverDB = new ExcelFile();				
		
		// Open the file and select its first sheet
		// ----------------------------------------
		if ( serverDB.openXlsFile(COMMISSION_FILE_PATH + FILE) ) 
		{
			// Sheet index 0 selects the first sheet of the workbook.
			if ( serverDB.setCurrentSheet(0) )
			{
				parseFile(serverDB);
				
				System.gc();			
			}
			else
			{
				System.out.print("run : unable to select sheet #2");
			}
		}
		else
		{
			System.out.print("run : unable to open file <" +  FILE + ">");
		}			

	}
	
	private static void parseFile(ExcelFile serverDB) 
	//----------------------
	{
		// Variable initialisation
		// -----------------------
		int 	  row         	 = 0;		// selected row (first row == 0)
		String    descTextBefore = null;
		String    descTextAfter  = null;

		// Only the single cell at row 0, COLUMN is read and converted.
		descTextBefore = serverDB.getCellStringValue(row, COLUMN);
		descTextAfter = replaceMicrosoftWordChar(descTextBefore);

		System.out.print(descTextAfter);
	}
}
