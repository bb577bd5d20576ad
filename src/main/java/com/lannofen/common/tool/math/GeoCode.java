/*
 * Models a geographic point in degrees, with an altitude, and serializes it to JSON with Gson. Two
 * distance formulas are offered: haversine in metres on a sphere of equatorial radius, and the
 * spherical law of cosines in kilometres on a 6371 km sphere. Coordinates convert to and from
 * degree/minute/second parts. Polygon containment has two methods: ray crossing on
 * Mercator-projected values from getX and getY, and a winding-angle sum on raw latitude and
 * longitude differences after a bounding-box check. getY writes a clamped latitude back into the
 * point, so projecting a vertex can change it.
 */
package com.lannofen.common.tool.math;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.lannofen.common.tool.NumberUtil;
import com.lannofen.common.tool.Pair;
import com.lannofen.common.tool.exception.ExceptionManager;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.MathContext;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;

public class GeoCode implements Serializable {

	private static final long serialVersionUID = 3415483070746568556L;
	protected static final Logger logger=Logger.getLogger(GeoCode.class);

	// Precision Status
	static final int ACCURACY_UNKNOWN = 0;
	static final int ACCURACY_COUNTRY = 1;
	static final int ACCURACY_REGION = 2;
	static final int ACCURACY_SUBREGION = 3;
	static final int ACCURACY_TOWN = 4;
	static final int ACCURACY_ZIP = 5;
	static final int ACCURACY_STREET = 6;
	static final int ACCURACY_INTERSECTION = 7;
	static final int ACCURACY_ADDRESS = 8;
	
	/**
	 * Latitude and longitude are degrees; a negative latitude reads as south and a negative
	 * longitude as west in the orientation getters.
	 */
	@Expose private double latitude;
	@Expose private double longitude;
	@Expose private double altitude;

	/**
	 * R_MAJOR is the sphere radius for geoDistanceRad and the scale of both Mercator axes; R_MINOR
	 * only feeds the eccentricity in getY.
	 */
	private static final double R_MAJOR = 6378137.0; // WGS84 equatorial radius
	private static final double R_MINOR = 6356752.3142; // WGS84 polar radius
	private static final int EARTHRADIUS=6378137;
	
	

	public GeoCode() {
	}
	
	public GeoCode(double latitude,double longitude) {
		this.latitude=latitude;
		this.longitude=longitude;
	}
	
	public GeoCode(double latitude,double longitude,double altitude) {
		this.latitude=latitude;
		this.longitude=longitude;
		this.altitude=altitude;
		
	}
	
	/**
	 * Any serialization exception is logged together with this point, and null is returned instead
	 * of throwing.
	 */
	public String getJson(){
		
		try {
			Gson g = new Gson();
			return g.toJson(this);
		}
		catch(Exception e) {
			logger.error("ParsingError JSON : "+ExceptionManager.getExceptionString(e)+" ---> "+this);
			return null;
		}
				
	}


	/**
	 * Haversine: a is the squared half-chord; min(1, ...) keeps asin inside its domain if rounding
	 * pushes sqrt(a) above 1. Example: one degree of latitude apart gives c = 0.0174533 rad, times
	 * 6378137, about 111319 m.
	 */
	private static double geoDistanceRad(double rlat1, double rlng1,
			double rlat2, double rlng2) {
		double dlat = rlat2 - rlat1;
		double dlng = rlng2 - rlng1;
		double a = Math.pow(Math.sin(dlat / 2.0), 2)
				+ Math.cos(rlat1) * Math.cos(rlat2)
				* Math.pow(Math.sin(dlng / 2.0), 2);
		double c = 2.0 * Math.asin(Math.min(1, Math.sqrt(a)));
		return c * GeoCode.R_MAJOR;
	}

	public static double geoDistanceDeg(double lat1, double lng1, double lat2,
			double lng2) {
		double rlat1 = Math.toRadians(lat1);
		double rlng1 = Math.toRadians(lng1);
		double rlat2 = Math.toRadians(lat2);
		double rlng2 = Math.toRadians(lng2);
		return GeoCode.geoDistanceRad(rlat1, rlng1, rlat2, rlng2);
	}

