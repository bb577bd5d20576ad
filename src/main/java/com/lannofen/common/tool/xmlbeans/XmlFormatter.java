package com.lannofen.common.tool.xmlbeans;

import com.lannofen.common.tool.StringUtil;
import com.lannofen.common.tool.exception.ExceptionManager;
import com.lannofen.common.tool.string.StringTool;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.SchemaTypeLoader;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;
import org.apache.xmlbeans.XmlString;
import org.w3c.dom.Node;
import org.w3c.dom.bootstrap.DOMImplementationRegistry;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSSerializer;
import org.xml.sax.InputSource;

public class XmlFormatter {

	private static final Logger logger = Logger.getLogger(XmlFormatter.class);

	private static final String EMPTY_STRING = "";

	/**
	 * regexp to match namespaces in xml string
	 */
	private static final String PATTERN_NAMESPACE = "(?i)\\s*xmlns(:[^=]+)?=\"[^\"]+\"";

	/**
	 * regexp to match tags containing namespaces in xml string
	 */
	private static final String PATTERN_TAG = "(?i)(</?)[^>\\s:]+:";

	private final static String ARGUMENT_1 = "$1";

	/**
	 * <p>
	 * transform an xml object into string, removes namespaces declaration and
	 * namespace associated to tags
	 * </p>
	 * 
	 * @param xmlObject
	 *            the xmlObject to transform into string
	 * @return an empty string if xmlObject is null, a string containing an xml
	 *         without namespace otherwise
	 */
	public final static String xmlObjectToStringWithoutNamespaces(
			final XmlObject xmlObject) {
		if (xmlObject == null) {
			return EMPTY_STRING;
		}
		final XmlOptions options = new XmlOptions();
		// The first namespace is written as a default namespace, so fewer tags carry prefixes
		// before the patterns run.
		options.setUseDefaultNamespace();

		final String str = xmlObject.xmlText(options);

		return xmlObjectToStringWithoutNamespaces(str);
	}

	/**
	 * <p>
	 * transform an xml object into string, removes namespaces declaration and
	 * namespace associated to tags
	 * </p>
	 * 
	 * @param xmlObject
	 *            the xmlObject to transform into string
	 * @param encoding
	 * @return an empty string if xmlObject is null, a string containing an xml
	 *         without namespace otherwise
	 */
	public final static String xmlObjectToStringWithoutNamespaces(
			final XmlObject xmlObject, final String encoding) {
		if (xmlObject == null) {
			return EMPTY_STRING;
		}
		final XmlOptions options = new XmlOptions();
		options.setUseDefaultNamespace();
		options.setCharacterEncoding(encoding);

		final String str = xmlObject.xmlText(options);

		return xmlObjectToStringWithoutNamespaces(str);
	}

	/**
	 * <p>
	 * transform an xml object into string, removes namespaces declaration and
	 * namespace associated to tags
	 * </p>
	 * 
	 * @param xmlObjectString
	 *            the String to transform with no more namespace
	 * 
	 * @return an empty string if xmlObject is null, a string containing an xml
	 *         without namespace otherwise
	 */
	public final static String xmlObjectToStringWithoutNamespaces(
			final String xmlObjectString) {
		if (xmlObjectString == null) {
			return EMPTY_STRING;
		}

		String str = xmlObjectString.replaceAll(PATTERN_NAMESPACE,
				EMPTY_STRING);
		str = str.replaceAll(PATTERN_TAG, ARGUMENT_1);
		return str;
	}

	public final static <T extends XmlObject> T parseXml(final String xmlText,
			Class<T> xmlClass, final SchemaType schemaType,
			boolean showErrorLog) {
		return parseXml(xmlText, xmlClass, schemaType, null, showErrorLog);
	}

	/**
	 * Same as the full parseXml, with error logging on and no options.
	 */
	public final static <T extends XmlObject> T parseXml(final String xmlText,
			Class<T> xmlClass, final SchemaType schemaType) {
		return parseXml(xmlText, xmlClass, schemaType, null, true);
	}

	public final static <T extends XmlObject> T parseXml(final String xmlText,
			Class<T> xmlClass, final SchemaType schemaType,
			XmlOptions xmlOptions) {
		return parseXml(xmlText, xmlClass, schemaType, xmlOptions, true);
	}

