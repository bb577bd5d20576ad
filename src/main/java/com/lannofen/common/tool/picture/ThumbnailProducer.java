/*
 * Produces JPEG thumbnails from images fetched by URL or read from a local path. Images are scaled
 * to fit inside a width by height box with their aspect ratio kept, or kept at their original size
 * when the object is built without dimensions. Instance methods load the image, either through the
 * AWT toolkit or, in the V2 variant, through an HTTP GET. They then size the thumbnail from the
 * constructor's fields, draw it with bilinear interpolation into an RGB buffer, and pass it to
 * writeJpeg at a clamped quality, returning an int status from the COMPRESSING_RESULT constants
 * instead of throwing. The static generateThumbnail path loads on a shared daemon pool under a
 * timeout, and other statics derive encoded URLs, directory paths or file names from a URL.
 */
package com.lannofen.common.tool.picture;

import com.lannofen.common.tool.exception.ExceptionManager;
import com.lannofen.common.tool.simple.SimpleInteger;
import com.lannofen.common.tool.system.DaemonThreadFactory;

import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Iterator;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.ImageIcon;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.SimpleHttpConnectionManager;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;

/**
 * Class Picture manipulation tools
 *
 */
public class ThumbnailProducer {
    /**
     * Used only by encodeUrl: group 1 is the literal scheme http, group 2 the authority up to the
     * first slash, group 3 a path of a slash plus at least one character, so https URLs or a URL
     * ending right after the host do not match.
     */
    private static final String URL_PATTERN_STRING = "(http)://([^/]+)(/.+)";
	/**
	 * Splits an authority such as "host:8080" into host and port; the greedy first group takes
	 * everything before the last colon that is followed only by digits.
	 */
	private static final String HOST_WITH_PORT_PATTERN_STRING = "(.+):(\\d+)";
	private static final String URL_SEPARATOR = "/";
	private static final String EMPTY_STR = "";
	private static final String HTTP = "http://";
    /**
     * Callers use a 0 to 100 scale; writeJpeg divides by the max to reach the 0.0 to 1.0 range
     * ImageIO expects.
     */
    public static final int COMPRESSING_QUALITY_MAX = 100;
    public static final int COMPRESSING_QUALITY_MIN = 0;
    /**
     * 0 is success, 1 means the output exists and was not overwritten, and -1 is a generic
     * failure; the 1000-series codes come only from getImageFromUrl and reach callers through
     * convertForThumbnailByUrlOrPathV2 when loading by URL.
     */
    public static final int COMPRESSING_RESULT_SUCCESS = 0;
    public static final int COMPRESSING_RESULT_ALREADY_EXIST = 1;
    public static final int COMPRESSING_RESULT_FAILED = -1;
    public static final int COMPRESSING_RESULT_CONNECTION_ERROR = 1000;
    public static final int COMPRESSING_RESULT_CONNECTION_HTTP_ERROR = 1001;
    public static final int COMPRESSING_RESULT_CONNECTION_SOCKET_ERROR = 1002;
    public static final int COMPRESSING_RESULT_CONNECTION_IO_ERROR = 1003;
    public static final int COMPRESSING_RESULT_CONNECTION_ERROR_404 = 1404;
    /**
     * Shared by every generateThumbnail call; the cached pool grows with concurrent loads and its
     * daemon threads do not keep the JVM alive.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool(new DaemonThreadFactory("ImageLoader"));
    private static final Logger logger = Logger.getLogger(ThumbnailProducer.class);

    /**
     * Target box for resizing; ratio is width over height, and when height is 0 it stays at its
     * default of 1.
     */
    private int                     width;
    private int                     height;
    private double                  ratio = 1d;

	/**
	 * When false, thumbnails keep the source size and are only re-encoded as JPEG; only the no-arg
	 * constructor clears it.
	 */
	boolean resize = true;
    /**
     * Constructor of the class
     */
    public ThumbnailProducer(final int width, final int height) {
    	this.width = width;
		this.height = height;
        if (height != 0) {
            // Example: a 120 by 80 box gives a ratio of 1.5.
            this.ratio = width / (double)height;
        }
	}
    
    /**
     * Constructor of the class
     */
    public ThumbnailProducer() {
    	resize = false;
	}

	public static String getRelativePathByUrl(String url) {
    	 // Uses the platform separator, so the same URL yields different strings on different
    	 // systems.
    	 return getRelativePathByUrl(url, File.separator);
    }
    