	/**
	 * The absolute value drops the sign, and the cast truncates. Example: -43.7 gives 43.
	 */
	public int getLatitudeDegree() {
		double l = Math.abs(this.latitude);
		return (int) (l % 90);
	}

	public int getLatitudeMinute() {
		double l = Math.abs(this.latitude);
		int latD = (int) (l % 90);
		// The fraction of a degree times 60, truncated. Example: 43.705078 gives 0.705078 * 60 =
		// 42.30, so 42.
		return (int) (((l - latD) * 60) % 60);
	}

	public int getLatitudeSeconde() {
		double l = Math.abs(this.latitude);
		int latD = (int) (l % 180);
		int latM = (int) (((l - latD) * 60) % 60);
		// Subtracts whole degrees and minutes, then converts the rest to whole seconds. Example:
		// 43.705078 - 43.7 = 0.005078 deg, times 3600 = 18.28, so 18.
		return (int) ((l - (latD + latM / 60.0)) * 3600.0);
	}

	public String getLatitudeOrientation() {
		// A latitude of exactly zero reports "N".
		return this.latitude < 0 ? "S" : "N";
	}

	public int getLongitudeDegree() {
		double l = Math.abs(this.longitude);
		return (int) (l % 180);
	}

	public int getLongitudeMinute() {
		double l = Math.abs(this.longitude);
		int lonD = (int) (l % 90);
		return (int) (((l - lonD) * 60) % 60);
	}

	public int getLongitudeSeconde() {
		double l = Math.abs(this.longitude);
		int lonD = (int) (l % 180);
		int lonM = (int) (((l - lonD) * 60) % 60);
		// Example: 7.265064 gives degree 7 and minute 15, and 7.265064 - 7.25 = 0.015064, times
		// 3600 = 54.23, so 54 seconds.
		return (int) ((l - (lonD + lonM / 60.0)) * 3600.0);
	}

	public String getLongitudeOrientation() {
		return this.longitude < 0 ? "W" : "E";
	}

	/**
	 * Unlike the getters, seconds stay as a fraction. Example: (43.705078, 7.265064) gives "43 42
	 * 18.28...N,7 15 54.23...E".
	 */
	public String toDMS() {
		double l = Math.abs(this.latitude);
		int latD = (int) (l % 90);
		int latM = (int) (((l - latD) * 60) % 60);
		double latS = (l - (latD + latM / 60.0)) * 3600.0;
		char NS = this.latitude < 0 ? 'S' : 'N';
		l = Math.abs(this.longitude);
		int lonD = (int) (l % 180);
		int lonM = (int) (((l - lonD) * 60) % 60);
		double lonS = (l - (lonD + lonM / 60.0)) * 3600.0;
		char EW = this.longitude < 0 ? 'W' : 'E';
		return latD + " " + latM + " " + latS + NS + "," + lonD + " " + lonM
				+ " " + lonS + EW;
	}

	public static Double latFromDMS(int latD, int latM, int latS,
			String orientation) {
		// Example: 43, 42, 18 gives 43 + 0.7 + 0.005 = 43.705. Only the exact string "S" negates;
		// any other non-null value stays positive, and a null orientation throws.
		Double d = (latD + (latM / 60.0) + (latS / (60.0 * 60.0)));
		if (orientation.equals("S")) {
			d = -d;
		}
		d = NumberUtil.formatAndRoundDouble(d, 4);

		return d;
	}

	public static Double lngFromDMS(int lngD, int lngM, int lngS,
			String orientation) {
		Double d = (lngD + (lngM / 60.0) + (lngS / (60.0 * 60.0)));
		// Only the exact string "W" negates the result.
		if (orientation.equals("W")) {
			d = -d;
		}
		d = NumberUtil.formatAndRoundDouble(d, 4);

		return d;
	}

	

	/**
	 * @param latitude the latitude to set
	 */
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	/**
	 * @param longitude the longitude to set
	 */
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	/**
	 * @param altitude the altitude to set
	 */
	public void setAltitude(double altitude) {
		this.altitude = altitude;
	}

	/**
	 * @return the altitude
	 */
	public double getAltitude() {
		return this.altitude;
	}

	/**
	 * @return the latitude
	 */
	public double getLatitude() {
		return this.latitude;
	}

