/*
 * Tests two objects for equality while handling nulls: two nulls are equal and a single null is
 * not. Two Strings are compared after trimming, ignoring case unless told otherwise.
 */
package com.lannofen.common.tool;

import java.util.Calendar;
import java.util.Date;

public class ComparatorUtils {
	
	public static boolean areEquals( Object x, Object y ){
		return areEquals( x, y, null );
	}

	public static boolean areEquals( Object x, Object y, Boolean useIgnoreCase ){
		
		if( x == null && y == null ){
			return true;
		}
		
		if( x == null || y == null ){
			return false;
		}
		
		if( x instanceof String
				&& y instanceof String ){
			String sX = (String)x;
			String sY = (String)y;
			
			// A null flag counts as ignore-case, so the two-argument overload finds " Ab" and "ab
			// " equal.
			if( useIgnoreCase == null || useIgnoreCase.booleanValue() ){
				if( sX.trim().equalsIgnoreCase(sY.trim()) ){
					return true;
				}
			} else {
				if( sX.trim().equals(sY.trim()) ){
					return true;
				}
			}
		}
		else if( x instanceof Date
				&& y instanceof Date ){
			Date dX = (Date)x;
			Date dY = (Date)y;

			if( dX.equals(dY) ){
				return true;
			}

		}
		else if( x instanceof Calendar
				&& y instanceof Calendar ){
			Calendar dX = (Calendar)x;
			Calendar dY = (Calendar)y;

			if( dX.equals(dY) ){
				return true;
			}

		}
		else if( x instanceof Double
				&& y instanceof Double ){
			Double dbX = (Double)x;
			Double dbY = (Double)y;

			if( dbX.equals(dbY) ){
				return true;
			}

		}
		else if( x.equals(y) ){
			return true;
		}

		return false;
	}
	
}
