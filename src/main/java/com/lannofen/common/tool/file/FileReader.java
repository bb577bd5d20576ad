/*
 * Reads text from local files and URLs in several forms, loads XML files into typed XmlBeans
 * objects, and parses delimiter-separated files into a list of header-keyed maps. Each reader
 * opens and closes its own stream. Failures in the XML and CSV loaders are logged and turned into
 * null or a partial result, while the plain text readers let IOException reach the caller.
 */
package com.lannofen.common.tool.file;

import com.lannofen.common.tool.exception.ExceptionManager;
import com.lannofen.common.tool.stream.InputStreamException;
import com.lannofen.common.tool.stream.InputStreamManager;
import com.lannofen.common.tool.string.StringTool;
import com.lannofen.common.tool.xmlbeans.XmlFormatter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlObject;

public class FileReader {

    private static final Logger logger = Logger.getLogger(FileReader.class);

    /**
     * Returns every line followed by "\n", so a non-empty file always comes back ending with a
     * newline even if the file itself did not.
     */
    public static String readFile(final String pathFile) throws IOException {
        final File fileSource = new File(pathFile);
        final RandomAccessFile randomAccessFile = new RandomAccessFile(fileSource, "r");
        final StringBuffer fileContent = new StringBuffer();
        try {
            String line = randomAccessFile.readLine();
            while (line != null) {
                // RandomAccessFile.readLine maps each byte to one char, so encoding back as
                // ISO-8859-1 recovers the raw bytes, which are then decoded as UTF-8; e.g. the
                // bytes C3 A9 become "é" instead of "Ã©".
                fileContent.append(new String(line.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8) + "\n");
                line = randomAccessFile.readLine();
            }
        } finally {
            randomAccessFile.close();
        }
        return fileContent.toString();
    }

    /**
     * Lines are concatenated with no separator at all and decoded with the platform default
     * charset, so "a\nb" comes back as "ab".
     */
    public static String readFileFromUrl(final String url) throws Exception {
        final StringBuffer content = new StringBuffer();

        final URL urlObject = new URL(url);
        final URLConnection urlConn = urlObject.openConnection();
        urlConn.setDoInput(true);
        urlConn.setUseCaches(false);

        final BufferedReader reader = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
        try {
            String s;
            while ((s = reader.readLine()) != null) {
                content.append(s);
            }
        } finally {
            reader.close();
        }

        return String.valueOf(content);

    }

    /**
     * Unlike readFile, lines are joined with "\n" only between them, with no trailing newline, and
     * each byte stays a single char with no UTF-8 decoding.
     */
    public static String readFile2(final String pathFile) throws IOException {
        final File fileSource = new File(pathFile);
        final RandomAccessFile randomAccessFile = new RandomAccessFile(fileSource, "r");
        final StringBuffer fileContent = new StringBuffer();
        boolean isFirstLine = true;
        try {
            String line = randomAccessFile.readLine();

            while (line != null) {
                if (!isFirstLine) {
                    fileContent.append("\n");
                } else {
                    isFirstLine = false;
                }

                fileContent.append(line);
                line = randomAccessFile.readLine();
            }
        } finally {
            randomAccessFile.close();
        }
        return fileContent.toString();
    }

    /**
     * Returns null when the name is empty or the file cannot be opened; otherwise returns whatever
     * XmlFormatter.parseXml produces for the given class and schema type.
     */
    public static <T extends XmlObject> T loadXmlFile(final String filename, final Class<T> xmlClass, final SchemaType schemaType) {

        if (StringTool.isEmptyString(filename)) {
            logger.error("loadXmlFile : empty filename.");
            return null;
        }

        FileInputStream fileInput;
        try {
            fileInput = new FileInputStream(filename);
        } catch (final FileNotFoundException fnfe) {
            logger.error("loadXmlFile : unable to open file <" + filename + ">\n" + ExceptionManager.getExceptionString(fnfe));
            return null;
        }

        final T xml = XmlFormatter.parseXml(fileInput, xmlClass, schemaType);

        // A failure to close is only logged; the parsed object is still returned.
        try {
            fileInput.close();
        } catch (final IOException ioe) {
            logger.error("loadXmlFile : unable to close file input : " + ExceptionManager.getExceptionString(ioe));
            fileInput = null;
        }

        return xml;
    }

    /**
     * Delegates decoding and optional gzip decompression to InputStreamManager.readInputStream
     * with the given encoding.
     */
    public static String readFile3(final String pathFile, final String encoding, final boolean isGzip) throws IOException,
            InputStreamException {
        final FileInputStream fileInputStream = new FileInputStream(pathFile);
        return InputStreamManager.readInputStream(fileInputStream, encoding, isGzip);
    }

    public static void main(final String[] args) {

        try {
            final String res = FileReader.readFileFromUrl("http://download.example/telechargement/?id=7c0bf43c-9867-102e-9d00-001ec9d0d7da");

            System.out.println("res:" + res);
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The first line supplies the column names and each later line becomes a map from column name
     * to value. separatorBy is a regular expression for String.split, so "|" or "." must be
     * escaped. Split drops trailing empty fields, and columns past the row's end map to null: with
     * header "a;b;c" the line "1;2;" gives {a=1, b=2, c=null}. Fields beyond the header count are
     * ignored, and a repeated column name keeps the later value.
     */
    public static ArrayList<Map<String, String>> readCVSFile(final String filePath, final String separatorBy) {

        final ArrayList<Map<String, String>> listOfRows = new ArrayList<Map<String, String>>();

        BufferedReader br = null;
        String line = "";
        boolean firstLine = true;

        String[] headerRow = null;
        String[] row = null;
        try {
            String fieldValue;
            br = new BufferedReader(new java.io.FileReader(filePath));
            while ((line = br.readLine()) != null) {
                row = line.split(separatorBy);

                if (!firstLine) {
                    final Map<String, String> rowMap = new HashMap<String, String>();
                    for (int i = 0; i < headerRow.length; i++) {

                        if (i >= row.length) {
                            fieldValue = null;
                        } else {
                            fieldValue = row[i];
                        }
                        rowMap.put(headerRow[i], fieldValue);
                    }
                    listOfRows.add(rowMap);
                } else {
                    firstLine = false;
                    headerRow = row;
                }

            }

        } catch (final FileNotFoundException e) {
            // Read errors are logged and the rows collected so far are still returned, so a caller
            // cannot tell a partial file from a complete one.
            e.printStackTrace();
            logger.error("loadCvsFile : unable to find file input : " + ExceptionManager.getExceptionString(e));
        } catch (final IOException ioe) {
            ioe.printStackTrace();
            logger.error("loadCvsFile : load process have been interrupted : " + ExceptionManager.getExceptionString(ioe));
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (final IOException e) {
                    e.printStackTrace();
                    logger.error("loadCvsFile : unable to close file input : " + ExceptionManager.getExceptionString(e));
                }
            }
        }

        return listOfRows;
    }

}
