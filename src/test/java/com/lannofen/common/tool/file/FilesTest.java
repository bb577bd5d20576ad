/*
 * Exercises the file, stream and text utilities: reading and writing files, include substitution,
 * a push-back reader, gzip and zip handling, a preconfigured Gson, OgoneUtil signatures, SSO
 * parameter extraction, exception strings and oversize-text spilling. Most files go under a
 * temporary folder, but one test writes bare names into the working directory and deletes them in
 * a finally block. Remote cases fetch from a LocalHttpServer, whose per-path statuses map sets the
 * reply code. Many assertions pin exact output such as trailing newlines, so they record each
 * helper's formatting.
 */
package com.lannofen.common.tool.file;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.lannofen.common.tool.LocalHttpServer;
import com.lannofen.common.tool.date.DateConvertor;
import com.lannofen.common.tool.exception.ExceptionManager;
import com.lannofen.common.tool.gzip.Compressor;
import com.lannofen.common.tool.gzip.GzipUtil;
import com.lannofen.common.tool.mysql.SafeTextSubstitute;
import com.lannofen.common.tool.ogone.OgoneUtil;
import com.lannofen.common.tool.serializer.gson.ExcludeGson;
import com.lannofen.common.tool.serializer.gson.GsonBuilder;
import com.lannofen.common.tool.sso.SsoParameter;
import com.lannofen.common.tool.xmlbeans.XmlFile;
import com.lannofen.common.tool.stream.InputStreamManager;
import com.lannofen.common.tool.zip.ZipManager;
import com.lannofen.common.tool.zip.ZipUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PushbackInputStream;
import java.io.SequenceInputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.web.MockHttpServletRequest;

