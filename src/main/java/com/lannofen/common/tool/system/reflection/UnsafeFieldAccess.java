/*
 * Reads and writes object fields directly through sun.misc.Unsafe, using the field's memory offset
 * computed once when the accessor is built. getAccess picks a subclass for each primitive field
 * type, which unboxes values on set and boxes them on get; reference and array fields use the base
 * class with putObject and getObject. The Unsafe instance is taken reflectively from its theUnsafe
 * field when the class is initialised, and is shared by every accessor.
 */
package com.lannofen.common.tool.system.reflection;

import java.lang.reflect.Field;

import sun.misc.Unsafe;

public class UnsafeFieldAccess extends FieldAccess
{
	/**
	 * An exception here makes class initialisation fail, so no accessor can be created afterwards.
	 */
	static
	{
		try
		{
			Class<?> cl = Class.forName("sun.misc.Unsafe");
			Field f = cl.getDeclaredField("theUnsafe");
			f.setAccessible(true);
			unsafe = (Unsafe) f.get(null);
		}
		catch ( Exception e )
		{
			throw new RuntimeException("failed to get unsafe object", e);
		}
	}
	/**
	 * Byte offset of the field inside an instance, read by every get and set, including those of
	 * the subclasses.
	 */
	protected long off;
	private static final Unsafe unsafe;

	public UnsafeFieldAccess(Field f)
	{
		super(f);
		off = unsafe.objectFieldOffset(f);
	}

	@Override
	public void set ( Object o, Object v )
	{
		// No access, null or type check is made: o must be an instance of the field's declaring
		// class and v must match the field type.
		unsafe.putObject(o, off, v);
	}

	@Override
	public Object get ( Object o )
	{
		return unsafe.getObject(o, off);
	}

	public static UnsafeFieldAccess getAccess ( Field field )
	{
		Class<?> type = field.getType();
			
		// Each of the eight primitive field types has a branch, so only reference and array fields
		// reach the base class.
		if ( type.isPrimitive() )
		{
			if ( type.equals(byte.class) )
			{
				// This is the nested Byte class, not java.lang.Byte; the nested names hide the
				// java.lang wrappers, so the subclasses write those out in full.
				return new Byte(field);
			}
			if ( type.equals(char.class) )
			{
				return new Char(field);
			}
			if ( type.equals(short.class) )
			{
				return new Short(field);
			}
			if ( type.equals(int.class) )
			{
				return new Int(field);
			}
			if ( type.equals(long.class) )
			{
				return new Long(field);
			}
			if ( type.equals(float.class) )
			{
				return new Float(field);
			}
			if ( type.equals(double.class) )
			{
				return new Double(field);
			}
			if ( type.equals(boolean.class) )
			{
				return new Bool(field);
			}
		}


		return new UnsafeFieldAccess(field);
	}

	private static class Byte extends UnsafeFieldAccess
	{
		public Byte(Field f)
		{
			super(f);
		}

		@Override
		public void set ( Object o, Object v )
		{
			// A null v throws NullPointerException on unboxing, and a different wrapper type
			// throws ClassCastException.
			unsafe.putByte(o, off, ((java.lang.Byte) v).byteValue());

		}

		@Override
		public Object get ( Object o )
		{
			// Each get returns a newly boxed or cached wrapper of the raw value, never the
			// primitive itself.
			return java.lang.Byte.valueOf(unsafe.getByte(o, off));
		}
	}
	
	private static class Char extends UnsafeFieldAccess
	{
		public Char(Field f)
		{
			super(f);
		}

		@Override
		public void set ( Object o, Object v )
		{
			unsafe.putChar(o, off, ((Character) v).charValue());
		}

		@Override
		public Object get ( Object o )
		{
			return Character.valueOf(unsafe.getChar(o, off));
		}
	}

	private static class Short extends UnsafeFieldAccess
	{
		public Short(Field f)
		{
			super(f);
		}

		@Override
		public void set ( Object o, Object v )
		{
			unsafe.putShort(o, off, ((java.lang.Short) v).shortValue());
		}

		@Override
		public Object get ( Object o )
		{
			return java.lang.Short.valueOf(unsafe.getShort(o, off));
		}
	}

	private static class Int extends UnsafeFieldAccess
	{
		public Int(Field f)
		{
			super(f);
		}

		@Override
		public void set ( Object o, Object v )
		{
			unsafe.putInt(o, off, ((Integer) v).intValue());
		}

		@Override
		public Object get ( Object o )
		{
			return Integer.valueOf(unsafe.getInt(o, off));
		}
	}

	private static class Long extends UnsafeFieldAccess
	{
		public Long(Field f)
		{
			super(f);
		}

		@Override
		public void set ( Object o, Object v )
		{
			unsafe.putLong(o, off, ((java.lang.Long) v).longValue());
		}

		@Override
		public Object get ( Object o )
		{
			return java.lang.Long.valueOf(unsafe.getLong(o, off));
		}
	}

	private static class Float extends UnsafeFieldAccess
	{
		public Float(Field f)
		{
			super(f);
		}

		@Override
		public void set ( Object o, Object v )
		{
			unsafe.putFloat(o, off, ((java.lang.Float) v).floatValue());
		}

		@Override
		public Object get ( Object o )
		{
			return java.lang.Float.valueOf(unsafe.getFloat(o, off));
		}
	}

	private static class Double extends UnsafeFieldAccess
	{
		public Double(Field f)
		{
			super(f);
		}

		@Override
		public void set ( Object o, Object v )
		{
			unsafe.putDouble(o, off, ((java.lang.Double) v).doubleValue());
		}

		@Override
		public Object get ( Object o )
		{
			return java.lang.Double.valueOf(unsafe.getDouble(o, off));
		}
	}

	private static class Bool extends UnsafeFieldAccess
	{
		public Bool(Field f)
		{
			super(f);
		}

		@Override
		public void set ( Object o, Object v )
		{
			unsafe.putBoolean(o, off, ((Boolean) v).booleanValue());
		}

		@Override
		public Object get ( Object o )
		{
			return Boolean.valueOf(unsafe.getBoolean(o, off));
		}
	}
	
}
