/*
 * Converts Java arrays to and from BSON arrays. The generic codec handles any array whose
 * component type has a codec in the registry, looked up once at construction and reused for every
 * element, with null elements written and read as BSON null. DoubleArray, IntArray and LongArray
 * handle primitive arrays by writing doubles, 32-bit and 64-bit integers directly, without the
 * registry. Each decode first gathers values into a list, because the length is only known once
 * the BSON array ends, then copies them into an array of exactly that size.
 */
package com.lannofen.common.tool.mongo.codec;

import com.lannofen.common.tool.debug.Log;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

import org.bson.BsonReader;
import org.bson.BsonType;
import org.bson.BsonWriter;
import org.bson.codecs.Codec;
import org.bson.codecs.DecoderContext;
import org.bson.codecs.EncoderContext;
import org.bson.codecs.configuration.CodecRegistry;

public class ArrayCodec<T> implements Codec<T> {
    
    private static final Log log = Log.getLogger(ArrayCodec.class);
    
    /**
     * Codec for the component type, shared by every element; raw so the Object values from
     * Array.get can be passed without casts.
     */
    private Codec codec;
    /**
     * The array class itself, such as String[].class, which getEncoderClass reports.
     */
    private Class<?> clazz;
    /**
     * Component type, for example String for String[]; used both to find the element codec and to
     * allocate the decoded array.
     */
    private Class<?> element;

    /**
     * type is expected to be an array class, since its component type drives the codec lookup.
     */
    public ArrayCodec(CodecRegistry registry, Class<?> type) {
        this.clazz = type;
        this.element = type.getComponentType();
        codec = registry.get(element);
    }

    public void encode(BsonWriter out, T t, EncoderContext ctx) {
        out.writeStartArray();
        // Array.getLength and Array.get work on an array of any component type, which is why T
        // needs no bound.
        int l = Array.getLength(t);
        
        for (int i=0; i<l; i++) {
            Object o = Array.get(t, i);
            // Nulls bypass the element codec and keep their position in the array as BSON null.
            if (o != null) {
                codec.encode(out, o, ctx);
            } else {
                out.writeNull();
            }
        }
        out.writeEndArray();
    }

    @SuppressWarnings("unchecked")
    public Class<T> getEncoderClass() {
        return (Class<T>) clazz;
    }

    @SuppressWarnings("unchecked")
    public T decode(BsonReader in, DecoderContext ctx) {
        
        in.readStartArray();
        
        // Elements are buffered because the array size is unknown until END_OF_DOCUMENT, which the
        // reader also reports at the end of an array.
        List<Object> col = new ArrayList<Object>();
        
        BsonType type;
        // readBsonType must be called before each element to learn its type.
        while ((type = in.readBsonType()) != BsonType.END_OF_DOCUMENT) {
            if (type == BsonType.NULL) {
                // The null value still has to be consumed so the reader moves on to the next
                // element.
                in.readNull();
                col.add(null);
            } else {
                col.add(codec.decode(in, ctx));
            }
        }
        
        in.readEndArray();
        
        Object a;
        try {
            // Allocates an array of the component type with the collected size; for example,
            // values 1, null, 3 decoded for Integer[] give a length-3 array with index 1 left
            // null.
            a = Array.newInstance(element, col.size());
        } catch (Exception e) {
            log.fatal("failed to call no arg constructor on '%s'", clazz.getName());
            throw new RuntimeException(e);
        }
        for (int i = 0; i < col.size(); i++) {
            Array.set(a, i, col.get(i));
        }
        return (T) a;
    }
    
    /**
     * Primitive double arrays, each element written as a BSON double and read back with
     * readDouble.
     */
    public static class DoubleArray implements Codec<double[]> {
        public void encode(BsonWriter out, double[] t, EncoderContext ctx) {
            out.writeStartArray();
            int l = Array.getLength(t);
            
            for (int i=0; i<l; i++) {
                out.writeDouble(t[i]);
            }
            out.writeEndArray();
        }

        public Class<double[]> getEncoderClass() {
            return double[].class;
        }

        public double[] decode(BsonReader in, DecoderContext ctx) {
            
            in.readStartArray();
            
            List<Double> col = new ArrayList<Double>();
            
            BsonType type;
            while ((type = in.readBsonType()) != BsonType.END_OF_DOCUMENT) {
                if (type == BsonType.NULL) {
                    in.readNull();
                    col.add(null);
                } else {
                    col.add(in.readDouble());
                }
            }
            
            in.readEndArray();
            // Sized from the collected list, then filled by unboxing each value in order.
            double ret[] = new double[col.size()];
            for (int i=0; i< col.size(); i++) {
                ret[i] = col.get(i).doubleValue();
            }
            return ret;
        }
        
    }
    
    /**
     * Primitive int arrays, stored as BSON 32-bit integers.
     */
    public static class IntArray implements Codec<int[]> {
        public void encode(BsonWriter out, int[] t, EncoderContext ctx) {
            out.writeStartArray();
            int l = Array.getLength(t);
            
            for (int i=0; i<l; i++) {
                out.writeInt32(t[i]);
            }
            out.writeEndArray();
        }

        public Class<int[]> getEncoderClass() {
            return int[].class;
        }

        public int[] decode(BsonReader in, DecoderContext ctx) {
            
            in.readStartArray();
            
            List<Integer> col = new ArrayList<Integer>();
            
            BsonType type;
            while ((type = in.readBsonType()) != BsonType.END_OF_DOCUMENT) {
                if (type == BsonType.NULL) {
                    in.readNull();
                    col.add(null);
                } else {
                    col.add(in.readInt32());
                }
            }
            
            in.readEndArray();
            int ret[] = new int[col.size()];
            for (int i=0; i< col.size(); i++) {
                ret[i] = col.get(i).intValue();
            }
            return ret;
        }
        
    }

    /**
     * Primitive long arrays, stored as BSON 64-bit integers, so decode expects INT64 values.
     */
    public static class LongArray implements Codec<long[]> {
        public void encode(BsonWriter out, long[] t, EncoderContext ctx) {
            out.writeStartArray();
            int l = Array.getLength(t);
            
            for (int i=0; i<l; i++) {
                out.writeInt64(t[i]);
            }
            out.writeEndArray();
        }

        public Class<long[]> getEncoderClass() {
            return long[].class;
        }

        public long[] decode(BsonReader in, DecoderContext ctx) {
            
            in.readStartArray();
            
            List<Long> col = new ArrayList<Long>();
            
            BsonType type;
            while ((type = in.readBsonType()) != BsonType.END_OF_DOCUMENT) {
                if (type == BsonType.NULL) {
                    in.readNull();
                    col.add(null);
                } else {
                    col.add(in.readInt64());
                }
            }
            
            in.readEndArray();
            long ret[] = new long[col.size()];
            for (int i=0; i< col.size(); i++) {
                ret[i] = col.get(i).longValue();
            }
            return ret;
        }
        
    }
    
}
