/* Stand-in for de.wuertz.map (a static-map URL generator that no registry serves): only what VelocityXmlMergeTool calls. */
package de.wuertz.map.types;

public class Coordinate {
	private final double latitude;
	private final double longitude;

	public Coordinate(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	@Override
	public String toString() {
		return String.format(java.util.Locale.ROOT, "%.6f,%.6f", latitude, longitude);
	}
}
