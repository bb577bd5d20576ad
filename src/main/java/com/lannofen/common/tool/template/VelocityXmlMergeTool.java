/*
 * Merges XML data into Velocity templates, typically HTML, and helps templates embed static map
 * images. The constructor rewrites each XML string's default namespace and indexes the result by
 * root element name. It then runs Velocity at once, exposing each document under that name through
 * XmlTool; getMerged returns the result. The static merge does the same without the rewrite and
 * lets Velocity exceptions escape. The map helpers either build a Static Maps request URL, or
 * download the image, draw a marker on it and save it to a temp file.
 */
package com.lannofen.common.tool.template;

import com.lannofen.common.tool.debug.Log;
import com.lannofen.common.tool.file.FileReader;
import com.lannofen.common.tool.file.FileWriter;

import de.wuertz.map.enumeration.ImageFormat;
import de.wuertz.map.enumeration.MapType;
import de.wuertz.map.exception.InvalidParameterException;
import de.wuertz.map.types.Coordinate;
import de.wuertz.map.url.GoogleStaticMapsUrlGenerator;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.Velocity;
import org.apache.velocity.exception.MethodInvocationException;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;
import org.apache.velocity.tools.generic.XmlTool;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;
import org.jdom.Document;
import org.jdom.input.SAXBuilder;
import org.xhtmlrenderer.pdf.ITextRenderer;

public class VelocityXmlMergeTool {

    private final static Log logger = Log.getLogger(VelocityXmlMergeTool.class);
    private String htmlTemplate;
    /**
     * Maps a root element name to the rewritten XML text; a later source with the same root name
     * replaces an earlier one.
     */
    private HashMap<String, String> xmlStringsDataSources;
    /**
     * Result of merge; stays null when the no-argument constructor is used.
     */
    private String merged;

    public VelocityXmlMergeTool() {

    }


    /**
     * Merges eagerly, so getMerged is ready right after construction; a null or empty list leaves
     * the template unchanged.
     */
    public VelocityXmlMergeTool(String htmlTemplate, List<String> xmlStringsDataSources) {
        this.htmlTemplate = htmlTemplate;
        this.xmlStringsDataSources = new HashMap<String, String>();
        if (xmlStringsDataSources != null && !xmlStringsDataSources.isEmpty()) {
            parseXmlDataSources(xmlStringsDataSources);
        }
        merge();
    }

    /**
     * velocity needs an unnamed namespace
     */
    private void parseXmlDataSources(List<String> xmlStringsDataSources) {
        for (String xmlDataSource : xmlStringsDataSources) {
            // Turns a default namespace declaration into a prefixed one so the elements carry no
            // namespace, e.g. <a xmlns="u"> becomes <a xmlns:abcde="u">. The pattern holds no
            // regex metacharacters, so replaceAll acts as a plain replace.
            xmlDataSource = xmlDataSource.replaceAll("xmlns=", "xmlns:abcde=");
            try {
                SAXBuilder builder = new SAXBuilder();
                // External entities and external DTDs are not loaded, so the document is built
                // only from the given string; this parse serves just to find the root element
                // name.
                builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
                builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                Document doc = builder.build(new ByteArrayInputStream(xmlDataSource.getBytes("UTF-8")));
                this.xmlStringsDataSources.put(doc.getRootElement().getName(), xmlDataSource);
            } catch (Exception e) {
                logger.error("Failed to parseXmlDataSources", e);
            }
        }
    }

    /**
     * The raw template is the result when there is no data, or when Velocity fails with anything
     * other than a method invocation error.
     */
    private void merge() {
        if (xmlStringsDataSources.isEmpty()) {
            merged = htmlTemplate;
            return;
        }
        merged = htmlTemplate;
        StringWriter swOut = null;
        try {
            // Velocity is initialised on every merge with its default settings.
            Velocity.init();
            VelocityContext context = new VelocityContext();
            if (!xmlStringsDataSources.isEmpty()) {
                XmlTool xmltool = new XmlTool();
                context.put("xmltool", xmltool);
                // Exposes this instance so that templates can call helpers such as
                // generateGoogleMap.
                context.put("velocity", this);

                for (String xmlStringsDataSourceRoot : xmlStringsDataSources.keySet()) {
                    context.put(xmlStringsDataSourceRoot, xmltool.parse(xmlStringsDataSources.get(xmlStringsDataSourceRoot)));
                }

            }
            swOut = new StringWriter();
            try {
                // A failing method call inside the template is logged, and the writer's content at
                // that point becomes the result. A parse or other error skips the assignment
                // below, leaving the raw template set above.
                Velocity.evaluate(context, swOut, "VELOCITY_LOG", merged);
            } catch (MethodInvocationException e) {
                logger.error("Error Velocity. Failed to evaluate", e);
            }
            merged = swOut.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (swOut != null) {
                try {
                    swOut.flush();
                    swOut.close();
                } catch (Exception e) {
                    logger.error("", e);
                }
            }
        }
    }

