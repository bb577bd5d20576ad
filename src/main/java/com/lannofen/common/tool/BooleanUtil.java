/*
 * Converts a nullable Boolean to a primitive boolean, with null becoming false or the given
 * default.
 */
package com.lannofen.common.tool;

public class BooleanUtil {
	
	public static boolean valueOf(Boolean b){
		return b != null && b.booleanValue();
	}

	public static boolean valueOf(Boolean b, boolean defaultValue){
		if( defaultValue ){
			return b == null || b.booleanValue();
		}
		return b != null && b.booleanValue();
	}

}
