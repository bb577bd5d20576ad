/*
 * Tests the reflection-based BSON codec by encoding a Hotel with many kinds of fields into a
 * BsonDocument and decoding it back. It also tests JsonObject reads and writes through dot paths,
 * and UnsafeFieldAccess get and set on declared fields. The codec test builds a registry in
 * layers: built-in value codecs, then the reflection provider, with a caller's MapCodec in front
 * for HashMap.
 */
package com.lannofen.common.tool.mongo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.lannofen.common.tool.mongo.codec.MapCodec;
import com.lannofen.common.tool.system.reflection.FieldAccess;
import com.lannofen.common.tool.system.reflection.UnsafeFieldAccess;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bson.BsonDocument;
import org.bson.BsonDocumentReader;
import org.bson.BsonDocumentWriter;
import org.bson.codecs.BsonValueCodecProvider;
import org.bson.codecs.Codec;
import org.bson.codecs.DecoderContext;
import org.bson.codecs.EncoderContext;
import org.bson.codecs.ValueCodecProvider;
import org.bson.codecs.configuration.CodecRegistries;
import org.bson.codecs.configuration.CodecRegistry;
import org.junit.Test;

public class MongoTest {

	/**
	 * Encoded by constant name, as the "BLUE" check shows.
	 */
	public enum Color { RED, BLUE }

	public static class Nested {
		String label;
	}

	/**
	 * The fields cover primitives, Date, Calendar, an enum, a List, Maps, primitive and object
	 * arrays, a nested class and ObjectWrapper holding objects, a Boolean, a Date and a map.
	 * byFloor has Integer keys.
	 */
	public static class Hotel {
		String name;
		int stars;
		Date opened;
		Calendar updated;
		Color color;
		List<String> tags;
		Map<String, Integer> rooms;
		double[] prices;
		String[] labels;
		Nested nested;
		ObjectWrapper extra;
		ObjectWrapper more;
		Map<Integer, String> byFloor;
		short[] floors;
		boolean[] flags;
		ObjectWrapper open;
		ObjectWrapper built;
		ObjectWrapper services;
	}

	@Test
	public void pojoToAndFromBsonByReflection() {
		// Registries are searched in order, so value types resolve through the built-in codecs
		// first, and any other class, such as Hotel, falls through to ReflectionCodecProvider.
		CodecRegistry base = CodecRegistries.fromRegistries(
				CodecRegistries.fromProviders(new ValueCodecProvider(), new BsonValueCodecProvider()),
				CodecRegistries.fromProviders(new ReflectionCodecProvider()));
		// a caller's registry that serves maps through MapCodec
		CodecRegistry registry = CodecRegistries.fromRegistries(
				CodecRegistries.fromCodecs(new MapCodec<HashMap>(base, HashMap.class, ObjectWrapper.class)), base);
		Hotel hotel = new Hotel();
		hotel.name = "Ritz";
		hotel.stars = 5;
		hotel.opened = new Date(1000000L);
		// Month 11 is December, because GregorianCalendar months start at 0; the round trip is
		// compared by millisecond value only.
		hotel.updated = new GregorianCalendar(2026, 11, 7);
		hotel.color = Color.BLUE;
		hotel.tags = new ArrayList<String>(Arrays.asList("spa", "bar"));
		hotel.rooms = new HashMap<String, Integer>();
		hotel.rooms.put("double", 12);
		// The literal 99 is stored as 99.0; assertArrayEquals with delta 0 then requires exact
		// doubles.
		hotel.prices = new double[] { 120.5, 99 };
		hotel.labels = new String[] { "a", "b" };
		hotel.nested = new Nested();
		hotel.nested.label = "inner";
		Nested wrapped = new Nested();
		wrapped.label = "wrapped";
		hotel.extra = new ObjectWrapper(wrapped);
		// more wraps the same instance as nested, and both must decode to a label of "inner".
		hotel.more = new ObjectWrapper(hotel.nested);
		hotel.byFloor = new HashMap<Integer, String>();
		hotel.byFloor.put(1, "lobby");
		hotel.floors = new short[] { 1, 2 };
		hotel.flags = new boolean[] { true, false };
		// Wrappers around a Boolean, a Date and a HashMap check that values outside plain POJOs
		// survive; the map goes through the MapCodec.
		hotel.open = new ObjectWrapper(Boolean.TRUE);
		hotel.built = new ObjectWrapper(hotel.opened);
		HashMap<String, String> services = new HashMap<String, String>();
		services.put("spa", "open");
		hotel.services = new ObjectWrapper(services);

		// Hotel has no codec of its own, so this codec comes from ReflectionCodecProvider.
		Codec<Hotel> codec = registry.get(Hotel.class);
		BsonDocument document = new BsonDocument();
		codec.encode(new BsonDocumentWriter(document), hotel, EncoderContext.builder().build());
		assertEquals("Ritz", document.getString("name").getValue());
		assertEquals("BLUE", document.getString("color").getValue());
		// byFloor, with Integer keys, is expected to be left out of the document, and it is not
		// checked after decoding.
		assertFalse(document.containsKey("byFloor"));
		Hotel back = codec.decode(new BsonDocumentReader(document), DecoderContext.builder().build());

		assertEquals("Ritz", back.name);
		assertEquals(5, back.stars);
		assertEquals(hotel.opened, back.opened);
		assertEquals(hotel.updated.getTimeInMillis(), back.updated.getTimeInMillis());
		assertEquals(Color.BLUE, back.color);
		assertEquals(hotel.tags, back.tags);
		assertEquals(hotel.rooms, back.rooms);
		assertArrayEquals(hotel.prices, back.prices, 0);
		assertArrayEquals(hotel.labels, back.labels);
		assertEquals("inner", back.nested.label);
		assertEquals("wrapped", ((Nested) back.extra.object()).label);
		assertEquals("inner", ((Nested) back.more.object()).label);
		assertArrayEquals(hotel.floors, back.floors);
		assertEquals(2, back.flags.length);
		assertEquals(true, back.flags[0]);
		assertEquals(Boolean.TRUE, back.open.object());
		assertEquals(hotel.opened, back.built.object());
		// String.valueOf keeps the check independent of the value type after decoding.
		assertEquals("open", String.valueOf(((Map<?, ?>) back.services.object()).get("spa")));
	}

