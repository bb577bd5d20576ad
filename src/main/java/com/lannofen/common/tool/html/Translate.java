package com.lannofen.common.tool.html;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Conversion des entités HTML.
 */
public class Translate {

	/** Entités HTML vers caractères. */
	public static String decode(String text) {
		return StringEscapeUtils.unescapeHtml(text);
	}

	/** Caractères vers entités HTML. */
	public static String encode(String text) {
		return StringEscapeUtils.escapeHtml(text);
	}
}
