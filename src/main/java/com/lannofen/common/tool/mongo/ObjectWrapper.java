package com.lannofen.common.tool.mongo;

/**
 * <p>
 * wraps another object in order to serialize the latter.<br>
 * it is to be used when we do not control nor know the serialized objects
 * </p>
 * <p>
 * this wrapper is encoded by ObjectWrapperCodec (see ReflectionCodecProvider)
 * </p>
 */
public class ObjectWrapper
{
	private Object o;
	
	/**
	 * This leaves the wrapped object null, so object() returns null and toString returns "null".
	 */
	protected ObjectWrapper()
	{
	}
	
	public ObjectWrapper(Object o)
	{
		this.o = o;
	}
	
	/**
	 * @return the wrapped object
	 */
	public Object object()
	{
		return o;
	}
	
	@Override
	public String toString()
	{
		return String.valueOf(o);
	}
}
