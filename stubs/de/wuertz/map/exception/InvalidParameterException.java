/* Stand-in for de.wuertz.map (a static-map URL generator that no registry serves): only what VelocityXmlMergeTool calls. */
package de.wuertz.map.exception;

public class InvalidParameterException extends Exception {
	private static final long serialVersionUID = 1L;

	public InvalidParameterException(String message) {
		super(message);
	}
}
