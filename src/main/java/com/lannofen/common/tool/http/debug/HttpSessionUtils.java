/*
 * Builds debug text from a servlet session's attributes. getDebuggingView returns one line per
 * attribute, in the order the session enumerates them. debugSessionAttributes sorts attributes by
 * name and writes them to the caller's logger, but only when debug logging is enabled. Both skip
 * names that are not Strings and log an error for each.
 */
package com.lannofen.common.tool.http.debug;

import com.lannofen.common.tool.exception.ExceptionManager;

import java.util.Enumeration;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

public class HttpSessionUtils {

	private final static Logger logger = Logger.getLogger(HttpSessionUtils.class);

	/**
	 * Sortie un truc a peu pres jolie pour afficher le contenu d'une session.
	 * Fonction a utiliser uniquement pour debugger.
	 * 
	 * @param session
	 * @return
	 */
	public static String getDebuggingView(HttpSession session) {
		String res = new String();
		// A null session yields an empty string.
		if (session != null) {
			try {
				Enumeration<?> attributeNamesEnum = session.getAttributeNames();

				while (attributeNamesEnum.hasMoreElements()) {
					Object attributeNameElement = attributeNamesEnum.nextElement();
					if (attributeNameElement instanceof String) {
						String attributeName = (String) attributeNameElement;
						// If the value is null, the call on the next line throws. The catch below
						// then returns the lines built so far.
						Object attributeValue = session.getAttribute(attributeName);
						res = res + "name = " + attributeName + " class =  " + attributeValue.getClass() + " value = "
								+ attributeValue.toString() + "\n";
					} else {
						logger.error("attributeNamesEnum.nextElement() is not a String");
					}

				}
			} catch (Exception e) {
				logger.error("Error during getDebuggingView of Session");
				logger.error(ExceptionManager.getExceptionString(e));
			}
		}
		return res;
	}

	/**
	 * Afficher les attributs de la session si le niveau de log est debug
	 * 
	 * @param session
	 */
	public static <T> void debugSessionAttributes(HttpSession session, Class<T> callingClass) {
		// Using the caller's logger makes this output follow that class's log level.
		Logger localLogger = Logger.getLogger(callingClass);
		if (localLogger.isDebugEnabled()) {
			localLogger.debug("***********************************************************");

			localLogger.debug("CONTENU DE LA SESSION : ");
			Enumeration<?> params = session.getAttributeNames();
			// Les paramètres de la session seront toujours des Strings
			Map<String, String> orderedRequestMap = new TreeMap<String, String>();
			while (params.hasMoreElements()) {
				Object paramElement = params.nextElement();
				if (paramElement instanceof String) {
					String param = (String) paramElement;
					// There is no catch here, so a null session or a null attribute value throws
					// to the caller.
					String value = session.getAttribute(param).toString();
					orderedRequestMap.put(param, value);
				} else {
					// This error goes to this class's logger, not the caller's.
					logger.error("params.nextElement() is not a String");
				}

			}

			// TreeMap iteration orders names ascending, so "b" then "a" are logged as "a", "b".
			for (String param : orderedRequestMap.keySet()) {
				String value = orderedRequestMap.get(param);
				localLogger.debug("Paramètre de session : " + param + " = " + value);
			}
			localLogger.debug("***********************************************************");
		}
	}

}