	/**
	 * @return the longitude
	 */
	public double getLongitude() {
		return this.longitude;
	}

	public static double getDistanceBetween(double lat1, double lon1,
			double lat2, double lon2, boolean inMiles, Integer limitToRound) {

		double lat1Rad = (3.14159265358979 * lat1) / 180;
		double lon1Rad = (3.14159265358979 * lon1) / 180;
		double lat2Rad = (3.14159265358979 * lat2) / 180;
		double lon2Rad = (3.14159265358979 * lon2) / 180;

		// Expands cos of the central angle as cos(lat1)cos(lat2)cos(lon1 - lon2) +
		// sin(lat1)sin(lat2).
		double cosAngle = Math.cos(lat1Rad) * Math.cos(lat2Rad)
				* Math.cos(lon1Rad) * Math.cos(lon2Rad) + Math.cos(lat1Rad)
				* Math.sin(lon1Rad) * Math.cos(lat2Rad) * Math.sin(lon2Rad)
				+ Math.sin(lat1Rad) * Math.sin(lat2Rad);

		// For nearly equal points, rounding can push the sum just above 1, and acos would then
		// return NaN.
		cosAngle = Math.max(cosAngle, -1d); // just to be sure
		cosAngle = Math.min(cosAngle, 1d);

		double angle = Math.acos(cosAngle);
		// mean earth radius in km
		double km = 6371.0 * angle;

		// Kilometres are rounded to a whole number only above limitToRound. Example: with a limit
		// of 50, 100.4 km gives 100, while 10.4 km is returned unrounded through the final return.
		if (limitToRound != null && km > limitToRound && !inMiles)
			km = Math.round(km);
		else {
			if (inMiles) {
				// The kilometre value is divided by 1.852, and the result is rounded against the
				// same limit. Example: 100 km gives 53.996, which is above 50, so 54.
				double miles = (km / 1.852);

				if (limitToRound != null && miles > limitToRound)
					miles = Math.round(miles);

				return miles;
			}
		}
		return km;
	}

	/**
	 * Even-odd ray casting: each edge crossed by the horizontal line through y, to the right of x,
	 * is counted. x and y must come from getX and getY, like the vertices. An empty list gives
	 * false. The half-open test on Y counts a vertex on the line once and ensures the division
	 * never has equal Y values.
	 */
	public static final boolean isInsidePolygon(
			Vector<GeoCode> listOfPoints, Double x, Double y) {
		if (x == null || y == null)
			return false;

		int cn = 0;
		double polygonPointX, polygonPointY, polygonNextPointX, polygonNextPointY;
		double vt;
		// every edge, the closing one from the last point back to the first included
		for (int i = 0; i < listOfPoints.size(); i++) {
			polygonPointY = listOfPoints.get(i).getY();
			polygonNextPointY = listOfPoints.get((i + 1) % listOfPoints.size()).getY();
			polygonPointX = listOfPoints.get(i).getX();
			polygonNextPointX = listOfPoints.get((i + 1) % listOfPoints.size()).getX();
			if (((polygonPointY <= y) && (polygonNextPointY > y))
					|| ((polygonPointY > y) && (polygonNextPointY <= y))) {
				vt = (y - polygonPointY) / (polygonNextPointY - polygonPointY);
				if (x < (polygonPointX + vt * (polygonNextPointX - polygonPointX)))
					cn++;
			}
		}
		return (cn & 1) == 1;
	}

	/**
	 * Returns the minimum (south-west) and maximum (north-east) corners. An empty list leaves the
	 * bounds null, and unboxing them in getGeoCode throws NullPointerException.
	 */
	public static final Pair<GeoCode, GeoCode> getBound(
			List<GeoCode> listPoint) {

		Double latitudeMin = null;
		Double latitudeMax = null;
		Double longitudeMin = null;
		Double longitudeMax = null;

		for (GeoCode geoCode : listPoint) {
			if (latitudeMin == null || latitudeMin > geoCode.getLatitude())
				latitudeMin = geoCode.getLatitude();
			if (latitudeMax == null || latitudeMax < geoCode.getLatitude())
				latitudeMax = geoCode.getLatitude();

			if (longitudeMin == null || longitudeMin > geoCode.getLongitude())
				longitudeMin = geoCode.getLongitude();
			if (longitudeMax == null || longitudeMax < geoCode.getLongitude())
				longitudeMax = geoCode.getLongitude();
		}
		return new Pair<GeoCode, GeoCode>(getGeoCode(latitudeMin,
				longitudeMin), getGeoCode(latitudeMax, longitudeMax));
	}
	
