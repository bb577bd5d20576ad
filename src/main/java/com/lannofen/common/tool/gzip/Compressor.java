/*
 * Turns objects into byte arrays with Java serialization and back, either gzip-compressed
 * (compress and decompress) or plain (serialize and deserialize). The two pairs are not
 * interchangeable, because plain bytes lack the gzip header that decompress needs. Every failure
 * inside the try blocks is logged and returned as null, and callers cannot tell that apart from a
 * stored null object.
 */
package com.lannofen.common.tool.gzip;

import com.lannofen.common.tool.debug.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class Compressor {

	private static final Log logger = Log.getLogger(Compressor.class);

	public static byte[] compress (Object object) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		GZIPOutputStream gos = null;
		ObjectOutput out = null;
		try {
			gos = new GZIPOutputStream(bos);
			out = new ObjectOutputStream(gos);
			out.writeObject(object);
			// finish writes the remaining deflated data and the gzip trailer while leaving bos
			// open, so the array returned below holds a complete gzip stream.
			gos.finish();
			out.flush();
			return bos.toByteArray();
		} catch (Exception e) {
			logger.error("", e);
			return null;
		} finally {
			try {
				out.close();
				bos.close();
				gos.close();
			} catch (Exception e) {}
		}
	}

	public static Object decompress(byte[] bytes) {
		// A null array makes this constructor throw before the try, so the exception reaches the
		// caller instead of yielding null.
		ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
		GZIPInputStream gis = null;
		ObjectInput in = null;
		try {
			gis = new GZIPInputStream(bis);
			in = new ObjectInputStream(gis);		
			return in.readObject();
		} catch (Exception e) {
			logger.error("", e);
			return null;
		} finally {
			try {
				if (bis != null) {
					bis.close();
				}
				if (in != null) {
					in.close();
				}
				if (gis != null) {
					gis.close();
				}
			} catch (Exception e) {
				logger.error("", e);
			}
		}    
	}

	public static byte[] serialize(Object object) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutput out = null;
		try {
			out = new ObjectOutputStream(bos);
			out.writeObject(object);
			return bos.toByteArray();
		} catch (Exception e) {
			logger.error("", e);
			return null;
		} finally {
			try {
				out.close();
				bos.close();
			} catch (Exception e) {}
		}
	}

	public static Object deserialize(byte[] bytes) {
		ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
		ObjectInput in = null;
		try {
			in = new ObjectInputStream(bis);		
			return in.readObject();
		} catch (Exception e) {
			logger.error("", e);
			return null;
		} finally {
			try {
				bis.close();
				in.close();
			} catch (Exception e) {}

		}    
	}
}