	/**
	 * 
	 * @param <T>
	 * @param xmlText
	 * @param xmlClass
	 * @param schemaType
	 * @param xmlOptions
	 * @return the xmlObject, otherwise null
	 */
	public final static <T extends XmlObject> T parseXml(final String xmlText,
			Class<T> xmlClass, final SchemaType schemaType,
			XmlOptions xmlOptions, boolean showErrorLog) {
		if (StringTool.isEmptyString(xmlText)) {
			return null;
		}

		// prepare typeLoader
		SchemaTypeLoader stl = XmlBeans.typeLoaderForClassLoader(xmlClass.getClassLoader());
		stl = XmlBeans.typeLoaderUnion(new SchemaTypeLoader[] {
				XmlBeans.getBuiltinTypeSystem(), stl });
		stl = XmlBeans.typeLoaderUnion(new SchemaTypeLoader[] {
				schemaType.getTypeSystem(), XmlBeans.getContextTypeLoader() });

		// try parse xml
		try {
			return xmlClass
					.cast(stl.parse(xmlText, schemaType, xmlOptions));
		}

		catch (Exception e) {
			if (showErrorLog) {
				logger.error("parseXml : unable to parse xml string :\n"
						+ ExceptionManager.getExceptionString(e));
			}
		}
		// default
		return null;
	}

	/**
	 * Same as the full string variant, with no options.
	 */
	public static final <T extends XmlObject> T parseXmlWithException(
			final String xmlText, Class<T> xmlClass, final SchemaType schemaType)
			throws XmlParseException {
		return parseXmlWithException(xmlText, xmlClass, schemaType, null);
	}

	/**
	 * 
	 * @param <T>
	 * @param xmlText
	 * @param xmlClass
	 * @param schemaType
	 * @param xmlOptions
	 * @return
	 * @throws XmlParseException
	 */
	public final static <T extends XmlObject> T parseXmlWithException(
			final String xmlText, Class<T> xmlClass,
			final SchemaType schemaType, XmlOptions xmlOptions)
			throws XmlParseException {
		if (StringTool.isEmptyString(xmlText)) {
			return null;
		}

		// prepare typeLoader
		SchemaTypeLoader stl = XmlBeans.typeLoaderForClassLoader(xmlClass.getClassLoader());
		stl = XmlBeans.typeLoaderUnion(new SchemaTypeLoader[] {
				XmlBeans.getBuiltinTypeSystem(), stl });
		stl = XmlBeans.typeLoaderUnion(new SchemaTypeLoader[] {
				schemaType.getTypeSystem(), XmlBeans.getContextTypeLoader() });

		// try parse xml
		try {
			return xmlClass
					.cast(stl.parse(xmlText, schemaType, xmlOptions));
		} catch (XmlException xmle) {
			String errorMessage = "Unable to parse xml string";
			throw new XmlParseException(errorMessage, xmle);
		} catch (ClassCastException cce) {
			String errorMessage = "Unable to cast xml object into " + xmlClass;
			throw new XmlParseException(errorMessage, cce);
		}
	}

	public static final <T extends XmlObject> T parseXmlWithException(
			File xmlText, Class<T> xmlClass, final SchemaType schemaType)
			throws XmlParseException {
		return parseXmlWithException(xmlText, xmlClass, schemaType, null);
	}

	/**
	 * 
	 * @param <T>
	 * @param xmlText
	 * @param xmlClass
	 * @param schemaType
	 * @param xmlOptions
	 * @return
	 * @throws XmlParseException 
	 */
	public final static <T extends XmlObject> T parseXmlWithException(
			File xmlText, Class<T> xmlClass, final SchemaType schemaType,
			XmlOptions xmlOptions) throws XmlParseException {
		// prepare typeLoader
		SchemaTypeLoader stl = XmlBeans.typeLoaderForClassLoader(xmlClass.getClassLoader());
		stl = XmlBeans.typeLoaderUnion(new SchemaTypeLoader[] {
				XmlBeans.getBuiltinTypeSystem(), stl });
		stl = XmlBeans.typeLoaderUnion(new SchemaTypeLoader[] {
				schemaType.getTypeSystem(), XmlBeans.getContextTypeLoader() });

		// try parse xml
		try {
			return xmlClass
					.cast(stl.parse(xmlText, schemaType, xmlOptions));

		} catch (IOException e) {
			throw new XmlParseException(
					"failed to read file", e);
		} catch (XmlException xmle) {
			String errorMessage = "Unable to parse xml string";
			throw new XmlParseException(errorMessage, xmle);
		} catch (ClassCastException cce) {
			String errorMessage = "Unable to cast xml object into " + xmlClass;
			throw new XmlParseException(errorMessage, cce);
		}
	}

	public final static <T extends XmlObject> T parseXml(
			final InputStream xmlText, Class<T> xmlClass,
			final SchemaType schemaType) {
		return parseXml(xmlText, xmlClass, schemaType, null);
	}

