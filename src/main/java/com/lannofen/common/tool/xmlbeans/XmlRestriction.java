package com.lannofen.common.tool.xmlbeans;

import java.math.BigInteger;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlAnySimpleType;
import org.apache.xmlbeans.XmlInteger;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlString;

public class XmlRestriction {

	/**
	 * Returns null when the object, its schema type or the requested facet is missing.
	 */
	public static XmlAnySimpleType getXmlRestriction(final XmlObject xmlObject,
			final int facetId) {

		XmlAnySimpleType xmlFacetRestriction = null;
		if (xmlObject != null) {
			SchemaType schemaType = xmlObject.schemaType();
			if (schemaType != null) {
				xmlFacetRestriction = schemaType.getFacet(facetId);
			}
		}

		return xmlFacetRestriction;
	}

	/**
	 * True only when the maxLength facet exists and is an integer value.
	 */
	public static boolean hasStringMaxLengthRestriction(
			final XmlString xmlString) {
		boolean hasMaxLengthRestriction = false;

		XmlAnySimpleType xmlFacetMaxLength = getXmlRestriction(xmlString,
				SchemaType.FACET_MAX_LENGTH);
		BigInteger maxLengthValue = getFacetRestrictionBigIntegerValue(xmlFacetMaxLength);
		if (maxLengthValue != null) {
			hasMaxLengthRestriction = true;
		}
		return hasMaxLengthRestriction;
	}

	public static BigInteger getFacetRestrictionBigIntegerValue(
			XmlAnySimpleType xmlFacetRestriction) {
		BigInteger facetRestrictionBigIntegerValue = null;
		if (xmlFacetRestriction != null
				&& xmlFacetRestriction instanceof XmlInteger) {
			facetRestrictionBigIntegerValue = ((XmlInteger) xmlFacetRestriction)
					.getBigIntegerValue();
		}
		return facetRestrictionBigIntegerValue;
	}

	/**
	 * 
	 * <p>
	 * Truncate this XmlString value to its MaxLength value defined by its
	 * schema. Optionally add a suffix to the truncated string
	 * </p>
	 * <p>
	 * Suffix won't be added if null or if its size is greater than the
	 * MaxLength
	 * </p>
	 * 
	 * @param xmlString
	 *            this string to be truncated
	 * @param suffix
	 *            null or string to be appenned to the currValue
	 */
	public static void truncateStringToLegalMaxLength(XmlString xmlString,
			String suffix) {
		if (xmlString != null && xmlString.getStringValue() != null) {
			XmlAnySimpleType xmlFacetMaxLength = getXmlRestriction(xmlString,
					SchemaType.FACET_MAX_LENGTH);
			BigInteger maxLengthBigValue = getFacetRestrictionBigIntegerValue(xmlFacetMaxLength);
			if (maxLengthBigValue != null) {
				int maxLengthValue = maxLengthBigValue.intValue();

				// Suffix escape
				if (suffix != null && suffix.length() > maxLengthValue) {
					suffix = null;
				}

				// Check length for truncating
				String stringValue = xmlString.getStringValue();
				// Values within the limit are left untouched. For example, limit 10, value
				// "abcdefghijkl" and suffix "..." keep 10 - 3 = 7 characters, giving "abcdefg...".
				if (stringValue.length() > maxLengthValue) {
					// add suffix if necessary
					if (suffix != null) {
						maxLengthValue -= suffix.length();
					}
					stringValue = stringValue.substring(0, maxLengthValue);
					if (suffix != null) {
						stringValue += suffix;
					}

					xmlString.setStringValue(stringValue);
				}
			}
		}
	}

}
