package com.lannofen.common.tool.mongo;

import com.lannofen.common.tool.cache.Cache;
import com.lannofen.common.tool.cache.CommonCache;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class ReflectionCodecOption
{
	private static Cache<Long, Calendar> calendarCache;
	private static final Map<Class<?>, Option> data	= new HashMap<Class<?>, Option>();
	/**
	 * HashMap accepts a null key, which holds the default option used for classes with no option
	 * of their own.
	 */
	static 
	{
		// default option: null values are not written
		data.put(null, new Option());
	}
	
	/**
	 * set the default null value writing option to <code>writeNull</code>
	 * @param writeNull
	 */
	public static void setDefaultWriteNull(boolean writeNull)
	{
		setWriteNull(null, writeNull);
	}
	
	/**
	 * set the null value writing option to <code>writeNull</code><br>
	 * for the given <code>clazz</code>
	 * @param writeNull
	 */
	public static void setWriteNull(Class<?> clazz, boolean writeNull)
	{
		// HashMap is not thread-safe, so every access to data holds its lock.
		synchronized(data)
		{
			Option opt = data.get(clazz);
			if(opt == null)
			{
				opt = new Option();
				data.put(clazz, opt);
			}
			opt.writeNull = writeNull;
		}
	}
	
	/**
	 * use calendar cache with specific settings
	 * @param maxSize
	 * @param duration
	 */
	public static void setCalendarCache(int maxSize, long duration)
	{
		// A new cache replaces the previous one, and its entries are dropped.
		calendarCache = new CommonCache<Long, Calendar>("mongo", "calendarCache", maxSize, duration);
	}
	
	public static boolean isWriteNull(Class<?> clazz)
	{
		Option opt;
		synchronized(data)
		{
			opt = data.get(clazz);
		}
		if(opt == null && clazz != null)
		{
			// not set, then look for the default value
			return isWriteNull(null);
		}
		return opt == null ? false : opt.writeNull;
	}
	
	public static Calendar getCalendar(long datetime)
	{
		Calendar cal = null;
		if(calendarCache != null)
		{
			// The same Calendar instance is shared by every caller asking for this datetime, so
			// callers must not modify it.
			cal = calendarCache.get(datetime);
		}
		if(cal == null)
		{
			// Uses the default time zone and locale.
			cal = Calendar.getInstance();
			cal.setTimeInMillis(datetime);
			if(calendarCache != null)
			{
				calendarCache.put(datetime, cal);
			}
		}
		return cal;
	}

	
	private static class Option
	{
		public boolean writeNull = false;
	}
}
