/*
 * Prints a title framed by dashes between two lines of equals signs, either to a log4j logger at
 * debug level or, when no logger is given, to standard output.
 */
package com.lannofen.common.tool.debug;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Manage a banner.
 * 
 * 
 */
public class LogBanner {

	/**
	 * Prints a banner.
	 * 
	 * @param title
	 * @param logger
	 */
	public static void print(String title, Logger logger) {
		title = " " + title + " ";
		int bannerSideLineSize = 5;
		// The line width covers the padded title plus five dashes on each side: "ABC" becomes "
		// ABC ", so the lines are 15 characters long.
		int bannerLineSize = title.length() + bannerSideLineSize * 2;

		String bannerPattern = "=";
		String bannerLine = StringUtils.repeat(bannerPattern, bannerLineSize);
		String bannerSidePattern = "-";
		String bannerSide = StringUtils.repeat(bannerSidePattern,
				bannerSideLineSize);

		if (logger != null) {
			// A logger with debug disabled prints nothing; standard output is used only when the
			// logger is null.
			if (logger.isDebugEnabled()) {
				logger.debug("\n");
				logger.debug(bannerLine);
				logger.debug(bannerSide + title + bannerSide);
				logger.debug(bannerLine);
			}
		} else {
			System.out.println(bannerLine);
			System.out.println(bannerSide + title + bannerSide);
			System.out.println(bannerLine);
		}
	}

	/**
	 * Prints a banner.
	 * 
	 * @param title
	 */
	public static void print(String title) {
		print(title, null);
	}

	public static void main(String[] args) {
		LogBanner.print("HOBBES REQUEST AVAILABILITY");
	}
}
