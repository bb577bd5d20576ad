/*
 * Converts Java maps with String keys to and from BSON documents, one field per entry. Encoding
 * chooses each value's codec from the registry by that value's runtime class, while decoding uses
 * the single codec of the element class given to the constructor. decodeContent fills a map from
 * fields without reading the document start or end, so a caller that already opened the document
 * can reuse it.
 */
package com.lannofen.common.tool.mongo.codec;

import com.lannofen.common.tool.debug.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.bson.BsonReader;
import org.bson.BsonType;
import org.bson.BsonWriter;
import org.bson.codecs.Codec;
import org.bson.codecs.DecoderContext;
import org.bson.codecs.EncoderContext;
import org.bson.codecs.configuration.CodecRegistry;

/**
 * Codec to manage Map. Key is string. Element can be any object that has a codec associated.
 * 
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
public class MapCodec<T extends Map> implements Codec<T> {
    
    private static final Log log = Log.getLogger(MapCodec.class);
    
    private CodecRegistry registry;
    private Class<T> clazz;
    private Class<?> element;

    public MapCodec(CodecRegistry registry, Class<T> cl, Class<?> e) {
        this.registry = registry;
        // A plain Map is decoded into a HashMap; any other class must be instantiable through a
        // public no-arg constructor.
        if (cl.equals(Map.class)) {
            clazz = (Class<T>) HashMap.class;
        } else {
            clazz = cl;
        }
        element = e;
    }

    public void encode(BsonWriter out, T t, EncoderContext ctx) {
        out.writeStartDocument();
        
        Set<Map.Entry> entrySet = t.entrySet();
        for (Map.Entry e : entrySet) {
            // Keys are cast to String, so a map holding other key types fails here with a
            // ClassCastException.
            out.writeName((String) e.getKey());
            
            Object o = e.getValue();
            if (o == null) {
                out.writeNull();
                continue;
            }
            
            // Looked up per value, so a map holding mixed value types encodes each with its own
            // codec.
            Codec c = registry.get(o.getClass());
            
            c.encode(out, o, ctx);
        }
               
        out.writeEndDocument();
    }

    public Class<T> getEncoderClass() {
        return clazz;
    }

    public T decode(BsonReader in, DecoderContext ctx) {
        in.readStartDocument();
        
        T map = decodeContent(in, ctx);
        
        in.readEndDocument();
        return map;
    }
    
    public T decodeContent(BsonReader in, DecoderContext ctx) {
        Map map;
        try {
            map = clazz.newInstance();
        } catch (Exception e) {
            log.fatal("failed to call no arg constructor on '%s'", clazz.getName());
            throw new RuntimeException(e);
        }

        // Looked up once per decode and used for every non-null value.
        Codec c = registry.get(element);
        
        BsonType type;
        while ((type = in.readBsonType()) != BsonType.END_OF_DOCUMENT) {
            if (type == BsonType.NULL) {
                // readName runs before put and readNull after it, so the name and then the null
                // are consumed in stream order; for example {"a": 1, "b": null} gives a mapped to
                // the decoded 1 and b mapped to null.
                map.put(in.readName(), null);
                in.readNull();
            } else {
                map.put(in.readName(), c.decode(in, ctx));
            }
        }
        
        return (T) map;
    }
}
