package com.lannofen.common.tool.template;

import com.lannofen.common.tool.debug.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * this is a very dumb placeholder provider using a map to store anything
 */
public class DefaultPlaceHolderProvider implements PlaceHolderProvider
{
	private static final Log logger = Log.getLogger(DefaultPlaceHolderProvider.class);
	/** the map used to store the placeholder */ 
	Map<String, PlaceHolder> map = new HashMap<>();
	
	public void add(Object key, String value)
	{
		if(key == null)
		{
			logger.warn("key is null");
		}
		// A null key is only warned about and is stored under "null". A repeated key replaces the
		// earlier placeholder.
		map.put(String.valueOf(key), new StaticPlaceHolder(value));
		
	}
	
	@Override
	public PlaceHolder getPlaceHolder(String name)
	{
		// Returns null when no placeholder has this name.
		return map.get(name);
	}

}
