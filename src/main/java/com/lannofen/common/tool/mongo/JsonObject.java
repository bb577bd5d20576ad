package com.lannofen.common.tool.mongo;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lannofen.common.tool.CollectionUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.bson.Document;

/**
 * <p>
 * JSON object backed by a BSON <code>Document</code>, whose values are read and written
 * through dot-separated paths (e.g. <code>"a.b.c"</code>).
 * </p>
 * <p>
 * when a <code>toStringKey</code> is given, <code>toString</code> returns the value at that path
 * instead of the json representation.
 * </p>
 */
public class JsonObject implements Serializable
{
	// -------------------------------------------------------------------------------------------------
	// Type
	// -------------------------------------------------------------------------------------------------
	private static final long 	        serialVersionUID	= -2210473610140034271L;
	
	// -------------------------------------------------------------------------------------------------
	// Attributes and matching get-set
	// -------------------------------------------------------------------------------------------------
	private static Gson           gson = new Gson();
	/**
	 * get returns null when document is null, because its first step meets a null value; set,
	 * toJson and toString then throw NullPointerException.
	 */
	private Document document = null;
	private String   toStringKey = null;

	// -------------------------------------------------------------------------------------------------
	// Constructors
	// -------------------------------------------------------------------------------------------------
	public JsonObject()
	{
		this(null, null);
	}
	
	public JsonObject(Map<String, Object> data)
	{
		this(data, null);
	}
	
	public JsonObject(String toStringKey)
	{
		this(null, toStringKey);
	}
	
	public JsonObject(Map<String, Object> data, String toStringKey)
	{
		super();
		document = new Document();
		if(data != null)
		{
			// Only the top-level entries are copied; nested maps are still the objects from data
			// until set replaces them with Document copies.
			document.putAll(data);
		}
		if(toStringKey != null)
		{
			this.toStringKey = toStringKey;
		}
	}
	
	
	public static JsonObject parseJson(String json) 
	{
		return parseJson(json, null);
	}

	@SuppressWarnings("unchecked")
	public static JsonObject parseJson(String json, String toStringKey) 
	{
		// no protection against a non json input will throw a malformed json exception
		Map<String, Object> temp = gson.fromJson(json, new TypeToken<Map<String, Object>>(){}.getType());
		// A null map, which Gson returns for null or empty input, gives an empty document.
		return new JsonObject(temp, toStringKey);
	}
	
	public static List<JsonObject> parseJsonArray(String json) 
	{
		return parseJsonArray(json, null);
	}

	@SuppressWarnings("unchecked")
	public static List<JsonObject> parseJsonArray(String json, String toStringKey) 
	{
		List<JsonObject> res	= new ArrayList<JsonObject>();
		// no protection against a non json input will throw a malformed json exception
		List<Map<String, Object>> temp	= gson.fromJson(json, new TypeToken<List<Map<String, Object>>>(){}.getType());
		if(!CollectionUtil.isEmpty(temp))
		{
			for(Map<String, Object> e : temp)
			{
				res.add(new JsonObject(e, toStringKey));
			}
		}
		return res;
	}
	
	public String getAsString(String fullPath) 
	{
		Object v = get(Object.class, fullPath);
		return v == null ? null : String.valueOf(v);
	}
	
	public Integer getDoubleAsInteger(String fullPath) 
	{
		// The stored value must be a Double; any other type throws ClassCastException here, since
		// get does not check the type.
		Double v = get(Double.class, fullPath);
		// intValue truncates toward zero and saturates, e.g. 2.9 gives 2, -2.9 gives -2, and 1e12
		// gives Integer.MAX_VALUE.
		return v == null ? null : v.intValue();
	}
	
	/**
	 * <p>returns the value found at the dot-separated <code>fullPath</code> in the document tree,
	 * or null when a node along the path is missing</p>
	 * <p>note that the value is not checked against <code>clazz</code></p>
	 * @param clazz expected type of the value
	 * @param fullPath dot-separated path
	 * @return the value, or null
	 */
	public <T> T get(Class<T> clazz, String fullPath) 
	{
		if(clazz == null || fullPath == null || fullPath.isEmpty())
			return null;
		// The dot is escaped because split takes a regex. Trailing empty segments are dropped, so
		// "a.b." reads the same path as "a.b".
		return get(clazz, fullPath.split("\\."));
	}

	private <T> T get(Class<T> clazz, String... fullPath)
	{
		return get(clazz, Arrays.asList(fullPath));
	}

	@SuppressWarnings("unchecked")
	private <T> T get(Class<T> clazz, List<String> fullPath)
	{
		Object value = document;
		Iterator<String> i = fullPath.iterator();
		while(i.hasNext())
		{
			String path = i.next();
			if(value == null)
			{
				// we reached an end of tree 
				// (i.e. not the node we are looking for or an attribute which was not set)
				// note that it can be the desired object, if the desired object itself is null
				return null;
			}
			// Every node before the last must be a Map; a list or a scalar on the path throws
			// ClassCastException.
			value = ((Map<String, Object>)value).get(path);
		}
		return (T) value;
	}
	
	public void set(String fullPath, Object value)
	{
		// A null or empty path is silently ignored.
		if(fullPath == null || fullPath.isEmpty())
			return ;
		set(value, fullPath.split("\\."));
	}
	
	private void set(Object value, String... fullPath)
	{
		set(Arrays.asList(fullPath), value);
	}
	
	@SuppressWarnings("unchecked")
	private void set(List<String> fullPath, Object v)
	{
		Document container = document;
		Iterator<String> i = fullPath.iterator();
		while(i.hasNext())
		{
			String path = i.next();
			if(i.hasNext())
			{
				// intermediate node: keep the existing sub-tree if there is one
				Object child = container.get(path);
				// A plain Map from Gson is copied into a Document and put back, so later writes go
				// into the copy and never into the caller's map.
				if(child instanceof Map && !(child instanceof Document))
				{
					child = new Document((Map<String, Object>) child);
					container.put(path, child);
				}
				else if(!(child instanceof Document))
				{
					// A missing node, or a non-map value on the path, is replaced by an empty
					// Document, e.g. set("a.b", 1) on {a:"x"} gives {a:{b:1}}.
					child = new Document();
					container.put(path, child);
				}
				container = (Document) child;
			}
			else
			{
				container.put(path, v);
			}
		}	
	}

	// -------------------------------------------------------------------------------------------------
	// get/set
	// -------------------------------------------------------------------------------------------------
	public Document getDocument() 
	{
		// The live document is returned, so changes made through it show in this object.
		return document;
	}

	public void setDocument(Document document) 
	{
		this.document = document;
	}

	public String toJson()
	{
		return document.toJson();
	}
	
	@Override
	public String toString()
	{
		if(toStringKey == null)
		{
			// no toStringKey set up
			// then get the json representation
			return toJson();
		}
		// Returns null when nothing is stored at toStringKey.
		return getAsString(toStringKey);
	}
}
