/* Stand-in for de.wuertz.map (a static-map URL generator that no registry serves): only what VelocityXmlMergeTool calls. */
package de.wuertz.map.url;

import de.wuertz.map.enumeration.ImageFormat;
import de.wuertz.map.enumeration.MapType;
import de.wuertz.map.exception.InvalidParameterException;
import de.wuertz.map.types.Coordinate;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Builds a static-map URL; the system property de.wuertz.map.url replaces the base URL
 * (https://maps.googleapis.com/maps/api/staticmap) for runs against a local server.
 */
public class GoogleStaticMapsUrlGenerator {
	private int width = 256;
	private int height = 256;
	private short zoom = 10;
	private short scale = 1;
	private Coordinate center;
	private ImageFormat format = ImageFormat.PNG;
	private MapType mapType = MapType.ROADMAP;

	public void setMapDimensions(int width, int height) throws InvalidParameterException {
		if (width < 1 || height < 1 || width > 640 || height > 640) {
			throw new InvalidParameterException("map dimensions must be 1 to 640: " + width + "x" + height);
		}
		this.width = width;
		this.height = height;
	}

	public void setZoomLevel(short zoom) throws InvalidParameterException {
		if (zoom < 0 || zoom > 21) {
			throw new InvalidParameterException("zoom level must be 0 to 21: " + zoom);
		}
		this.zoom = zoom;
	}

	public void setScale(short scale) throws InvalidParameterException {
		if (scale != 1 && scale != 2) {
			throw new InvalidParameterException("scale must be 1 or 2: " + scale);
		}
		this.scale = scale;
	}

	public void setCenter(Coordinate center) {
		this.center = center;
	}

	public void setFormat(ImageFormat format) {
		this.format = format;
	}

	public void setMapType(MapType mapType) {
		this.mapType = mapType;
	}

	public URL generateURL() throws MalformedURLException {
		String base = System.getProperty("de.wuertz.map.url", "https://maps.googleapis.com/maps/api/staticmap");
		return new URL(base + "?center=" + center + "&zoom=" + zoom + "&size=" + width + "x" + height + "&scale=" + scale
				+ "&format=" + format.value() + "&maptype=" + mapType.value() + "&sensor=false");
	}
}