    public static String getRelativePathByUrl(String url, String fileSeparator) {
    	String path = EMPTY_STR;
        if (url != null && !EMPTY_STR.equals(url.trim())) {
            String url_without_http = EMPTY_STR;
            if(url.startsWith(HTTP)) {
            	url_without_http = url.substring((HTTP).length());
            } else {
            	url_without_http = url;
            }
        // String.split drops trailing empty strings, so "host/a/" splits into host and a and
        // yields "host/".
        String[] result = url_without_http.split(URL_SEPARATOR);    
            for( int x = 0; x < result.length-1; x++) {
                path += result[x] + fileSeparator;
            }
        }
        return path;
    }

    public static String getFileNameByUrl(String url) {
        String filename = EMPTY_STR;
        if (url != null && !EMPTY_STR.equals(url.trim())) {
            if(url.startsWith(HTTP)) {
                url = url.substring((HTTP).length());
            }
            String[] result = url.split("/");    
            for( int x = 0; x < result.length; x++) {
                if(x == result.length - 1) filename += result[x];
            }
        }
        return filename;
    }
    
    /**
     * Return 0 if convert succed
     * Return 1 if jpg file already exist
     * Return -1 if convert failed
     * @param url String of a picture's url
     * @param filename String of the pathname of the result convert working output
     * @return An int of the convert working result
     */
    public int convertForThumbnail(final String url, final String filename) {
    	// Full quality, overwriting any existing output, loading by URL.
    	return convertForThumbnail(url, filename, COMPRESSING_QUALITY_MAX, true);
    }
    
    public int convertForThumbnailByPath(final String path, final String filename) {
    	return convertForThumbnailByUrlOrPath(path, filename, COMPRESSING_QUALITY_MAX, true, false);
    }
    
    public int convertForThumbnailByUrl(final String url, final String filename) {
    	return convertForThumbnailByUrlOrPath(url, filename, COMPRESSING_QUALITY_MAX, true, true);
    }
    
    public int convertForThumbnailByPath(final String path, final String filename, int compressing_quality, boolean forceRewrite) {
    	return convertForThumbnailByUrlOrPath(path, filename, compressing_quality, forceRewrite, false);
    }

    public int convertForThumbnailByUrl(final String url, final String filename, int compressing_quality, boolean forceRewrite) {
    	return convertForThumbnailByUrlOrPath(url, filename, compressing_quality, forceRewrite, true);
    }

    /**
     * Writes the image as a JPEG at the given quality (0 to 100).
     * @return false if no JPEG writer is available
     */
    private static boolean writeJpeg(BufferedImage image, int compressing_quality, OutputStream out) throws IOException {
        // The first registered JPEG writer is used; an empty iterator makes the caller report
        // failure.
        Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName("jpeg");
        if (!writers.hasNext()) {
            return false;
        }
        ImageWriter writer = writers.next();
        ImageWriteParam param = writer.getDefaultWriteParam();
        // Explicit mode must be set before setCompressionQuality, or ImageWriteParam throws
        // IllegalStateException.
        param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        // Example: quality 75 becomes 0.75f.
        param.setCompressionQuality(compressing_quality / (float) COMPRESSING_QUALITY_MAX);
        // Closing the ImageOutputStream here flushes its data to out before the caller closes out.
        try (ImageOutputStream ios = ImageIO.createImageOutputStream(out)) {
            writer.setOutput(ios);
            writer.write(null, new IIOImage(image, null, null), param);
        } finally {
            writer.dispose();
        }
        return true;
    }

