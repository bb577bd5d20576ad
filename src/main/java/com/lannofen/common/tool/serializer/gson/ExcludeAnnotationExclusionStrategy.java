/*
 * Used as a Gson exclusion strategy, it decides field by field on the ExcludeGson annotation alone
 * and returns false for every class.
 */
package com.lannofen.common.tool.serializer.gson;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

/** Skips the fields marked with @ExcludeGson. */
public class ExcludeAnnotationExclusionStrategy implements ExclusionStrategy {

	@Override
	public boolean shouldSkipField(FieldAttributes f) {
		return f.getAnnotation(ExcludeGson.class) != null;
	}

	@Override
	public boolean shouldSkipClass(Class<?> clazz) {
		return false;
	}
}