	/**
	 * Needs a non-empty list and non-null arguments, since the bound comparisons unbox. Points
	 * outside the bounding box return false before any trigonometry runs.
	 */
	public static final boolean isInsidePolygon2(
			List<GeoCode> listPoint, Double latitude, Double longitude) {

		Double latitudeMin = null, latitudeMax = null, longitudeMin = null, longitudeMax = null;

		for (GeoCode geoCode : listPoint) {
			if (latitudeMin == null || latitudeMin > geoCode.getLatitude())
				latitudeMin = geoCode.getLatitude();
			if (latitudeMax == null || latitudeMax < geoCode.getLatitude())
				latitudeMax = geoCode.getLatitude();

			if (longitudeMin == null || longitudeMin > geoCode.getLongitude())
				longitudeMin = geoCode.getLongitude();
			if (longitudeMax == null || longitudeMax < geoCode.getLongitude())
				longitudeMax = geoCode.getLongitude();
		}
		
		if(latitude < latitudeMin ||
				latitude > latitudeMax) return false;
		if(longitude < longitudeMin ||
				longitude > longitudeMax) return false;
		
		// Vertex coordinates are made relative to the point with BigDecimal subtraction at 23
		// significant digits, on the decimal form of each double.
		MathContext MATH_CONTEXT = new MathContext(23);
		
		double angle = 0.0d;
		GeoCode point;
		GeoCode pointA = new GeoCode(), pointB = new GeoCode();
		point = getGeoCode(latitude, longitude);
		
		// A vertex equal to the point would give a zero vector with no meaningful angle, so it
		// counts as inside immediately.
		for (GeoCode vertex : listPoint) {
			if(point.getLatitude() == vertex.getLatitude()
					&& point.getLongitude() == vertex.getLongitude()) return true;
		}
		double lngA,latA,lngB,latB;
		for (int i = 0; i < listPoint.size(); i++) {
			pointA = listPoint.get(i);
			if (i == listPoint.size() - 1) {
				pointB = listPoint.get(0);
			}
			else {
				pointB = listPoint.get(i + 1);
			}
        	lngA = BigDecimal.valueOf(pointA.getLongitude()).subtract(BigDecimal.valueOf(point.getLongitude()),MATH_CONTEXT).doubleValue();
        	latA = BigDecimal.valueOf(pointA.getLatitude()).subtract(BigDecimal.valueOf(point.getLatitude()),MATH_CONTEXT).doubleValue();
        	lngB = BigDecimal.valueOf(pointB.getLongitude()).subtract(BigDecimal.valueOf(point.getLongitude()),MATH_CONTEXT).doubleValue();
        	latB = BigDecimal.valueOf(pointB.getLatitude()).subtract(BigDecimal.valueOf(point.getLatitude()),MATH_CONTEXT).doubleValue();
        	// Sums the signed turn between consecutive vertex directions seen from the point. A
        	// closed loop totals about plus or minus 2 pi when inside and about 0 when outside, so
        	// pi separates the cases. Example: at a square's centre, four edges each add pi/2,
        	// giving 2 pi.
        	angle += angle2D(lngA,latA,lngB,latB);
		}

		// winding angle sum: non-zero winding means the point is inside
		if (Math.abs(angle) > Math.PI)
			return true;
		else
			return false;
	}
	
	public static final boolean isInsidePolygon2(
			Vector<GeoCode> listPoint, Double latitude, Double longitude) {
		// The cast selects the List overload. Without it, the call resolves to this more specific
		// Vector overload and recurses forever.
		return isInsidePolygon2((List<GeoCode>)listPoint,latitude,longitude);
	}

