/*
 * Serializes a collection for Gson as a JSON array of its elements, and returns null for a null or
 * empty collection.
 */
package com.lannofen.common.tool.serializer.gson;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Collection;

public class CollectionAdapter implements JsonSerializer<Collection<?>> {

	@Override
	public JsonElement serialize(Collection<?> src, Type typeOfSrc, JsonSerializationContext context) {
		if (src == null || src.isEmpty()) // exclusion is made here
			return null;
		JsonArray array = new JsonArray();
		for (Object o : src) {
			// Each element goes through the context, so the adapters registered with the Gson
			// instance also apply to it.
			array.add(context.serialize(o));
		}
		return array;
	}
}
