/*
 * Encodes and decodes ObjectWrapper, a holder for a value whose type is not fixed statically.
 * Objects served by a ReflectionCodec become documents whose first field "@class" names their
 * class, followed by their own fields; anything else goes straight through its registry codec.
 * Decoding dispatches on the current BSON type: a document starting with "@class" is rebuilt
 * through that class's ReflectionCodec, other documents become a Document of wrapped values,
 * arrays a List of wrapped values, and scalars their matching Java value.
 */
package com.lannofen.common.tool.mongo.codec;

import com.lannofen.common.tool.mongo.ObjectWrapper;

import java.util.Date;
import java.util.List;

import org.bson.BsonReader;
import org.bson.BsonReaderMark;
import org.bson.BsonType;
import org.bson.BsonWriter;
import org.bson.Document;
import org.bson.codecs.Codec;
import org.bson.codecs.DecoderContext;
import org.bson.codecs.EncoderContext;
import org.bson.codecs.configuration.CodecRegistry;

/**
 * Always use for codec inside object.
 * 
 */
public class ObjectWrapperCodec implements Codec<ObjectWrapper> {
    
    private CodecRegistry registry;

    private MapCodec<Document> map;

    /**
     * Decodes BSON arrays into an ArrayList whose elements are again decoded as ObjectWrapper.
     */
    private ListCodec<List> list;
    
    public ObjectWrapperCodec(CodecRegistry registry) {
        this.registry = registry;
        this.map = new MapCodec<>(registry, Document.class, ObjectWrapper.class);
        this.list = new ListCodec<List>(registry, List.class, ObjectWrapper.class);
    }

    @SuppressWarnings({"unchecked" })
    @Override
    public void encode(BsonWriter out, ObjectWrapper o, EncoderContext ctx) {
        
        // An empty wrapper is written as BSON null.
        if (o.object() == null) {
            out.writeNull();
            return;
        }
        Class clazz = o.object().getClass();
        Codec codec = registry.get(clazz);
        
        if (codec instanceof ReflectionCodec) {
            out.writeStartDocument();
            // The class name has to be the first field, because decode only checks the first name
            // it reads.
            out.writeName("@class");
            out.writeString(clazz.getName());
            ((ReflectionCodec) codec).encodeContent(out, o.object(), ctx);
            out.writeEndDocument();
            
        } else {
            codec.encode(out, o.object(), ctx);
        }
    }

    @Override
    public Class<ObjectWrapper> getEncoderClass() {
        return ObjectWrapper.class;
    }

    @SuppressWarnings({"unchecked" })
    @Override
    public ObjectWrapper decode(BsonReader r, DecoderContext ctx) {
        
        // getCurrentBsonType does not advance the reader, so the caller must already have called
        // readBsonType, as the document and array loops do.
        BsonType type = r.getCurrentBsonType();
        switch (type) {
            case DOCUMENT: 
                r.readStartDocument();
                // The mark lets the reader step back before the first name when it is not
                // "@class", so the map decoder sees every field.
                BsonReaderMark mark = r.getMark();
                String n = r.readName();
                ObjectWrapper o;
                if ("@class".equals(n)) {
                    String className = r.readString();
                    try {
                        // Class.forName or the cast to ReflectionCodec can fail; either error is
                        // rethrown with the class name attached.
                        ReflectionCodec c = (ReflectionCodec) registry.get(Class.forName(className));
                        o = new ObjectWrapper(c.decodeContent(r, ctx));
                    } catch (Exception e) {
                        throw new RuntimeException("failed to get class '" + className + "'", e);
                    }
                } else {
                    mark.reset();
                    o = new ObjectWrapper(map.decodeContent(r, ctx));
                }
                r.readEndDocument();
                return o;
            case ARRAY:
                return new ObjectWrapper(list.decode(r, ctx));
            case STRING:
                return new ObjectWrapper(r.readString());
            case INT32:
                return new ObjectWrapper(r.readInt32());
            case INT64:
                return new ObjectWrapper(r.readInt64());
            case DOUBLE:
                return new ObjectWrapper(r.readDouble());
            case REGULAR_EXPRESSION:
                return new ObjectWrapper(r.readRegularExpression());
            case BOOLEAN:
                return new ObjectWrapper(r.readBoolean());
            case DATE_TIME:
                return new ObjectWrapper(new Date(r.readDateTime()));
            case OBJECT_ID:
                return new ObjectWrapper(r.readObjectId());
            default:
                throw new RuntimeException("unsupported type " + type);
        }
    }

}
