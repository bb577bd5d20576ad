/*
 * Converts Java collections to and from BSON arrays, using one registry codec, found from the
 * element type given at construction, for every non-null element and BSON null for null ones. For
 * the interfaces Set, List and Collection it picks a concrete class, HashSet or ArrayList, which
 * getEncoderClass reports and decode instantiates.
 */
package com.lannofen.common.tool.mongo.codec;

import com.lannofen.common.tool.debug.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bson.BsonReader;
import org.bson.BsonType;
import org.bson.BsonWriter;
import org.bson.codecs.Codec;
import org.bson.codecs.DecoderContext;
import org.bson.codecs.EncoderContext;
import org.bson.codecs.configuration.CodecRegistry;

/**
 * Codec to manage collection.
 */
public class ListCodec<T extends Collection> implements Codec<T> {
    
    private static final Log log = Log.getLogger(ListCodec.class);
    
    @SuppressWarnings("rawtypes")
    private Codec codec;
    private Class<T> clazz;
    
    @SuppressWarnings("unchecked")
    public ListCodec(CodecRegistry registry, Class<T> cl, Class<?> e) {
        // Chosen from the declared element class, so elements of a subclass are still encoded with
        // this codec.
        codec = registry.get(e);
        // Interfaces cannot be instantiated, so decode needs a concrete class; for example a Set
        // field decodes into a HashSet, while any other class passed in must have a public no-arg
        // constructor.
        if (cl.equals(Set.class)) {
            clazz = (Class<T>) HashSet.class;
        } else if (cl.equals(List.class) || cl.equals(Collection.class)) {
            clazz = (Class<T>) ArrayList.class;
        } else {
            clazz = cl;
        }
    }

    @SuppressWarnings("unchecked")
    public void encode(BsonWriter out, T t, EncoderContext ctx) {
        
        out.writeStartArray();
        // Elements are written in the collection's iteration order, which for a HashSet is not
        // insertion order.
        for (Object o : t) {
            if (o == null) {
                out.writeNull();
                continue;
            }
            codec.encode(out, o, ctx);
        }
        out.writeEndArray();
    }

    public Class<T> getEncoderClass() {
        return clazz;
    }

    public T decode(BsonReader in, DecoderContext ctx) {
        
        in.readStartArray();
        T col;
        try {
            // A class without a usable no-arg constructor is logged and the error rethrown
            // unchecked, aborting the decode.
            col = clazz.newInstance();
        } catch (Exception e) {
            log.fatal("failed to call no arg constructor on '%s'", clazz.getName());
            throw new RuntimeException(e);
        }
        BsonType type;
        // Each element type is read first so nulls can be consumed without calling the element
        // codec.
        while ((type = in.readBsonType()) != BsonType.END_OF_DOCUMENT) {
            if (type == BsonType.NULL) {
                in.readNull();
                col.add(null);
            } else {
                col.add(codec.decode(in, ctx));
            }
        }
        
        in.readEndArray();
        
        return col;
    }
    
}
