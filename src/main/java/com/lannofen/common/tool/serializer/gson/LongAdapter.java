/*
 * Reads JSON into Long, accepting either a plain number or an object wrapping it under
 * "$numberLong".
 */
package com.lannofen.common.tool.serializer.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class LongAdapter implements JsonDeserializer<Long> {
    public Long deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // The check scans the element's whole JSON text, e.g. {"$numberLong":"42"} yields 42,
        // because getAsLong also parses a string primitive.
        if (json.toString().contains("$numberLong")) {
            return json.getAsJsonObject().get("$numberLong").getAsLong();
        }
        else {
            return json.getAsNumber().longValue();
        }
    }
}