    public String getMerged() {
        return merged;
    }

    /**
     * Both coordinates go through Double.parseDouble, so a malformed string throws
     * NumberFormatException. Locale.ROOT keeps a dot as the decimal separator. For example,
     * "48.1", "11.5", zoom 15 and 400x300 give the tail
     * "&size=400x300&zoom=15&markers=48.100000,11.500000".
     */
    public static String generateGoogleMapUrl(String latitudeStr, String longitudeStr, int zoom, int width, int height) {
        double latitude = Double.parseDouble(latitudeStr);
        double longitude = Double.parseDouble(longitudeStr);

        StringBuilder generateUrlBuilder = new StringBuilder();
        generateUrlBuilder.append("https://maps.googleapis.com/maps/api/staticmap?maptype=roadmap&format=png32&scale=4&sensor=false");
        generateUrlBuilder.append(String.format(Locale.ROOT, "&size=%dx%d" +
                "&zoom=%d" +
                "&markers=%.6f,%.6f", width, height, zoom, latitude, longitude));

        return generateUrlBuilder.toString();
    }

    /**
     * Builds the same request with the key inserted as the first query parameter, exactly as given
     * and without URL encoding.
     */
    public static String generateGoogleMapUrl(String googleApiKey, String latitudeStr, String longitudeStr, int zoom, int width, int height) {
        double latitude = Double.parseDouble(latitudeStr);
        double longitude = Double.parseDouble(longitudeStr);

        StringBuilder generateUrlBuilder = new StringBuilder();
        generateUrlBuilder.append(String.format(Locale.ROOT, "https://maps.googleapis.com/maps/api/staticmap?key=%s&maptype=roadmap&format=png32&scale=4&sensor=false" +
                "&size=%dx%d" +
                "&zoom=%d" +
                "&markers=%.6f,%.6f", googleApiKey, width, height, zoom, latitude, longitude));

        return generateUrlBuilder.toString();
    }

    /**
     * Unlike the constructor path, the XML is used without namespace rewriting, and each document
     * is keyed by XmlTool's node name. Velocity exceptions reach the caller. xmlSources must not
     * be null; an empty list returns the template as is.
     */
    public static String merge(String htmlTemplate, List<String> xmlSources)
            throws ParseErrorException, MethodInvocationException, ResourceNotFoundException {

        if (xmlSources.isEmpty()) {
            return htmlTemplate;
        }
        StringWriter swOut = null;
        try {
            Velocity.init();

            VelocityContext context = new VelocityContext();

            XmlTool xmltool = new XmlTool();
            context.put("xmltool", xmltool);
            // Templates can refer to the String class and to this class through these names,
            // including this class's static URL helpers.
            context.put("String", String.class);
            context.put("velocity", VelocityXmlMergeTool.class);

            for (String source : xmlSources) {
                XmlTool xml = xmltool.parse(source);
                context.put(xml.getNodeName(), xml);
            }

            swOut = new StringWriter();
            Velocity.evaluate(context, swOut, "VELOCITY_LOG", htmlTemplate);

            return swOut.toString();
        } finally {
            if (swOut != null) {
                try {
                    swOut.flush();
                    swOut.close();
                } catch (Exception e) {
                    logger.error("", e);
                }
            }
        }
    }

