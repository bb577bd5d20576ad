package com.lannofen.common.tool.xmlbeans;

import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.apache.xmlbeans.XmlError;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;

/**
 * @class Validator Validate an XmlObject
 * 
 */
public class Validator {

	private static final Logger logger = Logger.getLogger(Validator.class);

	/**
	 * @param xmlobject
	 *            XmlObject to validate
	 * @return True if valid else false
	 */
	public static boolean valide(XmlObject xmlobject) {
		// Unlike getValidationErrorMessage there is no null check here, so the caller must pass an
		// object. Errors are only logged at info level; the result is just the boolean.
		boolean isValid = false;

		XmlOptions validateOptions = new XmlOptions();
		ArrayList<XmlError> errorList = new ArrayList<XmlError>();

		// validate fills errorList through this listener; without it the loop below would have
		// nothing to log.
		validateOptions.setErrorListener(errorList);

		// Now check to see if the XML document instance is valid.
		isValid = xmlobject.validate(validateOptions);

		// If its not valid then show the problems
		if (!isValid) {
			for (XmlError xmlError : errorList) {
				logger.info("\n");
				logger.info("Message: " + xmlError.getMessage() + "\n");
				logger.info("Location of invalid XML: "
						+ xmlError.getCursorLocation() + "\n");
			}
		}
		return isValid;
	}

	/**
	 * <p>
	 * Convenient method for validating XML object
	 * </p>
	 * <p>
	 * This method will validate the XML Object against the schema defined in
	 * the XMLText and will return a String message which will indicate any
	 * errors that needed to be fixed in order make the strings, in the text
	 * Object, valid
	 * </p>
	 * 
	 * @param xmlobject
	 * 
	 * @return an empty string if there are no validation errors else return a
	 *         validation error message.
	 * 
	 */
	public static String getValidationErrorMessage(XmlObject xmlobject) {
		return getValidationErrorMessage(xmlobject, false);
	}

	/**
	 * <p>
	 * Convenient method for validating XML object
	 * </p>
	 * <p>
	 * This method will validate the XML Object against the schema defined in
	 * the XMLText and will return a String message which will indicate any
	 * errors that needed to be fixed in order make the strings, in the text
	 * Object, valid
	 * </p>
	 * 
	 * @param xmlobject
	 * @param includeErrorLocation
	 * 
	 * @return an empty string if there are no validation errors else return a
	 *         validation error message.
	 * 
	 */
	public static String getValidationErrorMessage(XmlObject xmlobject,
			boolean includeErrorLocation) {
		// The null case returns a non-empty message, so callers that treat "" as valid see a null
		// object as invalid.
		if (xmlobject == null) {
			return "no xmlObject";
		}
		XmlOptions validateOptions = new XmlOptions();
		ArrayList<XmlError> errorList = new ArrayList<XmlError>();
		validateOptions.setErrorListener(errorList);
		String validationerrorsmessage = "";
		boolean isValid = xmlobject.validate(validateOptions);
		// If its not valid then show the problems
		if (!isValid) {
			for (XmlError xmlError : errorList) {
				validationerrorsmessage += "Message: " + xmlError.getMessage()
						+ "\n";
				// Locations are added only on request, and only when the error has a cursor
				// location.
				if (includeErrorLocation
						&& xmlError.getCursorLocation() != null) {
					validationerrorsmessage += "Location of invalid XML: "
							+ xmlError.getCursorLocation().xmlText() + "\n";
				}
			}
		}
		// Returns "" when valid; otherwise one "Message: ...\n" line per error.
		return validationerrorsmessage;
	}
}
