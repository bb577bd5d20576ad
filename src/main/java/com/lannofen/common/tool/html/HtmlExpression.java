/*
 * Maps three-letter currency codes to the text shown in HTML pages, using entities for the euro
 * and the pound.
 */
package com.lannofen.common.tool.html;

public class HtmlExpression {
	
	public static String ENGINE_CODE_EURO = "EUR";
	public static String ENGINE_CODE_DOLLAR = "USD";
	public static String ENGINE_CODE_CA_DOLLAR = "CAD";
	public static String ENGINE_CODE_POUND = "GBP";
	
	public static String HTML_EURO = "&euro;";
	public static String HTML_DOLLAR = "$";
	public static String HTML_CA_DOLLAR = "C$";
	public static String HTML_POUND = "&pound;";
	
	/**
	 * Matching ignores case, so "usd" gives "$". A null code falls back to the euro entity, while
	 * an unrecognised code such as "CHF" is returned unchanged for display as is.
	 */
	public static String getCurrencyHtmlCode (String engineCode) {
		String htmlCurrency = HtmlExpression.HTML_EURO;
		
		if (engineCode != null) {
			if (engineCode.equalsIgnoreCase(ENGINE_CODE_EURO)) {
				htmlCurrency = HtmlExpression.HTML_EURO;
			} else if (engineCode.equalsIgnoreCase(ENGINE_CODE_DOLLAR)) {
				htmlCurrency = HtmlExpression.HTML_DOLLAR;
			} else if (engineCode.equalsIgnoreCase(ENGINE_CODE_POUND)) {
				htmlCurrency = HtmlExpression.HTML_POUND;
			} else if (engineCode.equalsIgnoreCase(ENGINE_CODE_CA_DOLLAR)) {
				htmlCurrency = HtmlExpression.HTML_CA_DOLLAR;
			} else {
				htmlCurrency = engineCode;
			}

		}
		return htmlCurrency;
		
	}
	
	
}