    /**
     * Returns the absolute path of a temporary PNG holding the map with a marker near its centre,
     * or an empty string if a step fails. Width, height or zoom that the generator rejects are
     * logged and the request continues; a rejected scale is ignored.
     */
    public String generateGoogleMap(String latitudeStr, String longitudeStr, int zoom, int width, int height) {
        File mapFile = null;
        try {
            Double latitude = Double.parseDouble(latitudeStr);
            Double longitude = Double.parseDouble(longitudeStr);
            BufferedImage imageGMap = null;
            short scale = 4;
            GoogleStaticMapsUrlGenerator generator = new GoogleStaticMapsUrlGenerator();
            try {
                generator.setMapDimensions(width, height);
                generator.setZoomLevel((short) zoom);
            } catch (InvalidParameterException e1) {
                logger.error("Invalid parameters", e1);
            }
            generator.setCenter(new Coordinate(latitude, longitude));
            try {
                generator.setScale(scale);
            } catch (InvalidParameterException e) {
                //silently
            }
            generator.setFormat(ImageFormat.PNG32);
            generator.setMapType(MapType.ROADMAP);
            logger.debug("generateGoogleMap : downloading google map  ......... ");
            try {
                URL generateURL = generator.generateURL();
                logger.debug("generateGMap url = %s", generateURL);
                imageGMap = ImageIO.read(generateURL);
                logger.debug("generate OK");

            } catch (Exception e1) {
                logger.error("Failed to generateGMap.", e1);
            }

            BufferedImage markerImg = new BufferedImage(100, 300, BufferedImage.TYPE_INT_ARGB);
            try {
                // The marker image URL can be overridden with the lannofen.marker.url system
                // property. If loading fails, the blank 100x300 transparent image created above is
                // drawn instead.
                markerImg = ImageIO.read(new URL(System.getProperty("lannofen.marker.url", "http://www.google.com/mapfiles/kml/paddle/red-circle.png")));
            } catch (Exception e) {
                logger.error("", e);
            }
            // Places the marker's top-left corner 32 pixels left of and 64 pixels above the image
            // centre; on a 640x640 map it lands at (288, 256).
            imageGMap.createGraphics().drawImage(markerImg, imageGMap.getWidth() / 2 - 32, imageGMap.getHeight() / 2 - 64, null);

            try {
                // The temp file is created in the default temporary directory, and its path is
                // what the caller receives.
                mapFile = File.createTempFile("googleMap", ".png");
                ImageIO.write(imageGMap, "png", mapFile);
            } catch (IOException e) {
                logger.error("Failed to create svgMap", e);
            }
        } catch (Exception e) {
            logger.error("Failed to create svgMap", e);
        }
        // mapFile stays null when an earlier step threw, and then an empty string is returned.
        if (mapFile == null) {
            return "";
        }
        return mapFile.getAbsolutePath();
    }

    /**
     * Demonstration run that reads a template and an XML file from fixed paths under the user's
     * home and merges them. It writes the HTML to a temp file, renders that file to PDF and saves
     * test.pdf in the home directory.
     */
    public static void main(String[] args) {
        String htmlTemplatePath = System.getProperty("user.home") + "/temp/Voucher_Hresa.htm";
        String bookItemDescPath = System.getProperty("user.home") + "/temp/AccomBookDescTest1.xml";

        String htmlTemplate = null;
        XmlObject accomBookDesc = null;

        try {
            XmlOptions options = new XmlOptions();
            options.setCharacterEncoding("UTF-8");

            accomBookDesc = XmlObject.Factory.parse(new File(bookItemDescPath), options);
            htmlTemplate = FileReader.readFile3(htmlTemplatePath, "UTF-8", false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        List<String> xmlSources = new ArrayList<String>();
        XmlOptions options = new XmlOptions();
        // Asks XMLBeans to write the default namespace as xmlns=..., which is the form the
        // constructor's rewrite looks for.
        options.setUseDefaultNamespace();
        String accomBookDescXml = accomBookDesc.xmlText(options);
        xmlSources.add(accomBookDescXml);

        byte[] voucherBytes = null;
        File generatedVoucher = null;

        VelocityXmlMergeTool velocity = new VelocityXmlMergeTool(htmlTemplate, xmlSources);
        htmlTemplate = velocity.getMerged();


        System.out.print("generateVoucherPdf : write the voucher to an html file ......... ");
        try {
            // Writes the merged HTML as UTF-8 to a temp file, which the PDF renderer reads next.
            generatedVoucher = FileWriter.writeTempFile(htmlTemplate, "voucher", ".html", "UTF-8");
            System.out.println(" OK");
        } catch (IOException e) {
            System.out.println(" KO");
            e.printStackTrace();
            System.out.println("\nError saved file : " + e.getCause());
        }

        System.out.print("generateVoucherPdf : Using PdfUtils.convertHtmlFileToPdfFile ......... ");
        try {
            File htmlFile = new File(generatedVoucher.getAbsolutePath());
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                ITextRenderer renderer = new ITextRenderer();
                // Lays out the HTML file and writes the PDF into memory; the bytes are saved to
                // disk below.
                renderer.setDocument(htmlFile);

                renderer.layout();
                renderer.createPDF(baos);

                voucherBytes = baos.toByteArray();
            } finally {
                baos.close();
            }
            System.out.println(" OK");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            FileOutputStream fos = new FileOutputStream(System.getProperty("user.home") + "/test.pdf");
            fos.write(voucherBytes);
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
