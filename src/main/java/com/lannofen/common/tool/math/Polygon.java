/*
 * Builds polygons from vertex pairs, either on a plane (x, y) or on the earth as (latitude,
 * longitude) in degrees, with the isGeo flag choosing the mode throughout. The rectangle and
 * regular-polygon factories produce vertices by calling move from a center at given compass
 * bearings and distances in meters. Each constructor then computes the centroid once and caches
 * it. The main method prints static map URLs that draw sample shapes around city centers.
 */
package com.lannofen.common.tool.math;

import com.lannofen.common.tool.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Polygon {

	/**
	 * The constructors replace this initial list with the caller's list without copying it.
	 */
	private List<Pair<Double, Double>>	points = new ArrayList<Pair<Double, Double>>();
	private Pair<Double, Double>		centroid;

	public static final int				EARTHRADIUS	= 6378137;

	public Polygon(List<Pair<Double, Double>> p) {
		this(p,true);
	}
	
	/**
	 * The centroid is computed here only, using the same isGeo mode as the points.
	 */
	public Polygon(List<Pair<Double, Double>> p,boolean isGeo) {
		this.points = p;
		this.centroid = calculateCentroid(this.points,isGeo);
	}

	public List<Pair<Double, Double>> getPoints() {
		return this.points;
	}

	public Pair<Double, Double> getPoint(int index) {
		return this.points.get(index);
	}

	/**
	 * The centroid is not recalculated, so it stays that of the earlier points unless setCentroid
	 * is also called.
	 */
	public void setPoints(List<Pair<Double, Double>> points) {
		this.points = points;
	}

	public Pair<Double, Double> getCentroid() {
		return this.centroid;
	}
	
	public void setCentroid(Pair<Double, Double> centroid) {
		this.centroid = centroid;
	}

	/**
	 * Planar mode returns the area centroid by the shoelace formula, pairing each vertex i with
	 * its predecessor j, wrapping from the last vertex to the first. Geo mode returns the mean of
	 * the vertices, not the area centroid.
	 */
	public static Pair<Double, Double> calculateCentroid(List<Pair<Double, Double>> points,boolean isGeo) {
		if (!isGeo) {
			double x = 0;
			double y = 0;
			int n = points.size();
			double signedArea = 0;
			for (int i = 0, j = n - 1; i < n; j = i++) {
				Pair<Double, Double> p0 = points.get(i);
				Pair<Double, Double> p1 = points.get(j);
				// For the square (0,0),(2,0),(2,2),(0,2), the terms a are 0, 0, -4 and -4. This
				// gives x = -24, y = -24, signedArea = -4 and d = -24, so the centroid is (1,1)
				// whatever the winding direction.
				double a = p0.getKey() * p1.getValue() - p1.getKey() * p0.getValue();
				x += (p0.getKey() + p1.getKey()) * a;
				y += (p0.getValue() + p1.getValue()) * a;
				signedArea += p0.getKey() * p1.getValue();
				signedArea -= p0.getValue() * p1.getKey();
			}
			signedArea /= 2.0d;
			// A zero-area polygon makes d zero, so the result is NaN or infinite.
			double d = 6.0d * signedArea;
			return new Pair<Double, Double>(x / d, y / d);

		} else {
			double x = 0;
			double y = 0;
			double z = 0;
			int n = points.size();
			// Each vertex becomes a unit vector. Averaging these vectors handles the wrap at ±180
			// degrees longitude. An empty list makes n zero and the result NaN.
			for (Pair<Double, Double> p : points) {
				double lat = p.getKey() * Math.PI / 180;
				double lon = p.getValue() * Math.PI / 180;
				double a = Math.cos(lat) * Math.cos(lon);
				double b = Math.cos(lat) * Math.sin(lon);
				double c = Math.sin(lat);
				x += a;
				y += b;
				z += c;
			}
			x = x / n;
			y = y / n;
			z = z / n;
			double centralLongitude = Math.atan2(y, x);
			// This is the projection of the mean vector onto the equatorial plane, so atan2 gives
			// the latitude.
			double centralSquareRoot = Math.sqrt(x * x + y * y);
			double centralLatitude = Math.atan2(z, centralSquareRoot);
			return new Pair<Double, Double>(centralLatitude * 180 / Math.PI, centralLongitude * 180 / Math.PI);
		}
	}

	public static Polygon buildRectangle(GeoCode center, int wMeters, int hMeters,boolean isGeo) {
		return Polygon.buildRectangle(center.getLatitude(), center.getLongitude(), wMeters, hMeters,isGeo);
	}

	public static Polygon buildRectangle(Pair<Double, Double> center, int wMeters, int hMeters,boolean isGeo) {
		return Polygon.buildRectangle(center.getKey(), center.getValue(), wMeters, hMeters,isGeo);
	}

	/**
	 * Moving west by half the width and then north by half the height reaches the north-west
	 * corner. The corners then follow clockwise: east by the width, south by the height, and west
	 * by the width.
	 */
	public static Polygon buildRectangle(double centerLat, double centerLng, int wMeters, int hMeters,boolean isGeo) {
		Pair<Double, Double> center = new Pair<Double, Double>(centerLat, centerLng);
		Pair<Double, Double> a = move(center, 270, wMeters / 2.0,isGeo);
		a = move(a, 0, hMeters / 2.0,isGeo);
		Pair<Double, Double> b = move(a, 90, wMeters,isGeo);
		Pair<Double, Double> c = move(b, 180, hMeters,isGeo);
		Pair<Double, Double> d = move(c, 270, wMeters,isGeo);
		return new Polygon(Arrays.asList(a, b, c, d),isGeo);
	}

	public static Polygon buildSquare(GeoCode center, int radius,boolean isGeo) {
		return Polygon.buildRegularPolygon(center.getLatitude(), center.getLongitude(), 4, 45, radius,isGeo);
	}

	public static Polygon buildSquare(Pair<Double, Double> center, int radius,boolean isGeo) {
		return Polygon.buildRegularPolygon(center.getKey(), center.getValue(), 4, 45, radius,isGeo);
	}

	/**
	 * The radius is the center-to-corner distance. A start bearing of 45 puts the corners at 45,
	 * 135, 225 and 315 degrees, so the sides run along the axes. A radius of 7000 gives sides of
	 * about 9899 m on a plane.
	 */
	public static Polygon buildSquare(double centerLat, double centerLng, int radius,boolean isGeo) {
		return Polygon.buildRegularPolygon(centerLat, centerLng, 4, 45, radius,isGeo);
	}

	public static Polygon buildRegularPolygon(double centerLat, double centerLng, int facets, int initialBearing, int rMeters,boolean isGeo) {
		List<Pair<Double, Double>> pts = new ArrayList<Pair<Double, Double>>();
		double bearing = initialBearing;
		// The vertices are spread evenly around the center. For example, 7 facets gives a step of
		// about 51.43 degrees.
		double bearingStep = 360.0 / facets;
		Pair<Double, Double> center = new Pair<Double, Double>(centerLat, centerLng);
		for (int i = 0; i < facets; i++) {
			pts.add(Polygon.move(center, bearing, rMeters,isGeo));
			bearing += bearingStep;
		}
		return new Polygon(pts,isGeo);
	}

	public static Pair<Double, Double> move(Pair<Double, Double> start, double bearing, double distance,boolean isGeo) {
		if (!isGeo) {	
			// In planar mode, bearing 0 adds to the key and bearing 90 adds to the value.
			double brng = Math.toRadians(bearing);
			return new Pair<Double, Double>(start.getKey() + distance * Math.cos(brng), start.getValue() + distance * Math.sin(brng));
		} else {
			// destination point from start, bearing and great-circle distance on a spherical earth
			double brng = Math.toRadians(bearing);
	        double lat1 = Math.toRadians(start.getKey());
	        double lon1 = Math.toRadians(start.getValue());
	        // The distance is converted to an angle in radians using the radius in meters. The
	        // resulting longitude is not wrapped back into the range -180 to 180.
	        double dR = distance / EARTHRADIUS; 
	        double lat2 = Math.asin(Math.sin(lat1) * Math.cos(dR) +
	                        Math.cos(lat1) * Math.sin(dR) * Math.cos(brng));
	        double lon2 = lon1 + Math.atan2(Math.sin(brng) * Math.sin(dR) * Math.cos(lat1),
	                                Math.cos(dR) - Math.sin(lat1) * Math.sin(lat2));
	        return new Pair<Double, Double>(Math.toDegrees(lat2), Math.toDegrees(lon2));
		}
	}
	
	public static void main (String[] pArgs)
	{
		Pair<Double, Double> center = new Pair<Double, Double>(48.856491d,2.352363d);
		Polygon polygon = Polygon.buildRectangle(center.getKey(), center.getValue(),15000,10000,true);
	    System.out.println(buildStaticMapUrl(center, polygon));
	    
		center = new Pair<Double, Double>(48.856491d,2.352363d);
		polygon = Polygon.buildSquare(center.getKey(), center.getValue(),7000,true);
	    System.out.println(buildStaticMapUrl(center, polygon));
	    
		center = new Pair<Double, Double>(48.856491d,2.352363d);
		polygon = Polygon.buildRegularPolygon(center.getKey(), center.getValue(),7,0,7000,true);
	    System.out.println(buildStaticMapUrl(center, polygon));
	    
		center = new Pair<Double, Double>(43.695954d,7.271375d);
		polygon = Polygon.buildRegularPolygon(center.getKey(), center.getValue(),7,0,7500,true);
	    System.out.println(buildStaticMapUrl(center, polygon));
	    
		center = new Pair<Double, Double>(45.767554d,4.835068d);
		polygon = Polygon.buildRegularPolygon(center.getKey(), center.getValue(),7,0,7500,true);
	    System.out.println(buildStaticMapUrl(center, polygon));
	    
		center = new Pair<Double, Double>(40.712749d,-74.006072d);
		polygon = Polygon.buildRegularPolygon(center.getKey(), center.getValue(),5,72,30000,true);
	    System.out.println(buildStaticMapUrl(center, polygon));
	    
	}
	
	/**
	 * The URL places a marker on the center and lists each vertex as "lat,lng|". The final
	 * substring drops the trailing separator.
	 */
	private static String buildStaticMapUrl(Pair<Double, Double> center,Polygon polygon) 
	{
		String url="https://maps.googleapis.com/maps/api/staticmap?center="+center.getKey()+","+center.getValue()+"&zoom=10&size=1800x1800&maptype=roadmap&markers=color:red%7Clabel:C%7C"+center.getKey()+","+center.getValue();
		url+="&path=color:"+"0x00000000|weight:5|fillcolor:"+"red|";
		for (int i = 1; i <= polygon.getPoints().size(); i++) {
			url = url + polygon.getPoints().get(i - 1).getKey() + ""+","+ polygon.getPoints().get(i - 1).getValue() + "|";
		}
		url=url.substring(0, url.length()-1);
		return url;
	}
	
}