	@Test
	public void jsonDocumentWithDotPaths() {
		// JSON numbers are read as doubles, so stars reads back as "5.0".
		JsonObject json = JsonObject.parseJson("{\"hotel\": {\"name\": \"Ritz\", \"stars\": 5}}");
		assertEquals("Ritz", json.get(String.class, "hotel.name"));
		assertEquals("5.0", json.getAsString("hotel.stars"));
		// A missing intermediate level yields null rather than an exception.
		assertNull(json.get(String.class, "hotel.missing.name"));
		// set creates the missing address level, and the next two lines show the sibling name is
		// kept.
		json.set("hotel.address.city", "Paris");
		assertEquals("Paris", json.getAsString("hotel.address.city"));
		assertEquals("Ritz", json.getAsString("hotel.name"));
		// Serialising and parsing again keeps the added path.
		assertEquals("Paris", JsonObject.parseJson(json.toJson()).getAsString("hotel.address.city"));
		List<JsonObject> list = JsonObject.parseJsonArray("[{\"id\": 1}, {\"id\": 2}]");
		assertEquals(2, list.size());
		// getDoubleAsInteger turns 2.0 into 2 and returns null for an absent key.
		assertEquals(Integer.valueOf(2), list.get(1).getDoubleAsInteger("id"));
		assertNull(list.get(1).getDoubleAsInteger("missing"));
		// With a key argument each element prints the double under that key, here "2.0".
		assertEquals("2.0", JsonObject.parseJsonArray("[{\"id\": 2}]", "id").get(0).toString());
	}

	@Test
	public void fastFieldAccess() throws Exception {
		Hotel hotel = new Hotel();
		// Accessors are built from reflected Fields; a boxed 4 set on the int field is stored, and
		// getType reports the primitive int.class.
		FieldAccess stars = UnsafeFieldAccess.getAccess(Hotel.class.getDeclaredField("stars"));
		FieldAccess name = UnsafeFieldAccess.getAccess(Hotel.class.getDeclaredField("name"));
		stars.set(hotel, 4);
		name.set(hotel, "Plaza");
		assertEquals(4, hotel.stars);
		assertEquals("Plaza", name.get(hotel));
		assertEquals(int.class, stars.getType());
		assertEquals("stars", stars.getName());
	}
}