public class FilesTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Resolves a name inside this test's temporary folder.
	 */
	private String path(String name) {
		return new File(folder.getRoot(), name).getPath();
	}

	@Test
	public void readAndWriteFiles() throws Exception {
		String text = path("text.txt");
		FileWriter.writeInFile(text, "line1\nline2");
		FileWriter.appendInFile(text, "\nline3");
		// The writes add no final newline, yet one is expected, so readFile ends each line it
		// reads with "\n".
		assertEquals("line1\nline2\nline3\n", FileReader.readFile(text));
		// trim lets this variant differ from readFile in line endings without failing.
		assertEquals("line1\nline2\nline3", FileReader.readFile3(text, "UTF-8", false).trim());
		String csv = path("rows.csv");
		FileWriter.writeInFile(csv, "id;name;city\n1;Ana;Paris\n2;Bob\n3");
		// The first line supplies the keys, so three data rows follow the header.
		List<Map<String, String>> rows = FileReader.readCVSFile(csv, ";");
		assertEquals(3, rows.size());
		assertEquals("Bob", rows.get(1).get("name"));
		assertEquals("3", rows.get(2).get("id"));
		// The row "3" has only an id, so later columns are absent and read as null.
		assertNull(rows.get(2).get("city"));
		Files.write(new File(text).toPath(), "caf\u00e9\n".getBytes(StandardCharsets.UTF_8));
		// The accented character written as UTF-8 bytes must come back unchanged.
		assertEquals("caf\u00e9\n", FileReader.readFile(text));
		String xml = path("hotel.xml");
		FileWriter.writeInFile(xml, "<hotel><name>Ritz</name></hotel>");
		org.apache.xmlbeans.XmlObject hotel = FileReader.loadXmlFile(xml, org.apache.xmlbeans.XmlObject.class, org.apache.xmlbeans.XmlObject.type);
		assertTrue(hotel.xmlText(), hotel.xmlText().contains("<name>Ritz</name>"));
		// The directory is given with a trailing separator and does not exist yet; the name
		// becomes prefix, "-", the current date as yyyy-MM-dd, then the extension.
		FileUtils.saveXmlObjectInBackupFile(hotel, path("backup") + "/", "booking", ".xml", true);
		assertTrue(new File(path("backup"), "booking-" + DateConvertor.convertToString("yyyy-MM-dd", new Date()) + ".xml").exists());
		File temp = FileWriter.writeTempFile("temp content", "prefix", ".txt", "UTF-8");
		assertEquals("temp content", new String(Files.readAllBytes(temp.toPath()), StandardCharsets.UTF_8));
		// The extension includes its dot.
		assertEquals(".txt", FileUtils.getFileExtension("a/b.txt"));
		assertEquals("b.txt", FileUtils.basename("a/b.txt"));
		// Both levels of x/y are created by one call.
		assertTrue(FileUtils.writeDir(path("x/y")) && FileUtils.directoryExistByPath(path("x/y")));
		try (LocalHttpServer server = new LocalHttpServer()) {
			String url = server.put("/page.txt", "remote text".getBytes(StandardCharsets.UTF_8));
			// startsWith tolerates a line ending appended after the fetched text.
			assertTrue(FileReader.readFileFromUrl(url).startsWith("remote text"));
			File downloaded = FileUtils.getFile(url, path("downloaded.txt"));
			assertEquals("remote text", new String(Files.readAllBytes(downloaded.toPath()), StandardCharsets.UTF_8));
			assertTrue(FileUtils.fileExistsByUrl(url));
			// The status is registered before the body is served, so the page answers 404 despite
			// having content.
			server.statuses.put("/gone.txt", 404);
			assertFalse(FileUtils.fileExistsByUrl(server.put("/gone.txt", "Not found".getBytes(StandardCharsets.UTF_8))));
		}
	}

	@Test
	public void bareFileNamesInTheWorkingDirectory() throws Exception {
		// Bare names resolve against the working directory, and the finally block deletes each
		// one, even after a failed assertion.
		String[] names = { "lannofen-write.txt", "lannofen-bytes.txt", "lannofen-dir", "lannofen-got.txt", "lannofen-bean.xml" };
		try (LocalHttpServer server = new LocalHttpServer()) {
			FileWriter.writeInFile(names[0], "a");
			FileWriter.appendInFile(names[0], "b");
			assertEquals("ab\n", FileReader.readFile(names[0]));
			FileWriter.writeFile(names[1], new byte[] { 1 });
			assertTrue(FileUtils.writeDir(names[2]));
			// server.put returns the URL, and the downloaded file must hold exactly the one served
			// byte.
			assertEquals(1, FileUtils.getFile(server.put("/got.txt", new byte[] { 2 }), names[3]).length());
			// A bare name has no parent directory, and saving must still work; the accented text
			// must survive the round trip.
			XmlFile.saveToFile(org.apache.xmlbeans.XmlObject.Factory.parse("<hotel>Caf\u00e9</hotel>"), names[4]);
			assertTrue(XmlFile.getXmlObject(names[4]).xmlText().contains("Caf\u00e9"));
		} finally {
			for (String name : names) {
				new File(name).delete();
			}
		}
	}

	@Test
	public void cachedIncludeFileWithSubstitution() throws Exception {
		String include = path("include.html");
		FileWriter.writeInFile(include, "Hello #|name|#");
		HashMap<String, String> ana = new HashMap<String, String>();
		ana.put("name", "Ana");
		HashMap<String, String> bob = new HashMap<String, String>();
		bob.put("name", "Bob");
		assertEquals("Hello Ana\n", FileUtils.flushFileContentAfterParametersProcessing(include, ana, "fr"));
		// The second call uses the same file with another map and must yield the other name, so
		// any cached content keeps the #|name|# placeholder instead of the first result.
		assertEquals("Hello Bob\n", FileUtils.flushFileContentAfterParametersProcessing(include, bob, "fr"));
	}

	@Test
	public void readerWithPushBack() throws Exception {
		ReaderUndo reader = new ReaderUndo(new StringReader("bc"));
		// undo pushes 'a' back before the unread "bc", so the next read returns it first.
		reader.undo('a');
		char[] buffer = new char[3];
		// One read fills all 3 chars, taking the pushed-back char and the underlying text
		// together.
		assertEquals(3, reader.read(buffer, 0, 3));
		assertEquals("abc", new String(buffer));
		assertEquals(-1, reader.read());
	}

	@Test
	public void gzipAndStreams() throws Exception {
		ArrayList<String> list = new ArrayList<String>(Arrays.asList("a", "b"));
		byte[] compressed = Compressor.compress(list);
		assertEquals(list, Compressor.decompress(compressed));
		// BufferedInputStream supports mark, so the header bytes can be inspected and then given
		// back unread.
		assertTrue(GzipUtil.isGzipped(new BufferedInputStream(new ByteArrayInputStream(compressed))));
		// The plain serialized form of the same list lacks the gzip header.
		assertFalse(GzipUtil.isGzipped(new BufferedInputStream(new ByteArrayInputStream(Compressor.serialize(list)))));
		try {
			GzipUtil.isGzipped(new PushbackInputStream(new ByteArrayInputStream(compressed)));
			throw new AssertionError("a stream without mark support cannot be given back unread");
		} catch (IllegalArgumentException expected) {
		}
		ByteArrayOutputStream gzip = new ByteArrayOutputStream();
		try (GZIPOutputStream out = new GZIPOutputStream(gzip)) {
			out.write("caf\u00e9".getBytes(StandardCharsets.ISO_8859_1));
		}
		// With the third argument true, the gzipped bytes are decompressed and then decoded with
		// the given charset.
		assertEquals("caf\u00e9", InputStreamManager.readInputStream(new ByteArrayInputStream(gzip.toByteArray()), "ISO-8859-1", true).trim());
		ByteArrayOutputStream copy = new ByteArrayOutputStream();
		InputStreamManager.copyInputStream(new ByteArrayInputStream(new byte[] { 1, 2 }), copy);
		assertArrayEquals(new byte[] { 1, 2 }, copy.toByteArray());
	}

	@Test
	public void zipArchives() throws Exception {
		ZipManager zip = new ZipManager();
		zip.createNewZip();
		zip.addData("hello", "hello.txt");
		// Bytes such as 0xFF and 0 would change under any text conversion, so they must be stored
		// raw.
		byte[] binary = new byte[] { (byte) 0xFF, 0, (byte) 0x80, 0x7F };
		zip.addData(new ByteArrayInputStream(binary), "data.bin");
		// A SequenceInputStream can return fewer bytes per read than remain, so addData must keep
		// reading until the end to store all three bytes.
		zip.addData(new SequenceInputStream(new ByteArrayInputStream(new byte[] { 1 }), new ByteArrayInputStream(new byte[] { 2, 3 })), "parts.bin");
		String archive = path("archive.zip");
		assertTrue(zip.saveZip(archive));
		ZipManager loaded = new ZipManager();
		assertTrue(loaded.loadZip(archive));
		assertEquals("hello", loaded.getStringData("hello.txt"));
		assertArrayEquals(binary, loaded.getData("data.bin"));
		assertArrayEquals(new byte[] { 1, 2, 3 }, loaded.getData("parts.bin"));
		String latin = path("latin.zip");
		// The entry name is written in ISO-8859-1, so loading it needs that charset to get the
		// accented name back.
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(latin), StandardCharsets.ISO_8859_1)) {
			out.putNextEntry(new ZipEntry("caf\u00e9.txt"));
			out.write(1);
		}
		assertTrue(loaded.loadZip(latin, "ISO-8859-1"));
		assertArrayEquals(new byte[] { 1 }, loaded.getData("caf\u00e9.txt"));
		// Entries are extracted next to the archive, as the file check in the folder shows.
		assertTrue(ZipManager.unzip(archive));
		assertTrue(new File(folder.getRoot(), "hello.txt").exists());

		String evil = path("evil.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(evil))) {
			// An entry named with "../" points outside the target folder.
			out.putNextEntry(new ZipEntry("../escaped.txt"));
			out.write(1);
		}
		assertFalse(ZipManager.unzip(evil));
		// Extraction must fail and leave no file in the parent directory.
		assertFalse(new File(folder.getRoot().getParentFile(), "escaped.txt").exists());

		try (LocalHttpServer server = new LocalHttpServer()) {
			String url = server.put("/archive.zip", Files.readAllBytes(new File(archive).toPath()));
			File first = ZipUtils.getZipFile(url, path("fromUrl/first"));
			assertTrue(first.length() > 0);
			// The archive is downloaded and extracted into the named folder.
			assertTrue(ZipUtils.unzip(url, path("unzipped")));
			assertTrue(new File(folder.getRoot(), "unzipped/hello.txt").exists());
			try {
				// Text that is not an archive must raise an IOException.
				ZipUtils.getZipFile(server.put("/page.txt", "not a zip".getBytes(StandardCharsets.UTF_8)), path("fromUrl/page"));
				throw new AssertionError("a page that is no archive must fail");
			} catch (java.io.IOException expected) {
			}
		}
	}

	/**
	 * The fields cover an excluded field, empty collections, a populated list and a Long.
	 */
	static class Booking {
		String name = "Ana";
		Long id = 12L;
		@ExcludeGson
		String secret = "hidden";
		List<String> empty = new ArrayList<String>();
		List<String> rooms = Arrays.asList("101");
		Map<String, Integer> none = new HashMap<String, Integer>();
	}

	@Test
	public void preconfiguredGson() {
		Gson gson = GsonBuilder.build();
		String json = gson.toJson(new Booking());
		// The space after the colon means the output is pretty-printed.
		assertTrue(json.contains("\"name\": \"Ana\"") && json.contains("\"101\""));
		// The annotated field and the empty list and map are all left out of the JSON.
		assertFalse(json, json.contains("hidden") || json.contains("empty") || json.contains("none"));
		// A quoted number must still be read into the Long field.
		assertEquals(Long.valueOf(5), gson.fromJson("{\"id\": \"5\"}", Booking.class).id);
	}

	@Test
	public void ogoneSignatures() {
		// A LinkedHashMap keeps insertion order, and NCERROR has an empty value.
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("orderID", "42");
		params.put("amount", "1000");
		params.put("STATUS", "9");
		params.put("NCERROR", "");
		String sign = OgoneUtil.getGeneratedSHA1(params, "secret", null);
		// The signature is stored with the other parameters, then checked against the same secret.
		params.put("SHASIGN", sign);
		assertTrue(OgoneUtil.paramsWereNotAltered2(params, "secret"));
		params.put("amount", "1");
		// Changing one value after signing must make the check fail.
		assertFalse(OgoneUtil.paramsWereNotAltered2(params, "secret"));
	}

	@Test
	public void ssoStackTraceAndOversizeText() throws Exception {
		// A system property lists the hosts whose header pages may be fetched; it is set before
		// extraction and stays set for the rest of the JVM.
		System.setProperty("lannofen.sso.hosts", "127.0.0.1");
		try (LocalHttpServer server = new LocalHttpServer()) {
			server.put("/header", "<div>header</div>".getBytes(StandardCharsets.UTF_8));
			MockHttpServletRequest request = new MockHttpServletRequest();
			// Parameters are pipe-separated key=value pairs.
			request.addParameter("params", "profile=mobile|lang=fr");
			// The header URL is passed as host:port/path without a scheme.
			request.addParameter("headerUrl", server.url("/header").substring("http://".length()));
			SsoParameter sso = SsoParameter.extractSsoParameter(request);
			assertEquals("mobile", sso.getParameter("profile"));
			assertTrue(sso.getHeaderHtmlSrc().contains("<div>header</div>"));
			SsoParameter back = new SsoParameter();
			back.setParameters(sso.getParameters());
			assertEquals(sso.getParametersMap(), back.getParametersMap());
			// localhost reaches the same server but is not the listed host, so no header is
			// fetched.
			request.setParameter("headerUrl", server.url("/header").replace("http://127.0.0.1", "localhost"));
			assertNull("a host not listed is not fetched", SsoParameter.extractSsoParameter(request).getHeaderHtmlSrc());
		}
		// A request without parameters yields null.
		assertNull(SsoParameter.extractSsoParameter(new MockHttpServletRequest()));
		assertTrue(ExceptionManager.getExceptionString(new IllegalStateException("boom")).contains("IllegalStateException: boom"));
		// One character over the TEXT field size forces the spill path.
		char[] big = new char[SafeTextSubstitute.FieldSize.TEXT.getSize() + 1];
		Arrays.fill(big, 'x');
		// Oversize text is written to the given file, whose path is returned; the file must hold
		// every character.
		String spilled = SafeTextSubstitute.checkSize(new String(big), SafeTextSubstitute.FieldSize.TEXT, path("spill/data.txt"));
		assertEquals(big.length, new String(Files.readAllBytes(new File(spilled).toPath()), StandardCharsets.UTF_8).length());
		// Text within the limit comes back unchanged.
		assertEquals("small", SafeTextSubstitute.checkSize("small", SafeTextSubstitute.FieldSize.TEXT, path("spill/data.txt")));
	}
}
