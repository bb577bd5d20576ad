/*
 * Helpers over XMLBeans cursors and objects. They read the text of an XPath selection, strip
 * namespace declarations and prefixes in place, and re-parse an object through a DOM builder to
 * find elements by tag name. The cursor methods work on a copy or restore the position, so the
 * caller's cursor ends where it started.
 */
package com.lannofen.common.tool.xmlbeans;

import java.io.IOException;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class XmlParserTool {

	public static String getValueOf(XmlCursor root, String what) {
		String result = null;
		XmlCursor cursor = root.newCursor();
		cursor.selectPath(what);
		//On vérifie que l'on a bien un seul résultat.
		if(cursor.getSelectionCount()==1){
			// This moves onto the single match before its text is read. With zero or several
			// matches the result stays null.
			cursor.toNextSelection();
			result = cursor.getTextValue();
		}
		cursor.dispose();
		return result;
		

	}
	
	public static String getFirstValueOf(XmlCursor root, String what) {
		String result = null;
		XmlCursor cursor = root.newCursor();
		cursor.selectPath(what);
		if(cursor.getSelectionCount()>0){
			// Unlike getValueOf, several matches are accepted, and the first in selection order is
			// used.
			cursor.toSelection(0);
			result = cursor.getTextValue();
		}
		cursor.dispose();
		return result;
	}
	
	/**
	 * Remove all namespace declaration
	 * 
	 * @param xml
	 */
	public static void removeAllNameSpace(XmlObject xml) {
		XmlCursor cursor = xml.newCursor();
		// The cursor advances only in the else branch, because removeXml leaves it on the token
		// after the removed declaration.
		while (cursor.hasNextToken()) {
			if (cursor.isNamespace()) {
				// remove namesapce
				cursor.removeXml();
			} else {
				// Elements and attributes keep only their local part, so both prefix and namespace
				// URI are dropped; for example, ns:item becomes item.
				if (cursor.isStart() || cursor.isAttr()) {
					// Give name without prefix
					cursor.setName(new QName(cursor.getName().getLocalPart()));
				}
				cursor.toNextToken();
			}
		}
		cursor.dispose();
	}

	/**
	 * Remove all namespace declaration
	 * 
	 * @param xml
	 */
	public static void removeAllNameSpace(XmlCursor xml) {
		// push saves the caller's position, and pop restores it after the walk to the end.
		xml.push();
		while (xml.hasNextToken()) {
			if (xml.isNamespace()) {
				// remove namesapce
				xml.removeXml();
			} else {
				if (xml.isStart() || xml.isAttr()) {
					// Give name without prefix
					xml.setName(new QName(xml.getName().getLocalPart()));
				}
				xml.toNextToken();
			}
		}
		xml.pop();
	}

	public static NodeList getElementsByTagName(XmlObject xmlObject, String tagName)
			throws SAXException, IOException, ParserConfigurationException {
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		// disable external entities
		dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		dbFactory.setExpandEntityReferences(false);
		DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
		// document encoding //TODO : Mettre en param
		XmlOptions options = new XmlOptions();
		// The object is saved as UTF-8 and re-parsed, so the NodeList belongs to a new DOM
		// Document, not to the XmlObject.
		options.setCharacterEncoding("UTF-8");
		options.setSavePrettyPrint();
		// parse the xml
		Document doc = dBuilder.parse(xmlObject.newInputStream(options));

		// extract into an NodeList
		return doc.getElementsByTagName(tagName);
	}

	

}
