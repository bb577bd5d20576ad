/*
 * Supplies BSON codecs by class and also acts as the registry those codecs use. The constructor
 * seeds a per-instance cache with codecs for the eight primitive types. get(Class) returns a
 * cached codec or passes this provider as the registry to get(Class, CodecRegistry), which picks a
 * codec from an ordered series of type checks, falling back to reflection, and caches it. Codecs
 * that need nested lookups, such as those for arrays, wrappers and reflected classes, receive a
 * registry so element and field types resolve through the same cache.
 */
package com.lannofen.common.tool.mongo;

import com.lannofen.common.tool.mongo.codec.ArrayCodec;
import com.lannofen.common.tool.mongo.codec.CalendarCodec;
import com.lannofen.common.tool.mongo.codec.DateCodec;
import com.lannofen.common.tool.mongo.codec.EnumCodec;
import com.lannofen.common.tool.mongo.codec.ObjectWrapperCodec;
import com.lannofen.common.tool.mongo.codec.ReflectionCodec;
import com.lannofen.common.tool.mongo.codec.XmlBeanCodec;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bson.BsonReader;
import org.bson.BsonWriter;
import org.bson.Document;
import org.bson.codecs.Codec;
import org.bson.codecs.DecoderContext;
import org.bson.codecs.DocumentCodec;
import org.bson.codecs.EncoderContext;
import org.bson.codecs.configuration.CodecProvider;
import org.bson.codecs.configuration.CodecRegistry;

/**
 * Codec provider and registry: native codecs for primitive types, dedicated codecs for
 * known types and a reflection-based codec for any other class
 */
public class ReflectionCodecProvider implements CodecProvider, CodecRegistry
{
	
	/**
	 * Filled lazily, one codec per class; the concurrent map lets several threads look up codecs
	 * at once, though two threads may both build a codec for the same class and the later put
	 * wins.
	 */
	private Map<Class, Codec> cache = new ConcurrentHashMap<Class, Codec>();
	
	/**
	 * Each codec here reports a primitive class such as long.class, so only lookups for primitive
	 * types match these entries, not lookups for boxed types.
	 */
	private static List<Codec> defaultCodec = Arrays.asList(new LongCodec(), new IntCodec(), new ShortCodec(), new CharCodec(), 
			new ByteCodec(), new BooleanCodec(), new FloatCodec(), new DoubleCodec());

	/**
	 * These stay null when the XMLBeans library cannot be loaded, and the XML checks in get are
	 * then skipped.
	 */
	private static final Class<?> xmlObjectClass;
	private static final Class<?> xmlEnumClass;
	
	/**
	 * Load failures are swallowed so the provider still works without XMLBeans.
	 */
	static
	{
		Class cl = null;
		try
		{
			cl = Class.forName("org.apache.xmlbeans.XmlObject");
		}
		catch (Exception e)
		{
		}
		xmlObjectClass	= cl;
		
		cl = null;
		try
		{
			cl = Class.forName("org.apache.xmlbeans.StringEnumAbstractBase");
		}
		catch (Exception e)
		{
		}
		xmlEnumClass	= cl;
	}
	
	public ReflectionCodecProvider()
	{
		for(Codec c : defaultCodec)
		{
			cache.put(c.getEncoderClass(), c);
		}
	}
	
	public <T> Codec<T> get(Class<T> cl)
	{
		Codec codec = cache.get(cl);
		if(codec != null)
			return codec;
		// Passes this provider as the registry, so codecs built for nested types resolve through
		// the same cache.
		return get(cl, this);
	}
	
	@Override
	public <T> Codec<T> get(Class<T> cl, CodecRegistry registry) {
		// The checks run in order and the first match wins: for example int[] gets
		// ArrayCodec.IntArray, while Integer[] reaches the generic ArrayCodec. The codec is cached
		// by class only, so a later call with a different registry gets the codec built with the
		// first one.
		Object o = cache.get(cl);
		if(o != null)
		{
			return (Codec<T>)o;
		}

		if(o == null && Calendar.class.isAssignableFrom(cl))
		{
			o = new CalendarCodec();
		}
		
		if(o == null && Date.class.isAssignableFrom(cl))
		{
			o = new DateCodec();
		}
		
		if(o == null && xmlObjectClass != null && xmlObjectClass.isAssignableFrom(cl))
		{
			o = new XmlBeanCodec(cl);
		}
		
		if(o == null && xmlEnumClass != null && xmlEnumClass.isAssignableFrom(cl))
		{
			o = new XmlBeanCodec.Enum(cl);
		}
		
		if (o == null && cl == double[].class)
		{
			o = new ArrayCodec.DoubleArray();
		}

		if (o == null && cl == int[].class)
		{
			o = new ArrayCodec.IntArray();
		}

		if (o == null && cl == long[].class)
		{
			o = new ArrayCodec.LongArray();
		}

		if (o == null && cl.isArray())
		{
			o = new ArrayCodec(registry, cl);
		}

		if(o == null && cl.isEnum())
		{
			o = new EnumCodec(cl);
		}
		if(o == null && cl == ObjectWrapper.class)
		{
			o = new ObjectWrapperCodec(registry);
		}
		
		// Document is handled by the driver's DocumentCodec
		if (o == null &&cl == Document.class)
		{
			o = new DocumentCodec();
		}
		// fallback: reflection-based codec
		if (o == null)
		{
			// Any class not matched above, including boxed types such as Long, is handled by
			// reflection.
			o = new ReflectionCodec(registry, cl);
		}

		cache.put(cl, (Codec)o);
		return (Codec)o;
	}

