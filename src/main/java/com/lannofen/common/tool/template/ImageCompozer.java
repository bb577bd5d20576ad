/*
 * Builds a map picture around one longitude/latitude point from 256-pixel web map tiles, and marks
 * that point. A constructor turns the point into the z/x/y of its center tile, fetches the
 * neighbouring tiles into tilesList by position key, then calls Compoze. Compoze paints the tiles
 * into a 768-pixel canvas held in buffImg and draws a marker at the point. addNewMarker and
 * addLogo paint further onto that same canvas, so they must run after construction; any later
 * Compoze call repaints the canvas and drops them. The write and get methods crop or scale the
 * canvas to the requested size on output, and the static helpers convert between coordinate forms.
 */
package com.lannofen.common.tool.template;

import java.awt.Image;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public class ImageCompozer {
	
	/**
	 * Zoom, tile column and tile row of the center tile, parsed from the z/x/y string that
	 * getTileNumber returns.
	 */
	private Integer z;
	private Integer x;
	private Integer y;
	private Double longitude;
	private Double latitude;
	/**
	 * Pixel offset of the point inside the center tile, from 0 to 255, set by worldToTile().
	 */
	private Integer pointTileX;
	private Integer pointTileY;
	private Integer zoom;
	private Integer size;
	/**
	 * Fractional parts of the point's tile coordinates, from 0 up to but not including 1; only the
	 * 512 output size reads them.
	 */
	private Double centeringFactorX;
	private Double centeringFactorY;
	/**
	 * Tiles keyed by grid position, filled once by createTilesMap and read by Compoze.
	 */
	private Map<Integer,BufferedImage> tilesList = new HashMap<Integer,BufferedImage>();
	/**
	 * The 768x768 composed canvas; each Compoze call replaces it, and markers and logos draw onto
	 * it.
	 */
	private BufferedImage buffImg;
	
	/**
	 * getTileNumber takes latitude first, so lat and lon swap order in that call.
	 * lannofenOsmNumber appears only in the default tile base, and a lannofen.tiles.url system
	 * property replaces the whole base. That base must end with a slash because z/x/y.png is
	 * appended to it directly. Tiles are fetched before Compoze because Compoze reads tilesList.
	 */
	public ImageCompozer(Double lon, Double lat, Integer zoom, Integer lannofenOsmNumber, Integer imageSize) {
		this.longitude=lon;
		this.latitude=lat;
		this.zoom=zoom;
		this.size=imageSize;
		String centerTile = getTileNumber(lat, lon, zoom);
		centerTile=centerTile.trim();
		// Splitting on "/" yields zoom, x and y in that order, matching how getTileNumber builds
		// the string.
		String[] centerTilePath = centerTile.split("/");
		this.z= Integer.valueOf(centerTilePath[0]);
		this.x= Integer.valueOf(centerTilePath[1]);
		this.y= Integer.valueOf(centerTilePath[2]);
		String osmUrlPart = System.getProperty("lannofen.tiles.url", "http://osm"+lannofenOsmNumber+".tiles.example/osm/");
		createTilesMap(osmUrlPart);
		this.Compoze();
	}
	/**
	 * Same steps as the other constructor, with a different default tile base and no server
	 * number.
	 */
	public ImageCompozer(Double lon, Double lat, Integer zoom, Integer imageSize) {
		this.longitude=lon;
		this.latitude=lat;
		this.zoom=zoom;
		this.size=imageSize;
		String centerTile = getTileNumber(lat, lon, zoom);
		centerTile=centerTile.trim();
		String[] centerTilePath = centerTile.split("/");
		this.z= Integer.valueOf(centerTilePath[0]);
		this.x= Integer.valueOf(centerTilePath[1]);
		this.y= Integer.valueOf(centerTilePath[2]);
		String osmUrlPart = System.getProperty("lannofen.tiles.url", "http://c.tile.openstreetmap.org/");
		createTilesMap(osmUrlPart);
		this.Compoze();
	}
	
	// Fetches the center tile, its eight neighbours and a column of tiles at x+2.
	private void createTilesMap(String url) {
		// Zero-filled RGB placeholders, so a tile that fails to load shows as a black square.
		BufferedImage buffImg = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
		BufferedImage buffImg1 = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
		BufferedImage buffImg2 = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
		BufferedImage buffImg3 = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
		BufferedImage buffImg4 = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
		BufferedImage buffImg5 = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
		BufferedImage buffImg6 = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
		BufferedImage buffImg7 = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
		BufferedImage buffImg8 = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
		BufferedImage buffImg9 = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
		BufferedImage buffImg10 = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
		BufferedImage buffImg11 = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
		
		// a tile that cannot be read stays blank, the others are still read
		buffImg = readTile(url+z+"/"+x+"/"+y+".png", buffImg);
		buffImg1 = readTile(url+z+"/"+(x+1)+"/"+y+".png", buffImg1);
		buffImg2 = readTile(url+z+"/"+x+"/"+(y+1)+".png", buffImg2);
		buffImg3 = readTile(url+z+"/"+x+"/"+(y-1)+".png", buffImg3);
		buffImg4 = readTile(url+z+"/"+(x-1)+"/"+y+".png", buffImg4);
		buffImg5 = readTile(url+z+"/"+(x+1)+"/"+(y+1)+".png", buffImg5);
		buffImg6 = readTile(url+z+"/"+(x+1)+"/"+(y-1)+".png", buffImg6);
		buffImg7 = readTile(url+z+"/"+(x-1)+"/"+(y+1)+".png", buffImg7);
		buffImg8 = readTile(url+z+"/"+(x-1)+"/"+(y-1)+".png", buffImg8);
		buffImg9 = readTile(url+z+"/"+(x+2)+"/"+(y-1)+".png", buffImg9);
		buffImg10 = readTile(url+z+"/"+(x+2)+"/"+(y)+".png", buffImg10);
		buffImg11 = readTile(url+z+"/"+(x+2)+"/"+(y+1)+".png", buffImg11);
		// Keys: 0 is the center, 1 is right (x+1), 2 is below (y+1), 3 is above, 4 is left, 5 is
		// below-right, 6 is above-right, 7 is below-left, 8 is above-left, and 9 to 11 are the x+2
		// column from top to bottom. Compoze relies on this numbering.
		tilesList.put(0, buffImg);
		tilesList.put(1, buffImg1);
		tilesList.put(2, buffImg2);
		tilesList.put(3, buffImg3);
		tilesList.put(4, buffImg4);
		tilesList.put(5, buffImg5);
		tilesList.put(6, buffImg6);
		tilesList.put(7, buffImg7);
		tilesList.put(8, buffImg8);
		tilesList.put(9, buffImg9);
		tilesList.put(10, buffImg10);
		tilesList.put(11, buffImg11);
	}
	
	/**
	 * A malformed URL or any read error arrives here as an IOException, so the stack trace is
	 * printed and the given placeholder is returned instead of a tile.
	 */
	private static BufferedImage readTile(String url, BufferedImage blank) {
		try {
			return ImageIO.read(new URL(url));
		} catch (IOException e) {
			e.printStackTrace();
			return blank;
		}
	}
	
	/**
	 * Recomputes the point's pixel offset, then draws the marker scaled to 40x58. The center tile
	 * sits at 256,256 in the canvas, so the point lies at 256+pointTileX; subtracting 10 and 25
	 * shifts the marker image left and up from it.
	 */
	private void setMarker(){
		this.worldToTile();
		
		Image markerResize = getMarker().getScaledInstance(40, 58, Image.SCALE_SMOOTH);
		buffImg.createGraphics().drawImage(markerResize, 256+pointTileX-10, 256+pointTileY-25,null);
	}

	/**
	 * Takes X as longitude and Y as latitude. The point's own tile is compared with the center
	 * tile to find which cell of the 3x3 block holds it, and originX/originY become that cell's
	 * top-left corner in the canvas; the pixel offset inside the tile is then added. Example: a
	 * point in tile x+1, y satisfies tileX-1 == x, giving origin 512,256. Points outside the 3x3
	 * block match no branch and are not drawn. Unlike setMarker, this draws the marker unscaled.
	 */
	public void addNewMarker(Point2D pointToMark){
		Integer originX = null;
		Integer originY = null;
		Point point = 	worldToTile(pointToMark.getX(), pointToMark.getY(), zoom);
		String tiles = getTileNumber(pointToMark.getY(), pointToMark.getX(), zoom);
		tiles=tiles.trim();
		String[] tilesPath = tiles.split("/");
		Integer tileX = Integer.valueOf(tilesPath[1]);
		Integer tileY = Integer.valueOf(tilesPath[2]);
		// Comparing the String forms of two ints gives the same result as comparing the ints
		// themselves.
		if(String.valueOf(tileX).equalsIgnoreCase(String.valueOf(x)) && String.valueOf(tileY).equalsIgnoreCase(String.valueOf(y)) ){
			originX=256;
			originY=256;
		}else if(String.valueOf(tileX-1).equalsIgnoreCase(String.valueOf(x)) && String.valueOf(tileY).equalsIgnoreCase(String.valueOf(y)) ){
			originX=512;
			originY=256;		
		}else if(String.valueOf(tileX).equalsIgnoreCase(String.valueOf(x)) && String.valueOf(tileY-1).equalsIgnoreCase(String.valueOf(y)) ){
			originX=256;
			originY=512;		
		}else if(String.valueOf(tileX).equalsIgnoreCase(String.valueOf(x)) && String.valueOf(tileY+1).equalsIgnoreCase(String.valueOf(y)) ){
			originX=256;
			originY=0;		
		}else if(String.valueOf(tileX+1).equalsIgnoreCase(String.valueOf(x)) && String.valueOf(tileY).equalsIgnoreCase(String.valueOf(y)) ){
			originX=0;
			originY=256;		
		}else if(String.valueOf(tileX-1).equalsIgnoreCase(String.valueOf(x)) && String.valueOf(tileY-1).equalsIgnoreCase(String.valueOf(y)) ){
			originX=512;
			originY=512;		
		}else if(String.valueOf(tileX-1).equalsIgnoreCase(String.valueOf(x)) && String.valueOf(tileY+1).equalsIgnoreCase(String.valueOf(y)) ){
			originX=512;
			originY=0;		
		}else if(String.valueOf(tileX+1).equalsIgnoreCase(String.valueOf(x)) && String.valueOf(tileY-1).equalsIgnoreCase(String.valueOf(y)) ){
			originX=0;
			originY=512;		
		}else if(String.valueOf(tileX+1).equalsIgnoreCase(String.valueOf(x)) && String.valueOf(tileY+1).equalsIgnoreCase(String.valueOf(y)) ){
			originX=0;
			originY=0;		
		}
		if(originX!=null && originY!=null){
			buffImg.createGraphics().drawImage(getMarker(), (int) (originX+point.getX())-10, (int)(originY+point.getY())-25,null);
		}
	}
	
	/**
	 * Web Mercator projection: X and Y are tile coordinates at this zoom, where the integer parts
	 * are tile numbers and the fractional parts are the position inside the tile. Example: lon 45
	 * at zoom 1 gives X = 225/360*2 = 1.25, so centeringFactorX is 0.25 and pointTileX is 64.
	 */
	private void worldToTile(){
		double X = (longitude+180) / 360 * (1<<zoom) ;
		double Y = (1 - Math.log(Math.tan(latitude * Math.PI / 180) + 1 / Math.cos(latitude * Math.PI / 180)) / Math.PI) / 2 * (1<<zoom) ;
		long intPartX = (long) X;
		Double floatPartX = X - intPartX;
		long intPartY = (long) Y;
		Double floatPartY = Y - intPartY;
		this.centeringFactorX=floatPartX;
		this.centeringFactorY=floatPartY;
		pointTileX=(int) (floatPartX*256);
		pointTileY=(int) (floatPartY*256);
	}
	
	/**
	 * Static form of the same projection for any point. It returns only the pixel offset inside
	 * the point's tile, not the tile number, which comes from getTileNumber.
	 */
	public static Point worldToTile(Double lon, Double lat, Integer zoom){
		double X = (lon+180) / 360 * (1<<zoom) ;
		double Y = (1 - Math.log(Math.tan(lat * Math.PI / 180) + 1 / Math.cos(lat * Math.PI / 180)) / Math.PI) / 2 * (1<<zoom) ;
		long intPartX = (long) X;
		Double floatPartX = X - intPartX;
		long intPartY = (long) Y;
		Double floatPartY = Y - intPartY;

		return new Point((int)(floatPartX*256),(int)(floatPartY*256));
	}
	
	/**
	 * Builds a fresh transparent 768x768 canvas, places each tile at its grid cell with the center
	 * tile at 256,256, then adds the point marker. Calling it again discards any markers and logos
	 * drawn since the last call.
	 */
	public void Compoze(){
		buffImg = new BufferedImage(768, 768, BufferedImage.TYPE_INT_ARGB);
		buffImg.createGraphics().drawImage(tilesList.get(0), 256, 256,null);
		buffImg.createGraphics().drawImage(tilesList.get(2), 256, 512,null);
		buffImg.createGraphics().drawImage(tilesList.get(1), 512, 256,null);
		buffImg.createGraphics().drawImage(tilesList.get(4), 0, 256,null);
		buffImg.createGraphics().drawImage(tilesList.get(3), 256, 0,null);
		buffImg.createGraphics().drawImage(tilesList.get(5), 512, 512,null);
		buffImg.createGraphics().drawImage(tilesList.get(7), 0, 512,null);
		buffImg.createGraphics().drawImage(tilesList.get(6), 512, 0,null);
		buffImg.createGraphics().drawImage(tilesList.get(8), 0, 0,null);
		buffImg.createGraphics().drawImage(tilesList.get(11), 768, 512,null);
		buffImg.createGraphics().drawImage(tilesList.get(10), 768, 256,null);
		buffImg.createGraphics().drawImage(tilesList.get(9), 768, 0,null);
		
		setMarker();
	}
	
	/**
	 * Writes the size-adjusted image as PNG to a file; write failures are printed, not thrown.
	 */
	public void WriteImage(String savePath){
		BufferedImage bimg = transformImage();
		File imageFile = new File(savePath);
		try {
			ImageIO.write(bimg, "png", imageFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Writes the full canvas as PNG, whatever the requested size.
	 */
	public void WriteImageUntransformed(String savePath){
		File imageFile = new File(savePath);
		try {
			ImageIO.write(buffImg, "png", imageFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same output as WriteImage, sent to a stream that the caller supplies and this method does
	 * not close.
	 */
	public void WriteImageToOutputStream(OutputStream os){
		BufferedImage bimg = transformImage();
		try {
			ImageIO.write(bimg, "png", os);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * For size 768 this returns the canvas object itself, so drawing on the returned image also
	 * changes the composer's image.
	 */
	public BufferedImage getImage(){
		return transformImage();
	}
	
	/**
	 * Only sizes 768, 512 and 256 are handled; any other size returns an empty transparent image
	 * of that size. For 256, the shift puts the point at the output center: with pointTileX 64 the
	 * point is at canvas x 320, the translation is -128-64 = -192, and 320-192 = 128. For 512, the
	 * shift is 256 times the fractional offset (for example -64 for 0.25) plus a 1.02 scale; both
	 * sizes use bicubic sampling.
	 */
	private BufferedImage transformImage(){
		BufferedImage bimg = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
		AffineTransform at = new AffineTransform();
		
		if(size==768){
			bimg=buffImg;
		}else if(size==512){
			at.translate(-(size/2)*this.centeringFactorX, -(size/2)*this.centeringFactorY);
			at.scale(1.02, 1.02);
			AffineTransformOp op = new AffineTransformOp(at, new RenderingHints(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC));
	        op.filter(buffImg, bimg);
		}else if(size==256){
			at.translate(-size/2-pointTileX, -size/2-pointTileY);
			at.scale(1, 1);
			AffineTransformOp op = new AffineTransformOp(at, new RenderingHints(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC));
	        op.filter(buffImg, bimg);
		}
		return bimg;
	}
	
	/**
	 * Slippy-map tile numbering: x comes from longitude and y from the Mercator-projected
	 * latitude, both floored. Example: lat 0, lon 0 at zoom 1 gives x = floor(180/360*2) = 1 and y
	 * = floor((1-0)/2*2) = 1, so "1/1/1".
	 */
	private String getTileNumber(final double lat, final double lon, final int zoom) {
		int xtile = (int)Math.floor( (lon + 180) / 360 * (1<<zoom) );
		int ytile = (int)Math.floor( (1 - Math.log(Math.tan(Math.toRadians(lat)) + 1 / Math.cos(Math.toRadians(lat))) / Math.PI) / 2 * (1<<zoom) );
		return ""+zoom+"/"+xtile+"/"+ytile+"";
	}
	
	/**
	 * Same numbering as getTileNumber, returned as {zoom, x, y} instead of a string.
	 */
	public static Integer[] getTilePath(final double lat, final double lon, final int zoom) {
		Integer[] tilePath = {0,0,0};
		int xtile = (int)Math.floor( (lon + 180) / 360 * (1<<zoom) );
		int ytile = (int)Math.floor( (1 - Math.log(Math.tan(Math.toRadians(lat)) + 1 / Math.cos(Math.toRadians(lat))) / Math.PI) / 2 * (1<<zoom) );
		tilePath[0]=zoom;
		tilePath[1]=xtile;
		tilePath[2]=ytile;
		return tilePath ;
	}
	
	/**
	 * Fetches the marker on every call, from the lannofen.marker.url system property or a default
	 * URL. On failure it returns a transparent 100x105 image, so nothing visible is drawn.
	 */
	private BufferedImage getMarker(){
		BufferedImage markerImg = new BufferedImage(100, 105, BufferedImage.TYPE_INT_ARGB);
		try{
			markerImg = ImageIO.read(new URL(System.getProperty("lannofen.marker.url", "http://maps.google.com/mapfiles/marker.png")));
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return markerImg;
	}
	
	/**
	 * Draws the image file scaled to logoWidth x logoHeight at the canvas's bottom-right corner;
	 * if reading fails, the transparent placeholder of that size is drawn instead. Because it
	 * changes the canvas, it must follow construction and come before any output call.
	 */
	public void addLogo(String logoPath, Integer logoWidth, Integer logoHeight){
		BufferedImage logo = new BufferedImage(logoWidth, logoHeight, BufferedImage.TYPE_INT_ARGB);
		try {
			logo = ImageIO.read(new File(logoPath));
		} catch (IOException e) {
			e.printStackTrace();
		} 
		buffImg.createGraphics().drawImage(logo,buffImg.getWidth()-logoWidth,buffImg.getHeight()-logoHeight,logoWidth, logoHeight, null);
	}
	
	/**
	 * Converts a geodetic position to Earth-centred Cartesian coordinates on an ellipsoid with
	 * equatorial radius Re and polar radius Rp in metres, and only prints the result. Example: lon
	 * 0, lat 0, alt 0 gives term1 = Re, so x = 6378137, y = 0 and z = 0.
	 */
	public static void lonLatAltToWorldCoord(double lon,double lat,int alt)
	{
	    double Re = 6.378137*1000000;
	    double Rp = 6.35675231424518*1000000;
	    double latrad = lat/180*Math.PI;
	    double lonrad = lon/180*Math.PI;

	    double coslat =  Math.cos(latrad);
	    double sinlat = Math.sin(latrad);
	    double coslon = Math.cos(lonrad);
	    double sinlon = Math.sin(lonrad);
	    double term1 = (Re*Re* coslat)/Math.sqrt(Re*Re*coslat*coslat + Rp*Rp*sinlat*sinlat);
	    double term2 = alt*coslat + term1;
	    double x = coslon*term2;
	    double y = sinlon*term2;
	    double z = alt*sinlat + (Rp*Rp*sinlat)/Math.sqrt(Re*Re*coslat*coslat + Rp*Rp*sinlat*sinlat);
	    System.out.println("x : "+x+" y : "+y+" z : "+z);
	}
	
	/**
	 * Set by Compoze, which every constructor runs.
	 */
	public Integer getPointTileX(){
		return pointTileX;
	}
	
	public Integer getPointTileY(){
		return pointTileY;
	}
	
	/**
	 * Truncates rather than rounds each part; minutes and seconds are made positive, so only the
	 * degrees carry a sign. Example: -12.5 gives mod -0.5 and degrees "-12", then -30 minutes
	 * become 30 and seconds are 0, producing -12°30'0".
	 */
	public static String decimalToDMS(double coord) {
	    double mod = coord % 1;
	    int intPart = (int)coord;

	    String degrees = String.valueOf(intPart);

	    coord = mod * 60;
	    mod = coord % 1;
	    intPart = (int)coord;
	    if (intPart < 0) {
	        // Convert number to positive if it's negative.
	        intPart *= -1;
	    }

	    String minutes = String.valueOf(intPart);

	    // Get seconds
	    coord = mod * 60;
	    intPart = (int)coord;
	    if (intPart < 0) {
	        // Convert number to positive if it's negative.
	        intPart *= -1;
	    }
	    String seconds = String.valueOf(intPart);

	    return degrees + "°" +  minutes + "'" + seconds + "\"";
	}

	/**
	 * Degrees and minutes are floored while seconds keep their fraction, and W or S makes the
	 * result negative. Example: S, 12, 30, 36 gives -(12 + 0.5 + 0.01) = -12.51.
	 */
	public static Double DMSToDecimal(String hemisphere, double degres, double minutes, double secondes){
		double LatOrLon=0.0;
		double signe = 1.0;
		if(hemisphere.equals("W") || hemisphere.equals("S"))
			signe = -1.0;
		LatOrLon = signe*(Math.floor(degres) + Math.floor(minutes)/60 + secondes/3600);
		return LatOrLon;
	}
	
	/**
	 * Accepts either a leading hemisphere letter, as in N 12° 30' 36" with spaces removed first,
	 * or a trailing one, as in 12°30'36"S. In the trailing form the letter is the text after the
	 * closing quote, so input without it fails with an index error. Numbers that cannot be parsed
	 * throw NumberFormatException. Example: the leading form splits into "N12" and "30'36"",
	 * giving N, 12, 30 and 36.
	 */
	public static Double DMSToDecimal(String coordinates){
		double LatOrLon=0.0;
		double signe = 1.0;
		Double degres = 0.0;
		Double minutes = 0.0;
		Double secondes = 0.0;
		String hemisphere;
		if(coordinates.startsWith("N") || coordinates.startsWith("S") || coordinates.startsWith("E") || coordinates.startsWith("W")){
			String[] total=coordinates.replace(" ", "").split("°");
			hemisphere = String.valueOf(total[0].charAt(0));
			degres=Double.valueOf(total[0].replace(hemisphere,"").trim());
			minutes=Double.valueOf(total[1].split("'")[0].trim());
			secondes=Double.valueOf(total[1].split("'")[1].split("\"")[0].trim());
		}else{
			String[] total=coordinates.split("°");
			degres=Double.valueOf(total[0].trim());
			minutes=Double.valueOf(total[1].split("'")[0].trim());
			secondes=Double.valueOf(total[1].split("'")[1].split("\"")[0].trim());
			hemisphere = total[1].split("'")[1].split("\"")[1].trim();
		}
		System.out.println(degres+", "+minutes+", "+secondes+", "+hemisphere);
		if(hemisphere.equals("W") || hemisphere.equals("S"))
			signe = -1.0;
		LatOrLon = signe*(Math.floor(degres) + Math.floor(minutes)/60 + secondes/3600);
		return LatOrLon;
	}
	
}
