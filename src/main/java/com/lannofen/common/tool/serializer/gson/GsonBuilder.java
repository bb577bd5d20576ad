/*
 * Builds pretty-printing Gson instances that use this package's Long, Collection and Map adapters
 * and its serialization exclusion strategy, and each call creates a new Gson.
 */
package com.lannofen.common.tool.serializer.gson;

import com.google.gson.Gson;

import java.util.Collection;
import java.util.Map;

public class GsonBuilder {
	
	public static Gson build(){
		// Hierarchy adapters cover every Collection and Map subtype, while the Long adapter is
		// registered for Long.class.
		return new com.google.gson.GsonBuilder()
		   .registerTypeAdapter(Long.class, new LongAdapter())
		   .registerTypeHierarchyAdapter(Collection.class, new CollectionAdapter())
		   .registerTypeHierarchyAdapter(Map.class, new MapAdapter())
		   .addSerializationExclusionStrategy(new ExcludeAnnotationExclusionStrategy())
		   .setPrettyPrinting()
		   .create();
	}
	
	/**
	 * Same configuration as build(), plus setDateFormat, which Gson applies to java.util.Date
	 * values.
	 */
	public static Gson build(String datePattern){
		return new com.google.gson.GsonBuilder()
		   .registerTypeAdapter(Long.class, new LongAdapter())
		   .setDateFormat(datePattern)
		   .registerTypeHierarchyAdapter(Collection.class, new CollectionAdapter())
		   .registerTypeHierarchyAdapter(Map.class, new MapAdapter())
		   .addSerializationExclusionStrategy(new ExcludeAnnotationExclusionStrategy())
		   .setPrettyPrinting()
		   .create();
	}

}
