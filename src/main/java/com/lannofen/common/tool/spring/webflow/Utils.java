/*
 * Helpers for Spring Web Flow code. One logs a flow's request parameters in key order. Three copy
 * the parameters whose names start with a prefix into a new TreeMap. Two cast the flow's external
 * context to its servlet form to reach the raw request or response. The methods share no state.
 */
package com.lannofen.common.tool.spring.webflow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.webflow.context.ExternalContext;
import org.springframework.webflow.context.servlet.ServletExternalContext;
import org.springframework.webflow.core.collection.ParameterMap;
import org.springframework.webflow.execution.RequestContext;

public class Utils {
    
    /**
     * Logs through a logger named after clazz, so output follows that class's log4j level. A null
     * map is reported at warn level between the two banner lines.
     */
    public static void debugRequestParametersMap(Class<?> clazz, ParameterMap requestParameters) {
        Logger logger = Logger.getLogger(clazz);
        logger.debug("************************************************");
        if (requestParameters!=null) {
            logger.debug("requestParameters : ");
            Map<String, Object> paramsMap = requestParameters.asMap();
            List<String> listToSort = new ArrayList<String>();
            Set<String> keys = paramsMap.keySet();
            listToSort.addAll(keys);
            // Keys are sorted so parameters print alphabetically, whatever the map's own order.
            Collections.sort(listToSort);
            for (String key : listToSort) {
                Object value = paramsMap.get(key);
                logger.debug(" - "+key+"="+value);
            }
        }
        else {
            logger.warn("requestParameters : null !");
        }
        logger.debug("************************************************");
    }

    /**
     * Returns a sorted TreeMap with the prefix cut from each matching name: prefix "f_" turns
     * "f_name"="Bob" into "name"="Bob". A null or empty parameter map gives an empty map, not
     * null.
     */
    public static Map<String, String> getParametersStartingWith(ParameterMap parameterMap, String prefix) {
        Map<String, String> map = new TreeMap<String, String>();
        if (parameterMap!=null) {
            if (!parameterMap.isEmpty()) {
                Set<String> keys = parameterMap.asMap().keySet();
                for (String keyAsString : keys) {
                    if (keyAsString.startsWith(prefix)) {
                        String value = parameterMap.get(keyAsString);
                        String newKey = keyAsString.substring(prefix.length());
                        map.put(newKey, value);
                    }
                }
            }
        }
        return map;
    }

    /**
     * Same as getParametersStartingWith except that keys keep their prefix. An exception on one
     * key is printed, that key is skipped, and the loop goes on.
     */
    public static Map<String, String> getFullParametersStartingWith(ParameterMap parameterMap, String prefix) {
        Map<String, String> map = new TreeMap<String, String>();
        if (parameterMap!=null) {
            if (!parameterMap.isEmpty()) {
                Set<String> keys = parameterMap.asMap().keySet();
                for (String keyAsString : keys) {
                    try {
                        if (keyAsString.startsWith(prefix)) {
                            String value = parameterMap.get(keyAsString);
                            map.put(keyAsString, value);
                        }
                    }
                    catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return map;
    }

    /**
     * Trims matching values and drops null ones; when removeEmptyValues is true, values blank
     * after trimming are dropped too. Example with prefix "f_" and {"f_a"=" x ", "f_b"="  "}: true
     * gives {"a"="x"}, false gives {"a"="x", "b"=""}.
     */
    public static Map<String, String> getParametersStartingWith(ParameterMap parameterMap, String prefix, boolean removeEmptyValues) {
        Map<String, String> map = new TreeMap<String, String>();
        if (parameterMap!=null) {
            if (!parameterMap.isEmpty()) {
                Set<String> keys = parameterMap.asMap().keySet();
                for (String keyAsString : keys) {
                    if (keyAsString.startsWith(prefix)) {
                        String value = parameterMap.get(keyAsString);
                        if (value != null) { 
                            // if value is null the parameter is not added
                            value = value.trim();
                            if (!removeEmptyValues || !value.equals("")) { 
                                // if value is empty the parameter is added only when removeEmptyValues is false
                                String newKey = keyAsString.substring(prefix.length());
                                map.put(newKey, value);
                            }
                        }
                    }
                }
            }
        }
        // Unlike the two-argument overload, an empty result becomes null, so callers must test for
        // null.
        if (map.isEmpty()) map = null;
        return map;
    }
    
    public static HttpServletRequest getServletRequestFromRequestContext(RequestContext context) throws Exception {
        ExternalContext externalContext = context.getExternalContext();
        // The cast throws ClassCastException when the flow is not running with a servlet external
        // context.
        ServletExternalContext servletExternalContext = (ServletExternalContext)externalContext;
        return servletExternalContext.getRequest();
    }

    public static HttpServletResponse getServletResponseFromRequestContext(RequestContext context) throws Exception {
        ExternalContext externalContext = context.getExternalContext();
        ServletExternalContext servletExternalContext = (ServletExternalContext)externalContext;
        return servletExternalContext.getResponse();
    }


}