    /**
     * Clamps the quality, loads the image through the toolkit, sizes and draws the thumbnail, then
     * writes it to filename. Every failure, including a malformed URL or an exception while
     * loading or writing, ends as COMPRESSING_RESULT_FAILED, so this method never returns the
     * connection codes.
     */
    public int convertForThumbnailByUrlOrPath(final String urlOrPath, final String filename, int compressing_quality, boolean forceRewrite, boolean byUrl) {
    	File checker = new File(filename);
        int compressing_result = COMPRESSING_RESULT_SUCCESS;
        BufferedOutputStream out = null;
        try {
	        // Checked before any loading; returning inside the try still runs the finally, where
	        // out is still null.
	        if(checker.exists() && !forceRewrite) {
	        	return COMPRESSING_RESULT_ALREADY_EXIST;
	        } else {
	            // Example: 150 becomes 100 and -5 becomes 0.
	            if(compressing_quality > COMPRESSING_QUALITY_MAX) {
	            	compressing_quality = COMPRESSING_QUALITY_MAX;
	            } else if(compressing_quality < COMPRESSING_QUALITY_MIN) {
	            	compressing_quality = COMPRESSING_QUALITY_MIN;
	            }

                logger.debug("urlOrPath = "+urlOrPath);
	            Image image = null;
	            if(byUrl) {
	            	// Toolkit.getImage returns at once and loads asynchronously, so the
	            	// MediaTracker below is what waits for the pixels.
	            	image = Toolkit.getDefaultToolkit().getImage(new URL(urlOrPath));
	            } else {
	            	image = Toolkit.getDefaultToolkit().getImage(urlOrPath);
	            }
	            // The Container only serves as the component MediaTracker requires; waitForID
	            // blocks until the image has loaded or failed, and an interruption lands in the
	            // catch below as a failure.
	            MediaTracker mediaTracker = new MediaTracker(new Container());
	            mediaTracker.addImage(image, 0);
	            mediaTracker.waitForID(0);
	            boolean errorAny = mediaTracker.isErrorAny();
	            // A height of -1 means the toolkit could not determine the image's size.
	            boolean imageHeightNotValid = image == null || image.getHeight(null) == -1;
	            if(errorAny || imageHeightNotValid) {
	            	return COMPRESSING_RESULT_FAILED;
	            } else {
		            int thumbWidth;
		            int thumbHeight;
		            
		            if (resize) {
			            thumbWidth = width;
			            thumbHeight = height;
			            
			            int imageWidth = image.getWidth(null);
			            int imageHeight = image.getHeight(null);
			            double imageRatio = imageWidth / (double)imageHeight;

			            // Fits the wider side to the box. With a 120 by 80 box (ratio 1.5) and an
			            // 800 by 400 image (ratio 2.0), the height becomes (int)(120 / 2.0) = 60,
			            // giving 120 by 60. A 300 by 600 image (ratio 0.5) takes the else branch,
			            // where the width becomes (int)(80 * 0.5) = 40, giving 40 by 80.
			            if (ratio < imageRatio) {
			                thumbHeight = (int)(thumbWidth / imageRatio);
			            }
			            else {
			                thumbWidth = (int)(thumbHeight * imageRatio);
			            }
		            }
		            else {
		            	thumbWidth = image.getWidth(null);
		            	thumbHeight = image.getHeight(null);
		            }
		            
		            // The buffer has no alpha and new pixels start black, so transparent areas of
		            // the source end up over black.
		            BufferedImage thumbImage = new BufferedImage(thumbWidth,
		                       thumbHeight,
		                       BufferedImage.TYPE_INT_RGB);
		            Graphics2D graphics2D = thumbImage.createGraphics();
		            graphics2D.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
		                               RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		            graphics2D.drawImage(image, 0, 0, thumbWidth, thumbHeight, null);
		            // The file is opened only after loading succeeds, so a load failure leaves any
		            // existing file untouched; opening it creates the file or truncates an
		            // existing one.
		            out = new BufferedOutputStream(new FileOutputStream(filename));
		            // When no JPEG writer exists, the file has already been created or truncated
		            // but the result is still failure.
		            if (!writeJpeg(thumbImage, compressing_quality, out)) {
		            	compressing_result = COMPRESSING_RESULT_FAILED;
		            }
	            }
	        }
        } catch (Exception e) {
            logger.warn("Exception @convertForThumbnail "+e);
            compressing_result = COMPRESSING_RESULT_FAILED;
        } finally {
            // Close errors are ignored so they cannot change the result already computed.
            if(out!=null) {
            	try {
            		out.close();
            	}catch (Exception e) {
            		//Nothing to do
            	}
            }
        }
        return compressing_result;
    }
    
    /**
     * Return 0 if convert succed
     * Return 1 if jpg file already exist
     * Return -1 if convert failed
     * @param url String of a picture's url
     * @param filename String of the pathname of the resultat convert working output
     * @param compressing_quality the quality of the result picture
     * @param forceRewrite If true will rewrite an existed file with the same pathname
     * @return An int of the convert working result
     */
    public int convertForThumbnail(final String url, final String filename, int compressing_quality, boolean forceRewrite) {
    	// Same as convertForThumbnailByUrl with these arguments.
    	return convertForThumbnailByUrlOrPath(url, filename, compressing_quality, forceRewrite, true);
    }

