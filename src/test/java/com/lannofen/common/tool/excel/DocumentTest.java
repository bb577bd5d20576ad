/*
 * Round-trips office and markup formats: .xls workbooks through ExcelFile and CsvToExcel, HTML to
 * PDF through PdfUtils, and XML through the XmlBeans helpers. Files go under a temporary folder,
 * and the URL-based variants fetch the same bytes from a LocalHttpServer. PDF results are checked
 * by extracting their text with PDFBox rather than by comparing bytes. A write-then-read order
 * runs through most tests: a file is produced, reopened with a fresh object or parser, and its
 * content compared.
 */
package com.lannofen.common.tool.excel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lannofen.common.tool.LocalHttpServer;
import com.lannofen.common.tool.pdf.PdfUtils;
import com.lannofen.common.tool.xmlbeans.Validator;
import com.lannofen.common.tool.xmlbeans.XmlFile;
import com.lannofen.common.tool.xmlbeans.XmlFormatter;
import com.lannofen.common.tool.xmlbeans.XmlParserTool;
import com.lannofen.common.tool.xmlbeans.XmlRestriction;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;
import javax.xml.namespace.QName;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.xmlbeans.SchemaTypeLoader;
import org.apache.xmlbeans.SchemaTypeSystem;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlInt;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlString;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DocumentTest {

	/**
	 * JUnit creates a new folder for each test and deletes it afterwards.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Loads the PDF bytes and returns all page text; try-with-resources closes the document even
	 * when extraction fails.
	 */
	private static String text(byte[] pdf) throws Exception {
		try (PDDocument document = PDDocument.load(pdf)) {
			return new PDFTextStripper().getText(document);
		}
	}

	@Test
	public void readAndWriteXlsCellByCell() throws Exception {
		ExcelFile excel = new ExcelFile();
		// A workbook must exist before a sheet can be added, and a sheet must be selected before
		// any cell is written; cell calls take the row first, then the column.
		excel.createNewFile();
		excel.createSheet("prices");
		excel.setCurrentSheet(0);
		assertTrue(excel.setCellValue("Ritz", 0, 0));
		assertTrue(excel.setCellValue(12.5, 0, 1));
		assertTrue(excel.setCellValue(3, 0, 2));
		assertTrue(excel.setCellValue(Boolean.TRUE, 0, 3));
		excel.setCellSolidBackgroundColor(0, 0, (short) 10);
		// Styling 4100 cells the same way and then saving checks that repeated formatting does not
		// overrun the .xls limit of about 4000 cell styles.
		for (int row = 1; row <= 4100; row++) {
			excel.setCellValue("booked", row, 0);
			excel.setCellSolidBackgroundColor(row, 0, (short) 10);
			excel.setCellStrikeout(row, 0, true);
		}
		String file = new File(folder.getRoot(), "book.xls").getPath();
		// A fresh ExcelFile then reopens the saved file, so the values below come from disk, not
		// from memory.
		assertTrue(excel.saveXlsFile(file));

		ExcelFile read = new ExcelFile();
		assertTrue(read.openXlsFile(file));
		read.setCurrentSheet(0);
		assertEquals("prices", read.getCurrentSheetName());
		assertEquals("Ritz", read.getCellStringValue(0, 0));
		assertEquals(Double.valueOf(12.5), read.getCellDoubleValue(0, 1));
		assertEquals(Integer.valueOf(3), read.getCellIntegerValue(0, 2));
		// A whole number stored as numeric reads back as the string "3", not "3.0".
		assertEquals("3", read.getCellStringValue(0, 2));
		assertEquals(Boolean.TRUE, read.getCellBooleanValue(0, 3));
		// The lambda converts the raw cell value, so the text comes back upper-cased.
		assertEquals("RITZ", read.getCellValue(0, 0, value -> String.valueOf(value).toUpperCase()));
		try (LocalHttpServer server = new LocalHttpServer()) {
			ExcelFile remote = new ExcelFile();
			// server.put serves the bytes and returns their URL; the second argument is the
			// character set.
			assertTrue(remote.openXlsUrl(server.put("/book.xls", Files.readAllBytes(new File(file).toPath())), "UTF-8"));
			remote.setCurrentSheet(0);
			assertEquals("Ritz", remote.getCellStringValue(0, 0));
		}
	}

	@Test
	public void rowsToAnXlsSheet() throws Exception {
		// The first name is wrapped in the quote character and the second row's number is null,
		// covering both quoting and empty cells.
		List<Object[]> rows = Arrays.asList(new Object[] { "\"Ritz\"", 5 }, new Object[] { "Plaza", null });
		byte[] bytes = CsvToExcel.convertCsvToXls("hotels", ";", "\"", rows, new String[] { "name", "stars" });
		HSSFWorkbook workbook = new HSSFWorkbook(new ByteArrayInputStream(bytes));
		assertEquals("hotels", workbook.getSheetName(0));
		assertEquals("name", workbook.getSheetAt(0).getRow(0).getCell(0).getStringCellValue());
		// Row 0 holds the header names and data starts at row 1; the surrounding quotes are
		// stripped.
		assertEquals("Ritz", workbook.getSheetAt(0).getRow(1).getCell(0).getStringCellValue());
		// Numbers are written as text cells, so 5 reads back through getStringCellValue as "5".
		assertEquals("5", workbook.getSheetAt(0).getRow(1).getCell(1).getStringCellValue());
	}

	@Test
	public void htmlToPdfWithXmlWorker() throws Exception {
		ByteArrayOutputStream pdf = new ByteArrayOutputStream();
		PdfUtils.convertSimpleHtmlToPdf(new ByteArrayInputStream("<html><body><p>Simple voucher</p></body></html>".getBytes(StandardCharsets.UTF_8)), pdf);
		assertTrue(text(pdf.toByteArray()).contains("Simple voucher"));
		File html = folder.newFile("simple.html");
		Files.write(html.toPath(), "<html><body><p>From file</p></body></html>".getBytes(StandardCharsets.UTF_8));
		File out = new File(folder.getRoot(), "simple.pdf");
		// The file variant takes an input path and an output path.
		PdfUtils.convertSimpleHtmlFileToPdfFile(html.getPath(), out.getPath());
		assertTrue(text(Files.readAllBytes(out.toPath())).contains("From file"));
	}

	@Test
	public void htmlToPdfWithFlyingSaucer() throws Exception {
		BufferedImage image = new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		try (LocalHttpServer server = new LocalHttpServer()) {
			String imageUrl = server.put("/logo.png", png.toByteArray());
			// The font is read from this fixed path, so the machine running the test must have
			// that file there.
			String font = "/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf";
			// Each HTML string after the font array becomes its own page, hence the 2-page
			// assertion; the image is fetched from the local server.
			byte[] pdf = PdfUtils.getPdfFromHtml(new String[] { font },
					"<html><body style='font-family: DejaVu Sans'><p>Page one \u20ac</p><img src='" + imageUrl + "'/></body></html>",
					"<html><body><p>Page two</p></body></html>");
			try (PDDocument document = PDDocument.load(pdf)) {
				assertEquals(2, document.getNumberOfPages());
				String text = new PDFTextStripper().getText(document);
				assertTrue(text, text.contains("Page one \u20ac") && text.contains("Page two"));
				boolean hasImage = false;
				for (org.apache.pdfbox.cos.COSName name : document.getPage(0).getResources().getXObjectNames()) {
					// |= keeps the flag true once any XObject on the first page is an image.
					hasImage |= document.getPage(0).getResources().getXObject(name) instanceof PDImageXObject;
				}
				assertTrue(hasImage);
			}
		}
		// The overload without fonts renders a single page.
		assertTrue(text(PdfUtils.getPdfFromHtml("<html><body><p>Single</p></body></html>")).contains("Single"));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PdfUtils.convertHtmlToPdf(new ByteArrayInputStream("<html><body><p>Stream</p></body></html>".getBytes(StandardCharsets.UTF_8)), out);
		assertTrue(text(out.toByteArray()).contains("Stream"));
		out.reset();
		// The XHTML doctype makes &eacute; a declared entity, so the output must contain the
		// accented character.
		PdfUtils.convertHtmlToPdf(new ByteArrayInputStream(("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Strict//EN\" "
				+ "\"http://www.w3.org/TR/xhtml1/DTD/xhtml1-strict.dtd\"><html><body><p>Caf&eacute;</p></body></html>")
				.getBytes(StandardCharsets.UTF_8)), out);
		assertTrue(text(out.toByteArray()).contains("Caf\u00e9"));
		File html = folder.newFile("page.html");
		Files.write(html.toPath(), "<html><body><p>File page</p></body></html>".getBytes(StandardCharsets.UTF_8));
		File pdfFile = new File(folder.getRoot(), "page.pdf");
		PdfUtils.convertHtmlFileToPdfFile(html.getPath(), pdfFile.getPath());
		assertTrue(text(Files.readAllBytes(pdfFile.toPath())).contains("File page"));
	}

	@Test
	public void xmlBeansHelpers() throws Exception {
		XmlInt number = XmlInt.Factory.newInstance();
		number.setStringValue("12");
		// valide accepts an int set from "12" and rejects one parsed from "twelve".
		assertTrue(Validator.valide(number));
		assertFalse(Validator.valide(XmlInt.Factory.parse("<xml-fragment>twelve</xml-fragment>")));

		String xml = "<ns:hotel xmlns:ns=\"urn:h\"><ns:link href=\"http://example.test/a\">site</ns:link><ns:name>Ritz</ns:name></ns:hotel>";
		// Prefixes and the xmlns declaration are removed, while attributes and text stay
		// unchanged.
		assertEquals("<hotel><link href=\"http://example.test/a\">site</link><name>Ritz</name></hotel>",
				XmlFormatter.xmlObjectToStringWithoutNamespaces(xml));
		XmlObject parsed = XmlObject.Factory.parse(xml);
		// Before the namespaces are removed, the path has to declare the prefix to find the
		// element.
		assertEquals("Ritz", XmlParserTool.getValueOf(parsed.newCursor(), "declare namespace ns='urn:h' .//ns:name"));
		// The object is changed in place, so afterwards a plain ".//name" finds the element.
		XmlParserTool.removeAllNameSpace(parsed);
		assertEquals("Ritz", XmlParserTool.getFirstValueOf(parsed.newCursor(), ".//name"));
		assertTrue(XmlFormatter.formatXmlString("<a><b>1</b></a>").contains("\n"));

		// The out directory does not exist yet, so saving must create the parent folder before
		// writing.
		File file = new File(folder.getRoot(), "out/hotel.xml");
		XmlFile.saveToFile(parsed, file);
		assertEquals("Ritz", XmlParserTool.getFirstValueOf(XmlFile.getXmlObject(file.getPath()).newCursor(), ".//name"));
	}

	@Test
	public void truncateToASchemaMaxLength() throws Exception {
		// a type with a maxLength facet: no built-in type has one, so a tiny schema is compiled in memory
		XmlObject xsd = XmlObject.Factory.parse("<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema' targetNamespace='urn:t'>"
				+ "<xs:simpleType name='code'><xs:restriction base='xs:string'><xs:maxLength value='5'/></xs:restriction></xs:simpleType>"
				+ "</xs:schema>");
		// The built-in type system is passed in so the schema's reference to xs:string resolves.
		SchemaTypeSystem types = XmlBeans.compileXsd(new XmlObject[] { xsd }, XmlBeans.getBuiltinTypeSystem(), null);
		// The union lets the loader resolve both the compiled type and the built-in base types.
		SchemaTypeLoader loader = XmlBeans.typeLoaderUnion(new SchemaTypeLoader[] { types, XmlBeans.getBuiltinTypeSystem() });
		XmlString code = (XmlString) loader.newInstance(types.findType(new QName("urn:t", "code")), null);
		code.setStringValue("abcdefgh");
		assertTrue(XmlRestriction.hasStringMaxLengthRestriction(code));
		// maxLength is 5 and the suffix ".." takes 2, so 3 characters of "abcdefgh" remain: "abc"
		// + ".." = "abc..".
		XmlRestriction.truncateStringToLegalMaxLength(code, "..");
		assertEquals("abc..", code.getStringValue());
		// A string built without a schema type has no maxLength facet.
		assertFalse(XmlRestriction.hasStringMaxLengthRestriction(XmlFormatter.getXmlString("free")));
	}
}