	/**
	 * Returns the signed angle from the first vector to the second, normalized into [-pi, pi].
	 * Example: 170 degrees then -170 degrees gives -340, corrected to +20.
	 */
	private static double angle2D(double x1, double y1, double x2, double y2) {
		double theta1 = Math.atan2(y1, x1);
		double theta2 = Math.atan2(y2, x2);
		double dtheta = theta2 - theta1;
		while (dtheta > Math.PI)
			dtheta -= Math.PI * 2d;
		while (dtheta < -Math.PI)
			dtheta += Math.PI * 2d;

		return (dtheta);
	}

	// transform in Mercator X
	public double getX() {
		return GeoCode.R_MAJOR * Math.toRadians(this.longitude);
	}

	// transform in Mercator Y
	public double getY() {
		// The clamp is stored back into the field. At plus or minus 90, ts would be 0 and log(0)
		// infinite.
		if (this.latitude > 89.5)
			this.latitude = 89.5;
		if (this.latitude < -89.5)
			this.latitude = -89.5;
		// Ellipsoidal Mercator: the eccentricity comes from the radius ratio, and y = -R ln(ts).
		// Example: latitude 0 gives con = 1 and ts = tan(pi/4) = 1, so y = 0.
		double temp = GeoCode.R_MINOR / GeoCode.R_MAJOR;
		double es = 1.0 - (temp * temp);
		double eccent = Math.sqrt(es);
		double phi = Math.toRadians(this.latitude);
		double sinphi = Math.sin(phi);
		double con = eccent * sinphi;
		double com = 0.5 * eccent;
		con = Math.pow(((1.0 - con) / (1.0 + con)), com);
		double ts = Math.tan(0.5 * ((Math.PI * 0.5) - phi)) / con;
		return 0 - GeoCode.R_MAJOR * Math.log(ts);
	}

	/**
	 * return a geocode for the given coordinates
	 * 
	 * @param lat
	 * @param lon
	 * @return
	 */
	public static GeoCode getGeoCode(double lat, double lon) {
		// Altitude stays 0 from the no-argument constructor.
		GeoCode geocode = new GeoCode();
		geocode.setLatitude(lat);
		geocode.setLongitude(lon);

		return geocode;
	}

	/**
	 * Times 3000 winding tests over a three-vertex polygon, then prints both containment methods
	 * for the same points. The third point's longitude lies outside the bounding box.
	 */
	public static void main(String[] args) {
		Vector<GeoCode> listOfPoints = new Vector<GeoCode>();
		listOfPoints.add(getGeoCode(43.691857d,7.243938d));
		listOfPoints.add(getGeoCode(43.711961d,7.288227d));
		listOfPoints.add(getGeoCode(43.69074d,7.293377d));
		
		long start = System.currentTimeMillis();
		for(int i = 0; i < 1000; i++){
			GeoCode.isInsidePolygon2(listOfPoints, 43.705078d,7.265064d);
			GeoCode.isInsidePolygon2(listOfPoints, 43.694671d,7.259978d);
			GeoCode.isInsidePolygon2(listOfPoints, 43.691208d,-79.625107d);
		}
		System.out.println("Processing time : " + (System.currentTimeMillis() - start));
		System.out.println(GeoCode.isInsidePolygon2(listOfPoints, 43.705078d,7.265064d));
		System.out.println(GeoCode.isInsidePolygon2(listOfPoints, 43.694671d,7.259978d));
		System.out.println(GeoCode.isInsidePolygon2(listOfPoints, 43.691208d,-79.625107d));
		
		GeoCode geoCode = getGeoCode(43.705078d,7.265064d);
		System.out.println(GeoCode.isInsidePolygon(listOfPoints, geoCode.getX(),geoCode.getY()));
		geoCode = getGeoCode(43.694671d,7.259978d);
		System.out.println(GeoCode.isInsidePolygon(listOfPoints, geoCode.getX(),geoCode.getY()));
		geoCode = getGeoCode(43.691208d,-79.625107d);
		System.out.println(GeoCode.isInsidePolygon(listOfPoints, geoCode.getX(),geoCode.getY()));
		
		
		double lon2=-4.09789899999998;
		double lat2=47.997542;
		double lon1=-4.097898999999984;
		double lat1=47.997542;
		// Compares two points whose longitudes differ by about 1.4e-14 degrees, which exercises
		// the cosine clamp.
		System.out.println(GeoCode.getDistanceBetween(lat1, lon1,lat2,lon2, false, 50));

	}


	
}
