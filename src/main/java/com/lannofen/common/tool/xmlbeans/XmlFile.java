package com.lannofen.common.tool.xmlbeans;

import com.lannofen.common.tool.debug.Log;
import com.lannofen.common.tool.file.ReaderUndo;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;

/**
 * <p>Java class for reading and writing XMLBeans to file.</p>
 *
 */
public abstract class XmlFile {

	private static final Log log = Log.getLogger(XmlFile.class);
	
	/**
	 * These shared options apply to both parsing and saving: pretty printing and UTF-8 output.
	 */
	private static final XmlOptions options;
	static { 
		options = new XmlOptions();
		options.setSavePrettyPrint();
		options.setCharacterEncoding("UTF-8");
	}
	
	/**
	 * Return an XmlObject stored in an file
	 * @param file : the xml file
	 * @return
	 * @throws IOException
	 * @throws XmlException
	 */
	public static XmlObject getXmlObject(final String file) throws IOException, XmlException {
		// The file is always decoded as UTF-8, whatever encoding its declaration names.
		final ReaderUndo reader = new ReaderUndo(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
		try {

			// READ headers if any

			char [] chars = new char [2];
			reader.read(chars);
			// A leading "<?" is taken as the prolog and skipped up to the first '>'. The parser
			// then gets the text without the declaration, for example from "<?xml
			// version="1.0"?><a/>" only "<a/>". Otherwise both characters are pushed back so
			// nothing is lost.
			if ((chars[0] == '<') && (chars[1] == '?')) {
				// read until end of the prolog (or end of stream)
				int c;
				while ((c = reader.read()) != '>' && c != -1);
					// do nothing loop
			} else {
				reader.undo(chars[0]);
				reader.undo(chars[1]);
			}

			// TODO: check encoding (getting <?xml version="1.0" encoding="UTF-8"?> ...)

			return XmlObject.Factory.parse(reader, options);
		} finally {
			reader.close();
		}
	}
	
	
	
	/**
	 * <p>Save XmlObject to an XML file</p>
	 * @param xmlObject is this XmlObject
	 * @param file is to this File
	 */
	public static void saveToFile(XmlObject xmlObject, String file) {
		saveToFile(xmlObject, new File(file));
	}

	/**
	 * <p>Save XmlObject to an XML file</p>
	 * @param xmlObject is this XmlObject
	 * @param file is to this File
	 */
	public static void saveToFile(XmlObject xmlObject, File file) {
		try {
			// getAbsoluteFile gives a bare file name such as "out.xml" a parent directory, and
			// mkdirs creates any missing ones.
			file.getAbsoluteFile().getParentFile().mkdirs();
			xmlObject.save(file, options);
			
		} catch (IOException e) { log.error("failed to save to '%s'", file.getPath()); }
	}
	
	
	
}
