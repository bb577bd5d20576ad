package com.lannofen.common.tool.date;

import java.sql.Timestamp;
import java.util.Date;
import java.util.StringTokenizer;

public class TimeKey{

	public synchronized static String getKey() {
		Date date = new Date();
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
		
		int i = timeStmp.length();
		timeStmp = timeStmp.substring(2, i);
		while(timeStmp.length() < 15) {
			timeStmp += '0';
		}
		
		return(timeStmp);
	}

}
