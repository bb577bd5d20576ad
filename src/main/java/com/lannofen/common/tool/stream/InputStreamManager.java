package com.lannofen.common.tool.stream;

import com.lannofen.common.tool.exception.ExceptionManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.zip.GZIPInputStream;

import org.apache.log4j.Logger;

/**
 * Stream reading helpers. Every readFully variant closes the reader or stream it is given.
 */
public class InputStreamManager {
	private static final Logger logger = Logger.getLogger(InputStreamManager.class);
	
    /**
     * Size of the reader buffer and of the char and byte chunks.
     */
    private static final int BUFFER_SIZE = 8192;
    
    public static final String ENCODING_UTF8 = "UTF-8";
	
	/**
     * Read the response from the specified InputStream, with the given charset name. The InputStream will be closed.
     * Closing a byte array input stream is normally unnecessary.
     * @param inputStream The InputStream to use.
     * @param encoding The charset to convert to.
     * @param isGzip True if the stream is compressed.
     * @return Content read from the stream.
     * @throws InputStreamException If the content could not be read through the stream.
     */
    public static String readInputStream(final InputStream inputStream, final String encoding, boolean isGzip) throws InputStreamException  {
    	InputStream stream = null;
    	InputStreamReader inputStreamReader = null;
    	BufferedReader bufferedReader = null;
        String result;
        try {
        	if (isGzip) {
        		if (logger.isDebugEnabled()) logger.debug("readInputStream : compressed stream.");
        		// uncompress if gzip
        		try {
            		// GZIPInputStream reads the gzip header here, so a stream that is not gzip
            		// fails at this point.
            		stream = new GZIPInputStream(inputStream);
        		} catch (IOException ioe) {
        			String errorMessage = "Unable to open gzip stream";
        			logger.error("readInputStream : "+errorMessage+" :\n"+ExceptionManager.getExceptionString(ioe));
        			throw new InputStreamException(errorMessage, ioe);
        		}
        	} else {
        		stream = inputStream;
        	}
        	try {
				// An unknown charset name fails here, before any content is read.
				inputStreamReader = new InputStreamReader(stream, encoding);
			} catch (final UnsupportedEncodingException uee) {
				String errorMessage = "Unable to open stream";
    			logger.error("readInputStream : "+errorMessage+" :\n"+ExceptionManager.getExceptionString(uee));
    			throw new InputStreamException(errorMessage, uee);
			}
        	bufferedReader = new BufferedReader(inputStreamReader, BUFFER_SIZE);
        	try {
				// readFully closes the reader and the streams it wraps.
				result = readFully(bufferedReader);
			} catch (IOException ioe) {
				String errorMessage = "Unable to read stream";
    			logger.error("readInputStream : "+errorMessage+" :\n"+ExceptionManager.getExceptionString(ioe));
    			throw new InputStreamException(errorMessage, ioe);
			}
		} catch (InputStreamException ise) {
			// re-throw 
			throw ise;
		} catch (Exception e) {
        	// Covers unchecked failures too, e.g. a null stream or encoding, so callers only see
        	// InputStreamException.
        	String errorMessage = "Unexpected exception";
			logger.error("readInputStream : "+errorMessage+" :\n"+ExceptionManager.getExceptionString(e));
			throw new InputStreamException(errorMessage, e);
		} finally {
			// close bufferedReader
            if (bufferedReader != null) {
            	try {
                    // Close failures are swallowed so they cannot replace the result or an
                    // exception already thrown.
                    bufferedReader.close();
                } catch (IOException e) {
                	bufferedReader = null;
                }
            }
            // close inputStreamReader
            if (inputStreamReader != null) {
            	try {
            		inputStreamReader.close();
                } catch (IOException e) {
                	inputStreamReader = null;
                }
            }
            // close stream if gzip, because stream is another object
            if (isGzip && stream != null) {
            	try {
            		stream.close();
                } catch (IOException e) {
                	stream = null;
                }
            }
		}
        return result;
    }
    