    /**
     * This method provide to get an image object froma URL instead "Toolkit.getDefaultToolkit().getImage(urlstring)" method 
     * @param url
     * @param timeoutInMillis
     * @param status
     * 			the status of the http operation, it can be set to following status
     * 				{@link #COMPRESSING_RESULT_SUCCESS}, {@link #COMPRESSING_RESULT_FAILED},
     * 				{@link #COMPRESSING_RESULT_CONNECTION_ERROR}, {@link #COMPRESSING_RESULT_CONNECTION_HTTP_ERROR},
     * 				{@link #COMPRESSING_RESULT_CONNECTION_SOCKET_ERROR}, {@link #COMPRESSING_RESULT_CONNECTION_IO_ERROR}
     * 				{@link #COMPRESSING_RESULT_CONNECTION_ERROR_404}
     * 					
     * @param alwaysCloseConnection
     * 			if is set to true, then after the reading of the image stream, it will close the connection
     * 			for release the port of the local machine
     * @return
     */
    
	private Image getImageFromUrl(final String url,
									final Integer timeoutInMillis,
									final SimpleInteger status, final boolean alwaysCloseConnection) {
		// Returns null on any failure, with status holding the reason.
		Image image = null;
		GetMethod getMethod = null;
		// Preset to failure, so a non-200 response other than 404 is reported as a generic
		// failure.
		status.setValue(COMPRESSING_RESULT_FAILED);
		try {
			getMethod = new GetMethod(url);
			HttpClient httpClient = null;
			if(alwaysCloseConnection) {
				// The argument true makes this manager close the connection on release instead of
				// keeping it open for reuse.
				SimpleHttpConnectionManager simpleConnectionManager = new SimpleHttpConnectionManager(true);
				httpClient = new HttpClient(simpleConnectionManager);
			} else {
				httpClient = new HttpClient();
			}
			if(timeoutInMillis == null) {
				// A null timeout means a 60-second socket read timeout;
				// convertForThumbnailByUrlOrPathV2 always passes null.
				httpClient.getParams().setSoTimeout(60 * 1000);
			} else {
				httpClient.getParams().setSoTimeout(timeoutInMillis);
			}
			int httpCode = httpClient.executeMethod(getMethod);
			if(httpCode == 200) {
				// The whole body is held in memory, and ImageIcon decodes it synchronously.
				byte[] imageBytes = getMethod.getResponseBody();
				if(logger.isDebugEnabled()) logger.debug("getImageFromUrl : reading image stream ...");
				ImageIcon imageIcon = new ImageIcon(imageBytes);
				image = imageIcon.getImage();
				// A non-null image can still have an unknown size of -1, which is why the caller
				// checks the height as well.
				status.setValue(image == null ? COMPRESSING_RESULT_FAILED : COMPRESSING_RESULT_SUCCESS);
				if(logger.isDebugEnabled()) logger.debug("getImageFromUrl : ... done. image = "+image);
			} else {
				if(logger.isDebugEnabled()) logger.debug("getImageFromUrl : code <"+httpCode+"> retourn\u00e9");
				if(httpCode == 404) status.setValue(COMPRESSING_RESULT_CONNECTION_ERROR_404);
			}
		} catch (HttpException he) {
			// HttpException and SocketException are both IOException subclasses, so they must be
			// caught before IOException to get their own codes.
			logger.error("getImageFromUrl :\n"+ExceptionManager.getExceptionString(he));
			status.setValue(COMPRESSING_RESULT_CONNECTION_HTTP_ERROR);
		} catch (SocketException se) {
			logger.error("getImageFromUrl :\n"+ExceptionManager.getExceptionString(se));
			status.setValue(COMPRESSING_RESULT_CONNECTION_SOCKET_ERROR);
		} catch (IOException ioe) {
			logger.error("getImageFromUrl :\n"+ExceptionManager.getExceptionString(ioe));
			status.setValue(COMPRESSING_RESULT_CONNECTION_IO_ERROR);
		} catch (Exception e) {
			logger.error("getImageFromUrl :\n"+ExceptionManager.getExceptionString(e));
			status.setValue(COMPRESSING_RESULT_CONNECTION_ERROR);
		} finally {
			if(getMethod != null) {
				try {
					// Runs on every path so the connection goes back to its manager, or is closed
					// when alwaysCloseConnection is set.
					getMethod.releaseConnection();
				} catch (Exception e) {
					logger.error("getImageFromUrl : unable to close get method :\n"+ExceptionManager.getExceptionString(e));
					getMethod = null;
				}
			}
		}
		return image;
	}

