/*
 * Makes text keys from the clock, one per call, each at least one millisecond later than the last
 * key in this JVM, tracked in a static field under the class lock.
 */
package com.lannofen.common.tool.date;

import java.sql.Timestamp;
import java.util.Date;
import java.util.StringTokenizer;

public class TimeKey{

	private static long lastTime;

	public synchronized static String getKey() {
		// one millisecond a key, so that two keys never meet
		lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
		Date date = new Date(lastTime);
		Timestamp ts = new Timestamp(date.getTime());
		String timeStmp = ts.toString();
		
		//
		// Replace the separator characters by spaces
		//
		timeStmp = timeStmp.replace('-',' ');
		timeStmp = timeStmp.replace(':',' ');
		timeStmp = timeStmp.replace('.',' ');
		
		StringTokenizer st = new StringTokenizer(timeStmp, " ", false);
		timeStmp = "";
		
		while(st.hasMoreTokens()) {
			timeStmp += st.nextToken();
		}
		
		// Timestamp text drops the trailing zeros of its fraction, so cutting the century and
		// padding to 15 gives yyMMddHHmmssSSS; for example, the fraction 12 becomes 120.
		int i = timeStmp.length();
		timeStmp = timeStmp.substring(2, i);
		while(timeStmp.length() < 15) {
			timeStmp += '0';
		}
		
		return(timeStmp);
	}

}