    /**
	 * Reads as much data as possible from the specified Reader and returns it as a <code>String</code>. This method
	 * will close the Reader.
	 * @param reader The Reader to use.
	 * @return The <code>String</code> read from the Reader.
	 * @throws IOException If the stream could not be read.
	 */
	public static String readFully(final Reader reader) throws IOException {
		try {
			// Closes the reader on success and on failure.
			final StringBuilder sb = new StringBuilder(BUFFER_SIZE);
			readFully(reader, sb);
			return sb.toString();
		} finally {
			try { reader.close(); } catch (final IOException ignored) {}
		}
	}
	
    /**
	 * Loads as much data as possible from the specified Reader and into the supplied <code>StringBuilder</code>. This
	 * method will close the Reader.
	 * @param reader The Reader to read from.
	 * @param out The StringBuilder where the data must be put.
	 * @throws IOException If the stream could not be read.
	 */
	public static void readFully(final Reader reader, final StringBuilder out) throws IOException {
		
		try {
			final char[] buf = new char[BUFFER_SIZE];
			int len;
			// read returns -1 only at end of input; a read of zero chars keeps looping.
			while ((len = reader.read(buf)) >= 0) {
				out.append(buf, 0, len);
			}
		} finally {
			try { reader.close(); } catch (final IOException ignored) {}
		}
	}
	
	/**
	 * Reads as much data as possible from the specified InputStream and returns it as a <code>String</code>. This
	 * method will close the InputStream.
	 * @param stream The InputStream to read from.
	 * @return The <code>String</code> from the data read in.
	 * @throws IOException If the stream could not be read.
	 */
	public static String readFully(final InputStream stream) throws IOException {
		// A null encoding means the platform default charset, so output depends on the JVM
		// settings.
		return readFully(stream, (String) null);
	}
	
	/**
	 * Loads as much data as possible from the specified InputStream and into the supplied <code>StringBuilder</code>.
	 * This method will close the InputStream.
	 * @param stream The InputStream to read from.
	 * @param out The StringBuilder where the data must be put.
	 * @throws IOException If the stream could not be read.
	 */
	public static void readFully(final InputStream stream, final StringBuilder out) throws IOException {
		readFully(stream, out, null);
	}
	
	/**
	 * Reads as much data as possible from the specified InputStream and returns it as a <code>String</code>, using the
	 * specified encoding. This method will close the InputStream.
	 * @param stream The InputStream to read from.
	 * @param encoding The encoding to use. If null, the platform's default encoding is used.
	 * @return The <code>String</code> from the data read in.
	 * @throws IOException If the stream could not be read.
	 */
	public static String readFully(final InputStream stream, final String encoding) throws IOException {
		final Charset charset = encoding == null ? Charset.defaultCharset() : Charset.forName(encoding);
		final InputStreamReader streamReader = new InputStreamReader(stream, charset);
		return readFully(streamReader);
	}
	
	/**
	 * Loads as much data as possible from the specified InputStream and into the supplied <code>StringBuilder</code>,
	 * using the given encoding. This method will close the InputStream.
	 * @param stream The InputStream to read from.
	 * @param out The StringBuilder where the data must be put.
	 * @param encoding The encoding to use. If null, the platform's default encoding is used.
	 * @throws IOException If the stream could not be read.
	 */
	public static void readFully(final InputStream stream, final StringBuilder out, final String encoding) throws IOException {
		final Charset charset = encoding == null ? Charset.defaultCharset() : Charset.forName(encoding);
		final InputStreamReader streamReader = new InputStreamReader(stream, charset);
		readFully(streamReader, out);
	}
	
	/**
	 * Copies data between the two provided streams. Note that all data will be read from the input stream, and both
	 * supplied streams are closed afterwards.
	 * @param in The InputStream to read from.
	 * @param out The OutputStream to write to.
	 * @throws IOException If there is a problem reading/writing from/to the stream.
	 */
	public static void copyInputStream(final InputStream in, final OutputStream out) throws IOException  {
		// Reads in to the end, then closes in before out.
		final byte[] buffer = new byte[BUFFER_SIZE];
		int len;
		while ((len = in.read(buffer)) >= 0) {
			out.write(buffer, 0, len);
		}
		in.close();
		out.close();
	}
}
