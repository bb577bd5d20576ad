/* Stand-in for de.wuertz.map (a static-map URL generator that no registry serves): only what VelocityXmlMergeTool calls. */
package de.wuertz.map.enumeration;

public enum MapType {
	ROADMAP;

	public String value() {
		return name().toLowerCase();
	}
}
