/*
 * Checked exception in which MapUtil's reflective buildMap wraps reflection failures; each
 * constructor passes its arguments to Exception.
 */
package com.lannofen.common.tool;

public class MapUtilsException extends Exception {
    
    public MapUtilsException() {
        super();

    }

    public MapUtilsException(String message) {
        super(message);

    }

    public MapUtilsException(Throwable cause) {
        super(cause);

    }

    public MapUtilsException(String message, Throwable cause) {
        super(message, cause);

    }

}