	private static class LongCodec implements NativeCodec, Codec<Long> 
	{
		@Override
		public void encode(BsonWriter out, Long t, EncoderContext ctx) 
		{
			
			// Unboxing a null value throws a NullPointerException here, as in the other native
			// encoders.
			out.writeInt64(t);
		}
	
		@Override
		public Class<Long> getEncoderClass() 
		{
			
			return long.class;
		}
	
		@Override
		public Long decode(BsonReader in, DecoderContext ctx) 
		{
			
			return in.readInt64();
		}
		
	}
	
	private static class IntCodec implements NativeCodec, Codec<Integer> 
	{
		@Override
		public void encode(BsonWriter out, Integer t, EncoderContext ctx) 
		{
			
			out.writeInt32(t);
		}
	
		@Override
		public Class<Integer> getEncoderClass() 
		{
			
			return int.class;
		}
	
		@Override
		public Integer decode(BsonReader in, DecoderContext ctx) 
		{
			
			return in.readInt32();
		}
		
	}
	
	private static class BooleanCodec implements NativeCodec, Codec<Boolean> 
	{
		@Override
		public void encode(BsonWriter out, Boolean t, EncoderContext ctx) 
		{
			
			out.writeBoolean(t);
		}
	
		@Override
		public Class<Boolean> getEncoderClass() 
		{
			
			return boolean.class;
		}
	
		@Override
		public Boolean decode(BsonReader in, DecoderContext ctx) 
		{
			
			return in.readBoolean();
		}
		
	}
	
	private static class ShortCodec implements NativeCodec, Codec<Short> 
	{
		@Override
		public void encode(BsonWriter out, Short t, EncoderContext ctx) 
		{
			
			// BSON has no 16-bit integer, so the value is widened to a 32-bit one.
			out.writeInt32(t);
		}
	
		@Override
		public Class<Short> getEncoderClass() 
		{
			
			return short.class;
		}
	
		@Override
		public Short decode(BsonReader in, DecoderContext ctx) 
		{
			
			// The cast narrows without a check: a stored 70000 reads back as 4464.
			return (short) in.readInt32();
		}
		
	}
	
	private static class ByteCodec implements NativeCodec, Codec<Byte> 
	{
		@Override
		public void encode(BsonWriter out, Byte t, EncoderContext ctx) 
		{
			
			out.writeInt32(t);
		}
	
		@Override
		public Class<Byte> getEncoderClass() 
		{
			
			return byte.class;
		}
	
		@Override
		public Byte decode(BsonReader in, DecoderContext ctx) 
		{
			
			// The cast keeps only the low byte: a stored 300 reads back as 44.
			return (byte) in.readInt32();
		}
		
	}
	
	private static class CharCodec implements NativeCodec, Codec<Character> 
	{
		@Override
		public void encode(BsonWriter out, Character t, EncoderContext ctx) 
		{
			
			// The character is stored as a one-character string.
			out.writeString(new String(new char[] { t.charValue() }));
		}
	
		@Override
		public Class<Character> getEncoderClass() 
		{
			
			return char.class;
		}
	
		@Override
		public Character decode(BsonReader in, DecoderContext ctx) 
		{
			
			// An empty stored string makes charAt(0) throw StringIndexOutOfBoundsException.
			return in.readString().charAt(0);
		}
		
	}
	
	private static class FloatCodec implements NativeCodec, Codec<Float> 
	{
		@Override
		public void encode(BsonWriter out, Float t, EncoderContext ctx) 
		{
			
			// Float widens to double without loss, so a float round-trips exactly.
			out.writeDouble(t);
		}
	
		@Override
		public Class<Float> getEncoderClass() 
		{
			
			return float.class;
		}
	
		@Override
		public Float decode(BsonReader in, DecoderContext ctx) 
		{
			
			return (float) in.readDouble();
		}
		
	}
	
	private static class DoubleCodec implements NativeCodec, Codec<Double> 
	{
		@Override
		public void encode(BsonWriter out, Double t, EncoderContext ctx) 
		{
			
			out.writeDouble(t);
		}
	
		@Override
		public Class<Double> getEncoderClass() 
		{
			
			return double.class;
		}
	
		@Override
		public Double decode(BsonReader in, DecoderContext ctx) 
		{
			
			return in.readDouble();
		}
		
	}


	/**
	 * Empty marker interface that each of the eight native codecs here implements; it declares no
	 * methods.
	 */
	public interface NativeCodec {
	}
}
