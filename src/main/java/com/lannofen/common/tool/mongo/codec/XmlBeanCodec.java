/*
 * Stores XMLBeans objects as their XML text in a BSON string and parses that text back on decode.
 * The constructor reads the generated class's public static "type" field to get the SchemaType
 * used for parsing. The nested Enum codec handles string enumerations, writing their string form
 * and resolving it back through the class's static forString method, found once at construction.
 */
package com.lannofen.common.tool.mongo.codec;

import com.lannofen.common.tool.xmlbeans.XmlFormatter;
import com.lannofen.common.tool.xmlbeans.XmlParseException;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.StringEnumAbstractBase;
import org.apache.xmlbeans.XmlObject;
import org.bson.BsonReader;
import org.bson.BsonWriter;
import org.bson.codecs.Codec;
import org.bson.codecs.DecoderContext;
import org.bson.codecs.EncoderContext;

/**
 * Codec to manage xml bean. xml bean are transfered as string.
 * 
 */
public class XmlBeanCodec<T extends XmlObject> implements Codec<T> {
    
    private Class<T> clazz;
    private SchemaType type;

    public XmlBeanCodec(Class<T> clazz) {
        this.clazz = clazz;
        
        try {
            Field f = clazz.getField("type");
            // Passing null to Field.get reads a static field; a missing or unreadable field makes
            // the constructor throw.
            type = (SchemaType)f.get(null);
        } catch (Exception e) {
            throw new RuntimeException("failed to retreive schemaType", e);
        }
    }

    public void encode(BsonWriter out, T o, EncoderContext ctx) {
        out.writeString(o.xmlText());
    }

    public Class<T> getEncoderClass() {
        return clazz;
    }

    public T decode(BsonReader in, DecoderContext ctx) {
        try {
            // Parse failures are wrapped in an unchecked exception because Codec.decode declares
            // no checked ones.
            return XmlFormatter.parseXmlWithException(in.readString(), clazz, type);
        } catch (XmlParseException e) {
            throw new RuntimeException(e);
        }
    }
    
    public static class Enum<T extends StringEnumAbstractBase> implements Codec<T> {
        private Class<T> clazz;
        private Method m;

        public Enum(Class<T> clazz) {
            this.clazz = clazz;
            try {
                // getMethod finds only public methods, so forString must be public and take one
                // String.
                m = clazz.getMethod("forString", String.class);
            } catch (Exception e) {
                throw new RuntimeException("failed to get forString method", e);
            }
        }

        public void encode(BsonWriter out, T o, EncoderContext ctx) {
            out.writeString(o.toString());
        }

        public Class<T> getEncoderClass() {
            return clazz;
        }

        @SuppressWarnings("unchecked")
        public T decode(BsonReader in, DecoderContext ctx) {
            try {
                // Invoked with a null target because forString is static; any failure, including
                // one thrown inside forString, is wrapped.
                return (T) m.invoke(null, in.readString());
            } catch (Exception e) {
                throw new RuntimeException("failed to call forString", e);
            }
        }

    }
    
}
