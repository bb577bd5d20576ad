/*
 * Tests picture and geometry helpers. ThumbnailProducer scales images read from a path or from a
 * LocalHttpServer URL, and ImageCompozer assembles a map from served tiles with a marker and a
 * logo. VelocityXmlMergeTool merges XML into templates and fetches a static map. GeoCode, Polygon
 * and RoomMatcher are checked by worked numbers. Images are checked by reading sizes and pixels
 * back with ImageIO. Remote endpoints are redirected to the local server through system
 * properties, which are cleared in finally blocks.
 */
package com.lannofen.common.tool.picture;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lannofen.common.tool.LocalHttpServer;
import com.lannofen.common.tool.Pair;
import com.lannofen.common.tool.math.GeoCode;
import com.lannofen.common.tool.math.Polygon;
import com.lannofen.common.tool.room.Room;
import com.lannofen.common.tool.room.RoomMatcher;
import com.lannofen.common.tool.template.ImageCompozer;
import com.lannofen.common.tool.template.VelocityXmlMergeTool;
import com.lannofen.common.tool.thumbnail.ThumbnailManager;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PictureTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Builds a solid-colour RGB image and returns it PNG-encoded in memory, for files and server
	 * bodies.
	 */
	private static byte[] png(int width, int height, Color color) throws Exception {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = image.createGraphics();
		graphics.setColor(color);
		graphics.fillRect(0, 0, width, height);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static BufferedImage read(File file) throws Exception {
		return ImageIO.read(file);
	}

	@Test
	public void jpegThumbnailsFromUrlOrPath() throws Exception {
		File source = folder.newFile("source.png");
		Files.write(source.toPath(), png(400, 200, Color.RED));
		File byPath = new File(folder.getRoot(), "byPath.jpg");
		// A 400x200 source fitted into a 100x100 box keeps its ratio: the scale is 0.25, giving
		// 100x50; 0 is the success code.
		assertEquals(0, new ThumbnailProducer(100, 100).convertForThumbnailByUrlOrPathV2(source.getPath(), byPath.getPath(), 80, true, false));
		assertEquals(100, read(byPath).getWidth());
		assertEquals(50, read(byPath).getHeight());
		BufferedImage noise = new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB);
		// Noise is used because a solid colour compresses to nearly the same size at any quality;
		// the fixed seed 7 repeats the same image each run.
		java.util.Random random = new java.util.Random(7);
		for (int x = 0; x < 400; x++) {
			for (int y = 0; y < 200; y++) {
				noise.setRGB(x, y, random.nextInt(0xFFFFFF));
			}
		}
		File noisy = folder.newFile("noise.png");
		ImageIO.write(noise, "png", noisy);
		File low = new File(folder.getRoot(), "low.jpg");
		File high = new File(folder.getRoot(), "high.jpg");
		new ThumbnailProducer(100, 100).convertForThumbnailByUrlOrPathV2(noisy.getPath(), low.getPath(), 10, true, false);
		new ThumbnailProducer(100, 100).convertForThumbnailByUrlOrPathV2(noisy.getPath(), high.getPath(), 100, true, false);
		// Quality 10 must give a smaller JPEG than quality 100 from the same source.
		assertTrue("the quality is applied", low.length() < high.length());
		try (LocalHttpServer server = new LocalHttpServer()) {
			String url = server.put("/photo.png", png(400, 200, Color.BLUE));
			File byUrl = new File(folder.getRoot(), "byUrl.jpg");
			assertEquals(0, new ThumbnailProducer(100, 100).convertForThumbnailByUrlOrPathV2(url, byUrl.getPath(), 80, true, true));
			assertEquals(100, read(byUrl).getWidth());
			assertEquals(1, new ThumbnailProducer(100, 100).convertForThumbnailByUrlOrPathV2(url, byUrl.getPath(), 80, false, true));
			File generated = new File(folder.getRoot(), "generated.jpg");
			assertEquals(0, ThumbnailProducer.generateThumbnail(url, generated.getPath(), 50, 50));
			// A 50x50 box on a 400x200 source gives 50x25.
			assertEquals(25, read(generated).getHeight());
		}
		assertFalse(ThumbnailManager.isBlackImage(byPath.getPath(), 120, 120));
	}

	@Test
	public void mapPictureFromTilesWithMarkerAndLogo() throws Exception {
		try (LocalHttpServer server = new LocalHttpServer()) {
			// "*" serves a green 256x256 tile for any unregistered path. The 404 tile, the
			// neighbour of the centre tile 12/2074/1409, checks that one missing tile does not
			// stop the map.
			server.put("*", png(256, 256, Color.GREEN));
			server.put("/marker.png", png(20, 34, Color.RED));
			server.statuses.put("/tiles/12/2075/1409.png", 404);
			System.setProperty("lannofen.tiles.url", server.url("/tiles/"));
			System.setProperty("lannofen.marker.url", server.url("/marker.png"));
			try {
				// The same point as getTilePath below, with the arguments in the opposite order;
				// the image is 768 pixels wide.
				ImageCompozer map = new ImageCompozer(2.35, 48.85, 12, 768);
				File logo = folder.newFile("logo.png");
				Files.write(logo.toPath(), png(30, 10, Color.WHITE));
				map.addLogo(logo.getPath(), 30, 10);
				BufferedImage image = map.getImage();
				assertEquals(768, image.getWidth());
				assertEquals(Color.GREEN.getRGB(), image.getRGB(5, 300));
				// The 30x10 logo sits in the bottom-right corner, so pixel (763, 763) lies inside
				// it.
				assertEquals("logo at the bottom right", Color.WHITE.getRGB(), image.getRGB(763, 763));
				boolean marker = false;
				// Scans for any red marker pixel and stops at the first one found.
				for (int x = 0; x < 768 && !marker; x++) {
					for (int y = 0; y < 768 && !marker; y++) {
						marker = image.getRGB(x, y) == Color.RED.getRGB();
					}
				}
				assertTrue(marker);
			} finally {
				System.clearProperty("lannofen.tiles.url");
				System.clearProperty("lannofen.marker.url");
			}
		}
		// 48 + 51/60 + 30/3600 = 48.858333; west gives a negative value, so 2°30' becomes -2.5.
		assertEquals(48.858333, ImageCompozer.DMSToDecimal("N", 48, 51, 30), 1e-6);
		// x = (2.35 + 180) / 360 × 4096 ≈ 2074.7, so 2074; the Mercator y for 48.85 at zoom 12 is
		// ≈ 1409.3, so 1409.
		assertArrayEquals(new Integer[] { 12, 2074, 1409 }, ImageCompozer.getTilePath(48.85, 2.35, 12));
		assertEquals(-2.5, ImageCompozer.DMSToDecimal("W", 2, 30, 0), 1e-9);
		// 0.8583 × 60 = 51.498 gives 51', and 0.498 × 60 = 29.88 gives 29", so the parts are cut,
		// not rounded.
		assertEquals("48\u00b051'29\"", ImageCompozer.decimalToDMS(48.8583));
		// 48 + 51/60 + 29/3600 = 48.858055.
		assertEquals(48.858055, ImageCompozer.DMSToDecimal("N48\u00b051'29\""), 1e-6);
	}

	@Test
	public void velocityMergeAndStaticMaps() throws Exception {
		String template = "<p>$booking.hotel.name.text - ${booking.hotel.stars.text} stars</p>";
		String xml = "<booking xmlns=\"urn:b\"><hotel><name>Ritz</name><stars>5</stars></hotel></booking>";
		// The root element names the template variable; the xmlns on the first document does not
		// change the path.
		assertEquals("<p>Ritz - 5 stars</p>", new VelocityXmlMergeTool(template, Arrays.asList(xml)).getMerged());
		assertEquals("<p>Ritz - 5 stars</p>", VelocityXmlMergeTool.merge("<p>$booking.hotel.name.text - ${booking.hotel.stars.text} stars</p>",
				Arrays.asList("<booking><hotel><name>Ritz</name><stars>5</stars></hotel></booking>")));
		Locale locale = Locale.getDefault();
		// France uses a decimal comma, yet the URL must show 48.850000, so the formatting does not
		// follow the default locale.
		Locale.setDefault(Locale.FRANCE);
		try {
			String url = VelocityXmlMergeTool.generateGoogleMapUrl("48.85", "2.35", 12, 300, 200);
			assertTrue(url, url.endsWith("&size=300x200&zoom=12&markers=48.850000,2.350000"));
		} finally {
			Locale.setDefault(locale);
		}
		try (LocalHttpServer server = new LocalHttpServer()) {
			server.put("/staticmap", png(300, 200, Color.GREEN));
			server.put("/marker.png", png(10, 10, Color.RED));
			System.setProperty("de.wuertz.map.url", server.url("/staticmap"));
			System.setProperty("lannofen.marker.url", server.url("/marker.png"));
			try {
				String path = new VelocityXmlMergeTool().generateGoogleMap("48.85", "2.35", 12, 300, 200);
				assertEquals(300, read(new File(path)).getWidth());
				// The exact query sent to the static-map endpoint.
				assertEquals("center=48.850000,2.350000&zoom=12&size=300x200&scale=1&format=png32&maptype=roadmap&sensor=false", server.queries.get("/staticmap"));
			} finally {
				System.clearProperty("de.wuertz.map.url");
				System.clearProperty("lannofen.marker.url");
			}
		}
	}

	@Test
	public void geoMaths() {
		// Paris to London is about 343.5 km, so the distance is in kilometres; below it is
		// multiplied by 1000 to compare with metres.
		assertEquals(343.5, GeoCode.getDistanceBetween(48.8566, 2.3522, 51.5074, -0.1278, false, null), 1.0);
		// The square is closed by repeating its first point; the outline checked further down
		// leaves that point out.
		Vector<GeoCode> square = new Vector<GeoCode>(Arrays.asList(GeoCode.getGeoCode(0, 0), GeoCode.getGeoCode(0, 10),
				GeoCode.getGeoCode(10, 10), GeoCode.getGeoCode(10, 0), GeoCode.getGeoCode(0, 0)));
		assertTrue(GeoCode.isInsidePolygon2(square, 5d, 5d));
		assertFalse(GeoCode.isInsidePolygon2(square, 15d, 5d));
		assertTrue(GeoCode.isInsidePolygon(square, GeoCode.getGeoCode(5, 5).getX(), GeoCode.getGeoCode(5, 5).getY()));
		Vector<GeoCode> open = new Vector<GeoCode>(Arrays.asList(GeoCode.getGeoCode(10, 10), GeoCode.getGeoCode(10, 0),
				GeoCode.getGeoCode(0, 0), GeoCode.getGeoCode(0, 10)));
		assertTrue("an open outline closes by itself", GeoCode.isInsidePolygon(open, GeoCode.getGeoCode(5, 5).getX(), GeoCode.getGeoCode(5, 5).getY()));
		Pair<GeoCode, GeoCode> bound = GeoCode.getBound(square);
		// The bound's value is the upper corner, with a latitude of 10.
		assertEquals(10, bound.getValue().getLatitude(), 0);
		GeoCode paris = new GeoCode(48.8583, 2.2945);
		assertEquals(48, paris.getLatitudeDegree());
		assertEquals(51, paris.getLatitudeMinute());
		assertEquals("N", paris.getLatitudeOrientation());
		assertEquals(48.8583, GeoCode.latFromDMS(48, 51, 29, "N"), 0.001);
		// A 1-degree second coordinate at 0 gives X = 6,378,137 × π/180 ≈ 111,319 m.
		assertEquals(GeoCode.getGeoCode(0, 1).getX(), 6378137 * Math.toRadians(1), 1);
		assertTrue(paris.getJson().contains("48.8583"));
	}

	@Test
	public void polygonsGeographicAndPlanar() {
		Polygon planar = Polygon.buildRectangle(0, 0, 7, 5, false);
		// The first vertex is (2.5, -3.5), half of 5 and minus half of 7; rounding to 1e-9 absorbs
		// floating error in the key.
		assertEquals(Arrays.asList(2.5, -3.5), Arrays.asList(Math.round(planar.getPoint(0).getKey() * 1e9) / 1e9, planar.getPoint(0).getValue()));
		Pair<Double, Double> centroid = Polygon.calculateCentroid(planar.getPoints(), false);
		assertEquals(0, centroid.getKey(), 1e-9);
		assertEquals(0, centroid.getValue(), 1e-9);
		Polygon geo = Polygon.buildSquare(48.85, 2.35, 1000, true);
		assertEquals(4, geo.getPoints().size());
		// The first vertex must lie 1000 m from the centre, within 2 m.
		assertEquals(1000, GeoCode.getDistanceBetween(48.85, 2.35, geo.getPoint(0).getKey(), geo.getPoint(0).getValue(), false, null) * 1000, 2);
		Pair<Double, Double> geoCentroid = Polygon.calculateCentroid(geo.getPoints(), true);
		assertEquals(48.85, geoCentroid.getKey(), 1e-6);
		assertEquals(2.35, geoCentroid.getValue(), 1e-6);
		Polygon heptagon = Polygon.buildRegularPolygon(0, 0, 7, 0, 10, false);
		Pair<Double, Double> last = heptagon.getPoint(6);
		// The closing side from the last vertex back to the first must be as long as the first
		// side.
		assertEquals("the last side is as long as the others", Math.hypot(heptagon.getPoint(1).getKey() - heptagon.getPoint(0).getKey(),
				heptagon.getPoint(1).getValue() - heptagon.getPoint(0).getValue()),
				Math.hypot(heptagon.getPoint(0).getKey() - last.getKey(), heptagon.getPoint(0).getValue() - last.getValue()), 1e-9);
		Pair<Double, Double> east = Polygon.move(new Pair<Double, Double>(0d, 0d), 90, 3, false);
		// A bearing of 90 moves 3 units along the second coordinate.
		assertEquals(3, east.getValue(), 1e-9);
	}

	@Test
	public void pairRequestedRoomsWithOfferedRooms() {
		List<Room> asked = Arrays.asList(new Room("a1", "double", 2, 0, 0), new Room("a2", "suite", 2, 1, 0), new Room("a3", "single", 1, 0, 0));
		List<Room> offered = Arrays.asList(new Room("o1", "twin", 2, 1, 0), new Room("o2", "double", 2, 0, 0));
		// a1 pairs with the equal double o2, and a2 (2, 1, 0) with the twin o1, which has the same
		// numbers. a3 finds nothing left and maps to null.
		Map<String, String> matches = RoomMatcher.matchesRooms(asked, offered);
		assertEquals("o2", matches.get("a1"));
		assertEquals("o1", matches.get("a2"));
		assertTrue(matches.containsKey("a3") && matches.get("a3") == null);
		assertEquals("the caller's room keeps its type", "single", asked.get(2).getType());
		// The key joins the type and the three numbers with underscores.
		assertEquals("double_2_0_0", RoomMatcher.getRoomKey(asked.get(0)));
	}
}
