/*
 * Fetches zip data from a URL or local path and writes it to disk. getZipFile copies the first
 * entry of a remote archive into one named file and returns it. unzip extracts every entry under a
 * base directory, passing each entry name through entryFile so that it resolves inside that
 * directory.
 */
package com.lannofen.common.tool.zip;

import com.lannofen.common.tool.debug.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public abstract class ZipUtils {
	
	private final static Log logger = Log.getLogger(ZipUtils.class);

	public static File getZipFile(String url, String outFile) throws IOException {		
		byte [] buf = new byte[1024];
		InputStream is = null;
		FileOutputStream out = null;
		try {
			is = new URL(url).openStream();
			ZipInputStream zis = new ZipInputStream(is);
			File f = new File(outFile);
			File parent = f.getParentFile();
			if (parent != null) {
				parent.mkdirs();
			}
			out = new FileOutputStream(f);
			// Only this first entry is copied; any later entries are ignored, and an empty archive
			// fails with an IOException.
			ZipEntry en = zis.getNextEntry();
			if (en == null) {
				throw new IOException("No zip entry at '" + url + "'");
			}
			logger.info("Retrieving '%s' in '%s'", en.getName(), outFile);
			// read stops at the end of the current entry, not the whole stream, returning -1
			// there.
			for (int s = zis.read(buf); s != -1; s = zis.read(buf)) {
				out.write(buf, 0, s);
			}
			try { out.close(); } catch (IOException e) { logger.warn("Failed to close unziped file"); }
			try { zis.close(); } catch (IOException e) { logger.warn("Failed to close zip file"); }
			return f;
		} catch (IOException e) {
			if (is != null) {
				try { is.close(); } catch (IOException ignore) { }
			}
			if (out != null) {
				try { out.close(); } catch (IOException ignore) { }
			}
			throw e;
		}
	}
	
	public static boolean unzip(String url, String path) {
		File base = new File(path);
		InputStream is = null;
		boolean success = false;
		byte [] buf = new byte[1024];
		try {
			// A string that is not a valid URL is opened as a local file path instead; if that
			// also fails, the original MalformedURLException is rethrown and caught below.
			try {	
				is = new URL(url).openStream();
			} catch (MalformedURLException e) {
				try {
					is = new FileInputStream(url);
				} catch (Exception ex) {
					throw e;
				}
			}
			ZipInputStream zis = new ZipInputStream(is);
			ZipEntry e = null;
			while ((e = zis.getNextEntry()) != null) {
				if (e.isDirectory()) {
					// Assume directories are stored parents first then children.
					logger.debug("Extracting directory: " + path + e.getName());
					entryFile(base, e.getName()).mkdir();
					continue;
				}
				logger.info("Extracting file: " + path + e.getName());
				File f = entryFile(base, e.getName());
				// Creates parent directories for file entries whose directory entries are absent
				// or come later in the archive.
				f.getParentFile().mkdirs();
				FileOutputStream fos = new FileOutputStream(f);
				for (int s; (s = zis.read(buf)) > 0; ) {
					fos.write(buf, 0, s);
				}
				fos.close();
			}
			zis.close();
			success = true;
		} catch (IOException ioe) {
			logger.error("unzip : unable to unzip file <%s>", ioe, url);
		}
		return success;
	}
	
	/**
	 * Compares canonical paths, so with base "/out" the entry "a/b" gives "/out/a/b" and passes,
	 * while "../x" gives "/x", which lacks the "/out/" prefix and throws.
	 */
	private static File entryFile(File base, String entryName) throws IOException {
		File file = new File(base, entryName);
		String root = new File(base, ".").getCanonicalPath();
		String target = file.getCanonicalPath();
		String rootPrefix = root.endsWith(File.separator) ? root : root + File.separator;
		if (!target.equals(root) && !target.startsWith(rootPrefix)) {
			throw new IOException("Zip entry is outside of the target directory: " + entryName);
		}
		return file;
	}
}
