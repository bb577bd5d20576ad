/*
 * Stores a Date as a BSON date-time of its milliseconds since the epoch and builds a new Date from
 * that same count on decode, so a round trip keeps millisecond precision.
 */
package com.lannofen.common.tool.mongo.codec;

import java.util.Date;

import org.bson.BsonReader;
import org.bson.BsonWriter;
import org.bson.codecs.Codec;
import org.bson.codecs.DecoderContext;
import org.bson.codecs.EncoderContext;

public class DateCodec implements Codec<Date> {

    public void encode(BsonWriter out, Date date, EncoderContext ctx) {
        out.writeDateTime(date.getTime());
    }

    public Class<Date> getEncoderClass() {
        return Date.class;
    }

    public Date decode(BsonReader in, DecoderContext ctx) {
        return new Date(in.readDateTime());
    }

}
