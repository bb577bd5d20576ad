/*
 * Stores a Calendar as a BSON date-time holding its milliseconds since the epoch, and on decode
 * passes those milliseconds to ReflectionCodecOption.getCalendar to build the returned Calendar.
 */
package com.lannofen.common.tool.mongo.codec;

import com.lannofen.common.tool.mongo.ReflectionCodecOption;

import java.util.Calendar;

import org.bson.BsonReader;
import org.bson.BsonWriter;
import org.bson.codecs.Codec;
import org.bson.codecs.DecoderContext;
import org.bson.codecs.EncoderContext;

public class CalendarCodec implements Codec<Calendar> {

    public void encode(BsonWriter out, Calendar date, EncoderContext ctx) {
        out.writeDateTime(date.getTimeInMillis());
    }

    public Class<Calendar> getEncoderClass() {
        return Calendar.class;
    }

    public Calendar decode(BsonReader in, DecoderContext ctx) {
        // The current value must be a BSON DATE_TIME for this read to succeed.
        long datetime = in.readDateTime();
        return ReflectionCodecOption.getCalendar(datetime);
    }

}
