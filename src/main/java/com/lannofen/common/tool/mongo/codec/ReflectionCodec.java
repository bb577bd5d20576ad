/*
 * Maps a Java object to a BSON document field by field using reflection. The constructor collects
 * every non-static, non-transient field of the class and its superclasses and requires a no-arg
 * constructor, possibly private, which decode calls before filling fields. Each field's codec is
 * resolved lazily by findCodec and cached by field name: parameterized collections and
 * String-keyed maps get a ListCodec or MapCodec built from their type arguments, and other types
 * come from the registry. encodeContent and decodeContent work inside an already opened document,
 * which lets ObjectWrapperCodec add its "@class" field to the same document.
 */
package com.lannofen.common.tool.mongo.codec;

import com.lannofen.common.tool.debug.Log;
import com.lannofen.common.tool.mongo.ReflectionCodecOption;
import com.lannofen.common.tool.system.reflection.FieldAccess;
import com.lannofen.common.tool.system.reflection.UnsafeFieldAccess;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bson.BsonReader;
import org.bson.BsonType;
import org.bson.BsonWriter;
import org.bson.codecs.Codec;
import org.bson.codecs.DecoderContext;
import org.bson.codecs.EncoderContext;
import org.bson.codecs.configuration.CodecRegistry;

/**
 * Codec to manage the class using reflection. Field access goes through unsafe.
 * 
 */
public class ReflectionCodec<T> implements Codec<T> {
    
    private static final Log log = Log.getLogger(ReflectionCodec.class);

    private CodecRegistry registry;
    private Class<T> clazz;
    /**
     * Lookup by BSON field name when decoding; when a subclass and a superclass declare the same
     * name, the superclass field is added later and so is the one kept.
     */
    private Map<String, FieldAccess> fieldMap;
    /**
     * Encoding order: the class's own fields first, then each superclass in turn.
     */
    private List<FieldAccess> fields;
    private Constructor<T> constructor;
    
    /**
     * Codec found for each field, keyed by field name.
     */
    private Map<String, Codec> cache = new HashMap<>();
    
    public ReflectionCodec(CodecRegistry c, Class<T> cl) {
        registry = c;
        clazz = cl;

        try {
            // Fails for classes whose only constructors take parameters, and that error is
            // rethrown, so no codec can be built for them.
            constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        fields = new ArrayList<>();

        loadFields(clazz);
        
        fieldMap = new HashMap<>();

        // index fields by name for decoding
        for (FieldAccess f : fields) {
            fieldMap.put(f.getName(), f);
        }
    }

    /**
     * Recursion stops at Object or at a null superclass, so Object's fields are never included.
     */
    private void loadFields(Class cl) {
        // get all non transient, non static fields
        Field[] f = cl.getDeclaredFields();
        for (int i = 0; i < f.length; i++) {
            if (!Modifier.isTransient(f[i].getModifiers()) && !Modifier.isStatic(f[i].getModifiers())) {
                // Makes private fields reachable before UnsafeFieldAccess wraps them.
                f[i].setAccessible(true);
                fields.add(UnsafeFieldAccess.getAccess(f[i]));
            }
        }

        Class superclass = cl.getSuperclass();
        if (superclass != null && !superclass.equals(Object.class)) {
            loadFields(superclass);
        }
    }

    public void encode(BsonWriter out, T doc, EncoderContext ctx) {
        out.writeStartDocument();
        
        encodeContent(out, doc, ctx);
               
        out.writeEndDocument();
    }
    
    public void encodeContent(BsonWriter out, T doc, EncoderContext ctx) {
        for (FieldAccess f : fields) {
            try {
                Object v = f.get(doc);
                // Null fields are left out unless ReflectionCodecOption asks for nulls of the
                // field's type, in which case the name is written with BSON null.
                if (v == null) {
                    boolean writeNull = ReflectionCodecOption.isWriteNull(f.getType());
                    if (writeNull) {
                        out.writeName(f.getName());
                        out.writeNull();
                    }
                    continue;
                }
                Codec c = findCodec(f);
                
                out.writeName(f.getName());
                
                c.encode(out, v, ctx);
            } catch (Exception e) {
                // A failure on one field is logged and encoding continues with the next field.
                log.error("failed to get field '%s'", e, f.getName());
            }
        }
    }
    
    public Class<T> getEncoderClass() {
        return clazz;
    }

    public T decode(BsonReader in, DecoderContext ctx) {
        in.readStartDocument();
        
        T t = decodeContent(in, ctx);
        
        in.readEndDocument();
        return t;
    }
    
    public T decodeContent(BsonReader in, DecoderContext ctx) {
        T t;
        try {
            t = constructor.newInstance();
        } catch (Exception e) {
            log.fatal("failed to call no arg constructor on '%s'", clazz.getName());
            throw new RuntimeException(e);
        }

        // Fields are matched by name, not position, so fields in any order, missing or extra are
        // accepted; missing fields keep whatever the constructor set.
        while (in.readBsonType() != BsonType.END_OF_DOCUMENT) {
            String n = in.readName();
            
            FieldAccess f = fieldMap.get(n);
            if (f == null) {
                // _id is skipped without a warning, while any other unknown name is logged; in
                // both cases the value is skipped.
                if (! "_id".equals(n)) {
                    log.warn("can't find field '%s' in %s", n, clazz.getName());
                }
                in.skipValue();
                continue;
            }
            
            Object v = null;
            // A BSON null sets the field to null without asking a codec.
            if (in.getCurrentBsonType() != BsonType.NULL) {
                Codec c = findCodec(f);
                
                v = c.decode(in, ctx);
            } else {
                in.readNull();
            }
            
            try {
                f.set(t, v);
            } catch (Exception e) {
                log.error("failed to set field '%s'", e, n);
            }
        }
        return t;
    }

    @SuppressWarnings("rawtypes")
    protected Codec findCodec(FieldAccess f) {
        
        Codec c = cache.get(f.getName());
        // A miss builds the codec once; later calls for the same field name reuse it.
        if (c == null) {
            Class<?> clazz = f.getType();
            
            if (Collection.class.isAssignableFrom(clazz)) {
                Type type = f.getGenericType();
                // A raw collection leaves c null here, so it falls through to the plain registry
                // lookup below.
                if (type instanceof ParameterizedType) {
                    // The first type argument is the element class; for example a List<String>
                    // field gets a ListCodec of the registry's String codec and decodes into an
                    // ArrayList.
                    Class cl = (Class) ((ParameterizedType)type).getActualTypeArguments()[0];
                    c = new ListCodec(registry, f.getType(), cl);
                }
                
            } else if (Map.class.isAssignableFrom(clazz)) {
                Type type = f.getGenericType();
                if (type instanceof ParameterizedType) {
                    Class key = (Class) ((ParameterizedType)type).getActualTypeArguments()[0];
                    // Keys must be String because they become BSON field names.
                    if (!String.class.isAssignableFrom(key)) {
                        throw new RuntimeException("can't serialize map with non String key");
                    }
                    
                    // The second type argument supplies the codec MapCodec uses for every decoded
                    // value.
                    Class value = (Class) ((ParameterizedType)type).getActualTypeArguments()[1];
                    c = new MapCodec(registry, f.getType(), value);
                }
                
            } else {
                c = registry.get(clazz);
            }
            
            if (c == null) {
                // try to find in default codec
                c = registry.get(clazz);
            }
            if (c == null) {
                // Thrown while encoding or decoding the first value of such a field, not at
                // construction.
                throw new RuntimeException("can't find driver for class '" + clazz + "'");
            }
            cache.put(f.getName(), c);
        }
        
        return c;
    }
    
}