	/**
     * Return 0 if convert succed
     * Return 1 if jpg file already exist
     * Return -1 or one of the connection error codes if convert failed, 
     * 			this value are describe in the Javadoc of the method {@link #getImageFromUrl(String, Integer, SimpleInteger, boolean)}
     * @param urlOrPath String of a picture's url or path
     * @param filename String of the pathname of the resultat convert working output
     * @param compressing_quality the quality of the result picture
     * @param forceRewrite If true will rewrite an existed file with the same pathname
     * @return An int of the convert working result
     */
	public int convertForThumbnailByUrlOrPathV2(final String urlOrPath, final String filename, int compressing_quality, boolean forceRewrite, boolean byUrl, boolean alwaysCloseConnection) {
    	// Works like convertForThumbnailByUrlOrPath, but loading by URL goes through
    	// getImageFromUrl, so a failed download returns its specific status code, such as 1404 for
    	// a missing resource, instead of -1. Local paths load through ImageIcon, and there is no
    	// MediaTracker error check, only the height check.
    	File checker = new File(filename);
        int compressing_result = COMPRESSING_RESULT_SUCCESS;
        BufferedOutputStream out = null;
        try {
	        if(checker.exists() && !forceRewrite) {
	        	return COMPRESSING_RESULT_ALREADY_EXIST;
	        } else {
	            if(compressing_quality > COMPRESSING_QUALITY_MAX) {
	            	compressing_quality = COMPRESSING_QUALITY_MAX;
	            } else if(compressing_quality < COMPRESSING_QUALITY_MIN) {
	            	compressing_quality = COMPRESSING_QUALITY_MIN;
	            }

                logger.debug("convertForThumbnailByUrlOrPathV2 : urlOrPath = "+urlOrPath);
	            Image image = null;
	            if(byUrl) {
	            	SimpleInteger status = new SimpleInteger();
	            	image = getImageFromUrl(urlOrPath, null, status, alwaysCloseConnection);
	            	if(image == null) {
	            		// status holds the code getImageFromUrl set, which is either a connection
	            		// code or -1.
	            		return status.intValue();
	            	}
	            } else {
	            	// ImageIcon reads the file and waits for decoding before returning.
	            	image = new ImageIcon(urlOrPath).getImage();
	            }
	            logger.debug("convertForThumbnailByUrlOrPathV2 : image loaded");
	            boolean imageHeightNotValid = image == null || image.getHeight(null) == -1;
	            if(imageHeightNotValid) {
	            	logger.debug("convertForThumbnailByUrlOrPathV2 : invalid image.");
	            	return COMPRESSING_RESULT_FAILED;
	            } else {
		            int thumbWidth;
		            int thumbHeight;
		            
		            // Same sizing as in convertForThumbnailByUrlOrPath: the dimension whose aspect
		            // is tighter is fitted to the box.
		            if (resize) {
			            thumbWidth = width;
			            thumbHeight = height;
			            
			            int imageWidth = image.getWidth(null);
			            int imageHeight = image.getHeight(null);
			            double imageRatio = imageWidth / (double)imageHeight;

			            if (ratio < imageRatio) {
			                thumbHeight = (int)(thumbWidth / imageRatio);
			            }
			            else {
			                thumbWidth = (int)(thumbHeight * imageRatio);
			            }
		            }
		            else {
		            	thumbWidth = image.getWidth(null);
		            	thumbHeight = image.getHeight(null);
		            }
		            
		            BufferedImage thumbImage = new BufferedImage(thumbWidth,
		                       thumbHeight,
		                       BufferedImage.TYPE_INT_RGB);
		            Graphics2D graphics2D = thumbImage.createGraphics();
		            graphics2D.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
		                               RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		            graphics2D.drawImage(image, 0, 0, thumbWidth, thumbHeight, null);
		            // Opened only after the image is loaded and drawn, so a failed load never
		            // touches an existing file.
		            out = new BufferedOutputStream(new FileOutputStream(filename));
		            if (!writeJpeg(thumbImage, compressing_quality, out)) {
		            	compressing_result = COMPRESSING_RESULT_FAILED;
		            }
	            }
	        }
        } catch (Exception e) {
            logger.error("Exception @convertForThumbnail "+ExceptionManager.getExceptionString(e));
            compressing_result = COMPRESSING_RESULT_FAILED;
        } finally {
            if(out!=null) {
            	try {
            		out.close();
            	}catch (Exception e) {
            		logger.error(e, e);
            	}
            }
        }
        return compressing_result;
    }