	/**
	 * Null stream gives null. Every failure is logged and returns null; no option turns the
	 * logging off.
	 */
	public final static <T extends XmlObject> T parseXml(
			final InputStream xmlText, Class<T> xmlClass,
			final SchemaType schemaType, XmlOptions xmlOptions) {
		if (xmlText == null) {
			return null;
		}

		// prepare typeLoader
		SchemaTypeLoader stl = XmlBeans.typeLoaderForClassLoader(xmlClass.getClassLoader());
		stl = XmlBeans.typeLoaderUnion(new SchemaTypeLoader[] {
				XmlBeans.getBuiltinTypeSystem(), stl });
		stl = XmlBeans.typeLoaderUnion(new SchemaTypeLoader[] {
				schemaType.getTypeSystem(), XmlBeans.getContextTypeLoader() });

		// try parse xml
		try {
			return xmlClass
					.cast(stl.parse(xmlText, schemaType, xmlOptions));
		}

		catch (Exception e) {
			logger.error("parseXml : unable to parse xml string :\n"
					+ ExceptionManager.getExceptionString(e));
		}
		// default
		return null;
	}

	public final static <T extends XmlObject> T parseXml(final Node node,
			Class<T> xmlClass, final SchemaType schemaType) {
		return parseXml(node, xmlClass, schemaType, null);
	}

	/**
	 * Node variant: null node gives null. Like the stream variant, failures are always logged and
	 * return null.
	 */
	public final static <T extends XmlObject> T parseXml(final Node node,
			Class<T> xmlClass, final SchemaType schemaType,
			XmlOptions xmlOptions) {
		if (node == null) {
			return null;
		}

		// prepare typeLoader
		SchemaTypeLoader stl = XmlBeans.typeLoaderForClassLoader(xmlClass.getClassLoader());
		stl = XmlBeans.typeLoaderUnion(new SchemaTypeLoader[] {
				XmlBeans.getBuiltinTypeSystem(), stl });
		stl = XmlBeans.typeLoaderUnion(new SchemaTypeLoader[] {
				schemaType.getTypeSystem(), XmlBeans.getContextTypeLoader() });

		// try parse xml
		try {
			return xmlClass.cast(stl.parse(node, schemaType, xmlOptions));
		}

		catch (Exception e) {
			logger.error("parseXml : unable to parse xml string :\n"
					+ ExceptionManager.getExceptionString(e));
		}
		// default
		return null;
	}

	/**
	 * create xml string object from text
	 * 
	 * @param text
	 * @return xml string object with value defined by 'text' param parameter
	 */
	public static XmlString getXmlString(final String text) {
		// The value is set without schema checks, so the returned object has no length or pattern
		// facets.
		final XmlString xmlString = XmlString.Factory.newInstance();
		xmlString.setStringValue(text);
		return xmlString;
	}

	/**
	 * Formate une chaine xml, l'encoding doit être indiqué dans les balises
	 * xml
	 * 
	 * @param xmlNoFormatted
	 * @return la chaine formatée, null si vide ou en cas d'erreur
	 */
	public static String formatXmlString(String xmlNoFormatted) {
		// Returns null for empty input and on any parse or serialization error, never the
		// unformatted text.
		if (!StringUtil.isEmpty(xmlNoFormatted)) {
			String xml = new String(xmlNoFormatted);
			try {

				// On cree un InputSource
				InputSource inputSource = new InputSource(new StringReader(xml));

				// On desactive les entites externes
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				// External entities and external DTD loading are switched off, so parsing reads
				// only the given string.
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				factory.setExpandEntityReferences(false);

				// On enregistre la source dans un objet DOM Document
				Node document = factory
						.newDocumentBuilder().parse(inputSource)
						.getDocumentElement();

				// On savegarde le header xml s'il existe
				Boolean keepDeclaration = xml.startsWith("<?xml");

				DOMImplementationRegistry registry = DOMImplementationRegistry
						.newInstance();

				DOMImplementationLS impl = (DOMImplementationLS) registry
						.getDOMImplementation("LS");

				LSSerializer writer = impl.createLSSerializer();

				writer.getDomConfig().setParameter("format-pretty-print",
						Boolean.TRUE);
				writer.getDomConfig().setParameter("xml-declaration",
						keepDeclaration);

				return writer.writeToString(document);
			} catch (Exception e) {
				logger.error("@formatXmlString --> Exception: "
						+ ExceptionManager.getExceptionString(e));
				return null;
			}
		}
		return null;
	}

}
