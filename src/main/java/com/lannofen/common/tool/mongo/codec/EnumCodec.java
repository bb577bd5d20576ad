/*
 * Stores an enum constant as its name string and decodes by looking that name up in the enum class
 * given at construction.
 */
package com.lannofen.common.tool.mongo.codec;

import org.bson.BsonReader;
import org.bson.BsonWriter;
import org.bson.codecs.Codec;
import org.bson.codecs.DecoderContext;
import org.bson.codecs.EncoderContext;

/**
 * Codec to manage enumerate.
 * 
 */
public class EnumCodec<T extends Enum<T>> implements Codec<T> {

    private Class<T> clazz;

    public EnumCodec(Class<T> clazz) {
        this.clazz = clazz;
    }

    public void encode(BsonWriter out, T o, EncoderContext ctx) {
        out.writeString(o.name());
    }

    public Class<T> getEncoderClass() {
        return clazz;
    }

    public T decode(BsonReader in, DecoderContext ctx) {
        // The lookup is case sensitive, and a string that matches no constant makes Enum.valueOf
        // throw IllegalArgumentException.
        return Enum.valueOf(clazz, in.readString());
    }

}