	public int convertForThumbnailByUrlOrPathV2(final String urlOrPath, final String filename, int compressing_quality, boolean forceRewrite,
			boolean byUrl) {
		// Reuses connections through a default HttpClient instead of closing them after each
		// download.
		return convertForThumbnailByUrlOrPathV2(urlOrPath, filename, compressing_quality, forceRewrite, byUrl, false);
	}
	
    /**
     * This method is a tool which encode all supplied URL using
     * Java URI ASCII encoder
     * @param url
     * The URL to encode with Java URI
     * @return
     * The encoded (%-enocoded) URL in ASCII format with additional Java URI normalization
     */
    public static String encodeUrl(final String url) {
    	// Rebuilds a matching URL through java.net.URI so that illegal characters are
    	// percent-encoded; a URL that does not match, or that fails to parse, is returned
    	// unchanged.
    	String encodedUrl = url;
    	try {
			final Pattern pattern = Pattern.compile(URL_PATTERN_STRING);
			final Matcher matcher = pattern.matcher(url);
			if(matcher.matches()) {
				final String scheme = matcher.group(1);
				String host = matcher.group(2);
				Integer port = null;
				if(host != null) {
					final Matcher hostMatcher = Pattern.compile(HOST_WITH_PORT_PATTERN_STRING).matcher(host);
					if(hostMatcher.matches()) {
						host = hostMatcher.group(1);
						// Integer.valueOf can overflow on a long digit run, but the exception is
						// caught below and the input is returned as is.
						port = Integer.valueOf(hostMatcher.group(2));
					}
				}
				final String path = matcher.group(3);
				logger.debug("encodeUrl : url = <" + url + "> : scheme = <" + scheme + "> ; host = <" + host + "> ; port = <" + port + "> ; path = <" + path + ">");
				URI uri = null;
				if(port == null) {
					uri = new URI(scheme, host, path, null);
				} else {
					uri = new URI(scheme, null, host, port, path, null, null);
				}
				// toASCIIString additionally percent-encodes non-ASCII characters as UTF-8
				// escapes.
				encodedUrl = uri.toASCIIString();
			} else {
				logger.info("encodeUrl : url <"+url+"> doesn't match pattern <"+URL_PATTERN_STRING+">");
			}
		} catch (Exception e) {
			logger.error("encodeUrl : unable to encode url <"+url+">\n"+ExceptionManager.getExceptionString(e));
		}
		return encodedUrl;
    }

	public static int generateThumbnail(String urlOrPath, String output, int width, int height) {
		// Uses a 60000 ms default timeout.
		return generateThumbnail(urlOrPath, output, width, height, 60*1000);
	}

