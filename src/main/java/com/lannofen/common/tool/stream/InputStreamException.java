package com.lannofen.common.tool.stream;

import java.io.IOException;

/**
 * This exception is used for wrapping exceptions raised by InputStreamManager.readInputStream(...)
 * Use getCause() to get origin exception.
 */
public class InputStreamException extends IOException {
	private static final long serialVersionUID = -1947721035573437583L;

	/**
	 * Being an IOException, it is caught by callers that catch IOException; the original exception
	 * is kept as the cause.
	 */
	public InputStreamException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
