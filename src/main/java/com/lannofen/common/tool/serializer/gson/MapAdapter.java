/*
 * Serializes any Map as a JSON object, writing nothing for null or empty maps.
 */
package com.lannofen.common.tool.serializer.gson;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Map;

public class MapAdapter implements JsonSerializer<Map<?, ?>> {
	
	/* (non-Javadoc)
	 * @see com.google.gson.JsonSerializer#serialize(java.lang.Object, java.lang.reflect.Type, com.google.gson.JsonSerializationContext)
	 */
	@Override
	public JsonElement serialize(Map<?, ?> src, Type typeOfSrc, JsonSerializationContext context) {
		// A null result becomes JSON null, which Gson drops from the output unless serializeNulls
		// is enabled.
		if (src == null || src.isEmpty()) // exclusion is made here
			return null;
		JsonObject o = new JsonObject();
		for (Map.Entry<?, ?> e : src.entrySet()) {
			// Keys become strings via toString, e.g. Integer 5 gives "5", and keys with equal text
			// collapse with the later entry winning. Values go through the context so the other
			// registered adapters apply.
			o.add(e.getKey().toString(), context.serialize(e.getValue()));
		}
		return o;
	}
}
