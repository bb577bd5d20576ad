package com.lannofen.common.tool.gzip;

import com.lannofen.common.tool.exception.ExceptionManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.log4j.Logger;

public class GzipUtil {

	private static final Logger logger = Logger.getLogger(GzipUtil.class);

	/**
	 * @param in
	 *            input stream to be read
	 * @return <code>true</code> if the given input stream starts with the gzip magic number, <code>false</code> otherwise
	 * @throws IllegalArgumentException
	 *             if input stream is <code>null</code> or does not support mark and reset
	 */
	public static boolean isGzipped (InputStream in) {
		if (in == null) {
			throw new IllegalArgumentException("Input stream null");
		}
		if (!in.markSupported()) {
			// a local buffer would take the leading bytes from the caller's stream
			throw new IllegalArgumentException("Input stream without mark support");
		}
		// Two bytes are enough for the gzip magic number 0x8b1f, stored low byte first.
		in.mark(2);
		int magic = 0;
		try {
			// If read returns -1 at end of stream, the masks turn it into 0xff, so an empty stream
			// gives 0xffff, which never matches. For bytes 0x1f, 0x8b the value is 0x1f | 0x8b00 =
			// 0x8b1f.
			magic = in.read() & 0xff | ((in.read() << 8) & 0xff00);
		} catch (IOException readEx) {
			return false;
		} finally {
			try {
				// reset always runs, so the caller reads from the first byte again. If reset
				// fails, this return false replaces any result.
				in.reset();
			} catch (IOException resetEx) {
				logger.error("Could not reset the input stream : " + ExceptionManager.getExceptionString(resetEx));
				return false;
			}
		}
		return magic == GZIPInputStream.GZIP_MAGIC;        
	}
}