	/**
	 * Loads on the shared pool and waits at most timeout milliseconds, then always resizes to fit
	 * width by height and writes with ImageIO's default JPEG settings rather than writeJpeg. It
	 * returns only 0 or -1.
	 */
	public static int generateThumbnail(String urlOrPath, String output, int width, int height, long timeout) {
		BufferedOutputStream out = null;
		Future<BufferedImage> imageLoader = null;
		try {

			// load the image
			imageLoader = executor.submit(new ImageLoader(urlOrPath));

			// Exceptions thrown by the loader arrive as ExecutionException and fall into the
			// generic catch.
			BufferedImage img = imageLoader.get(timeout, TimeUnit.MILLISECONDS);

			// ImageIO.read returns null when no reader recognises the data.
			if(img == null) {
				// failed
				return COMPRESSING_RESULT_FAILED;
			}
			
			// Same fitting rule as the instance methods: a 120 by 120 box and a 640 by 480 image
			// give a 120 by 90 thumbnail.
			double ratio = width / (double)height;
			
			int thumbWidth = width;
			int thumbHeight = height;

			int imageWidth = img.getWidth();
			int imageHeight = img.getHeight();
			double imageRatio = imageWidth / (double)imageHeight;
			
			if (ratio < imageRatio) {
				thumbHeight = (int)(width / imageRatio);
			}
			else {
				thumbWidth = (int)(height * imageRatio);
			}
			
			BufferedImage thumbImage = new BufferedImage(thumbWidth, thumbHeight, BufferedImage.TYPE_INT_RGB);
			Graphics2D graphics2D = thumbImage.createGraphics();
			graphics2D.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
									RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			graphics2D.drawImage(img, 0, 0, thumbWidth, thumbHeight, null);
			out = new BufferedOutputStream(new FileOutputStream(output));
			// ImageIO.write returns false when no writer handles the jpeg format.
			if (!ImageIO.write(thumbImage, "jpeg", out)) {
				return COMPRESSING_RESULT_FAILED;
			}
			return COMPRESSING_RESULT_SUCCESS;
		}
		catch (TimeoutException e) {
			logger.error("Timed out wile reading '" + urlOrPath + "'");
			return COMPRESSING_RESULT_FAILED;
		}
		catch (Exception e) {
			logger.error("failed to convert '" + urlOrPath + "'", e);
			return COMPRESSING_RESULT_FAILED;
		}
		finally {
			if (imageLoader != null) {
				// After a timeout this interrupts a loader that is still running; for a finished
				// task it has no effect.
				imageLoader.cancel(true);
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					logger.error(e, e);
				}
			}
		}
	}
	
	/**
	 * Groups: 1 is a lowercase scheme, 2 the host up to a colon or slash, 3 an optional numeric
	 * port, 4 the path up to ? or #, 5 the optional query and 6 the optional fragment.
	 */
	private static final Pattern urlPattern = Pattern.compile("([a-z]+)://([^:/]+)(?::([0-9]+))?([^?#]*)(?:\\?([^#]*))?(?:#(.*))?");
	
	/**
	 * Opens the URL and decodes it with ImageIO on a pool thread so the caller can bound the wait.
	 */
	private static class ImageLoader implements Callable<BufferedImage> {
		String urlStr;
		
		public ImageLoader(String url) throws MalformedURLException, URISyntaxException {
			this.urlStr = url;
		}
		
		@Override
		public BufferedImage call() throws Exception {
			Matcher m = urlPattern.matcher(urlStr);

			URI uri;
			if (m.matches()) {
				// -1 tells the URI constructor that there is no port.
				int port = m.group(3) == null ? -1 : Integer.parseInt(m.group(3));
				uri = new URI(m.group(1), null, m.group(2), port, m.group(4), m.group(5), m.group(6));
			}
			else {
				// A string that does not match is parsed as is, and illegal characters make this
				// throw URISyntaxException, which generateThumbnail reports as a failure.
				uri = new URI(urlStr);
			}
			
			URL url = uri.toURL();
			// No connect or read timeout is set on the connection, so generateThumbnail's timeout
			// is the only bound on the wait.
			URLConnection urlCon = url.openConnection();
			
			InputStream is = urlCon.getInputStream();
			try {
				return ImageIO.read(is);
			}
			finally {
				try {
					is.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}
		
	}
	
	public static void main(String[] arg) {
		// Sets up console logging, then prints true for each call whose result is not -1; since
		// generateThumbnail returns only 0 or -1, true means success, and each call overwrites the
		// same output file.
		BasicConfigurator.configure();
		
		System.out.println(-1 != ThumbnailProducer.generateThumbnail("https://static.example/photos/residence/photo3.jpg",
				"/tmp/out.jpg", 120, 120));
		
		System.out.println(-1 != ThumbnailProducer.generateThumbnail("https://static.example/photos/residence/photo3.jpg#test",
				"/tmp/out.jpg", 120, 120));
		
		System.out.println(-1 != ThumbnailProducer.generateThumbnail("http://images.example/HotelInfo/hotelImage.aspx?full=1&id=229377",
				"/tmp/out.jpg", 120, 120));
		
		System.out.println(-1 != ThumbnailProducer.generateThumbnail("http://images.example/HotelInfo/hotelImage.aspx?full=1&id=229377#test",
				"/tmp/out.jpg", 120, 120));
	}

}
