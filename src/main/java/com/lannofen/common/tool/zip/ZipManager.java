package com.lannofen.common.tool.zip;

import com.lannofen.common.tool.exception.ExceptionManager;
import com.lannofen.common.tool.file.FileUtils;
import com.lannofen.common.tool.stream.InputStreamManager;
import com.lannofen.common.tool.string.StringTool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * this class creates and/or manage zip files.
 * ZipEntry are stored and handled as String keys in map.
 * between add and save datas are stored in memory (so please take care of your memory usage :) ).
 * warning : non recursive zip are creatable/loadable with this tool.
 * 
 * @deprecated See {@link ZipUtils#unzip(String, String)}
 */
@Deprecated
public class ZipManager {

	private final static Logger logger = Logger.getLogger(ZipManager.class);
	
	/**
	 * the UTF8 charset
	 */
	public static final String CHARSET_UTF8 = "utf-8";
	
	/**
	 * the default latin1 charset
	 */
	public static final String CHARSET_LATIN1 = "iso-8859-1";
	
	/**
	 * the stored map 'zip entry name' / 'datas'
	 */
	private Map<String, byte[]> entriesDatasMap = null;
	
	/**
	 * flag used to store if the createNewZip method is called;
	 */
	private boolean initialized = false;
	
	/**
	 * the selected compression level
	 */
	private int level = Deflater.DEFAULT_COMPRESSION;
	
	
	/**
	 * create a new ZipManager to create zip, but not load existing one
	 */
	public void createNewZip() {
		// Replaces the map, so entries added or loaded earlier are dropped.
		entriesDatasMap = new HashMap<String, byte[]>();
		initialized = true;
	}

	/**
	 * add a new file to the zip
	 */
	public boolean addFile(final String fileName) {
		if (StringTool.isEmptyString(fileName)) {
			logger.error("addFile : invalid fileName : <" + fileName + ">.");
			return false;
		}
		String zipEntryName = fileName;
		// Only '/' is treated as a separator: "a/b/c.txt" becomes entry "c.txt", while a path
		// using '\' keeps its full text as the entry name.
		int lastSlashIndex = fileName.lastIndexOf('/');
		if (lastSlashIndex != -1) {
			zipEntryName = fileName.substring(lastSlashIndex + 1);
		}
		return this.addFile(fileName, zipEntryName);
	}
	
	/**
	 * add a new file datas to the zip
	 */
	public boolean addFile(final String fileName, final String zipEntryName) {
		if (!initialized) {
			logger.error("addFile : you must initialize (createNewZip) before adding data.");
			return false;
		}
		try {
			File file = new File(fileName);
			return this.addFile(file, zipEntryName);
		} catch (Exception e) {
			logger.error("addFile : error while opening <" + fileName + ">\n" + ExceptionManager.getExceptionString(e));
			return false;
		}
	}

	/**
	 * add a new file datas to the zip
	 */
	public boolean addFile(final File file, final String zipEntryName) {
		if (!initialized) {
			logger.error("addFile : you must initialize (createNewZip) before adding data.");
			return false;
		}
		try {
			// addData reads this stream fully into memory and closes it after storing the data.
			FileInputStream fileInputStream = new FileInputStream(file);
			return this.addData(fileInputStream, zipEntryName);
		} catch (Exception e) {
			logger.error("addFile : error while opening file :\n" + ExceptionManager.getExceptionString(e));
			return false;
		}
	}
	
	/**
	 * append an input stream to the zip
	 */
	public boolean addData(InputStream inputStream, final String zipEntryName) {
		if (!initialized) {
			logger.error("addData : you must initialize (createNewZip or loadZip) before adding data.");
			return false;
		}
		/* 
		 * zip does not works well with input streams
		 * so we have to store data to an in memory byte[] ...
		 */
		int size = 0;
		byte data[];
		// retrieve available input stream data size
		try {
			size = inputStream.available();
		} catch (IOException ioe) {
			logger.error("addData : unable to get data size.\n" + ExceptionManager.getExceptionString(ioe));
			return false;
		}
		// create data bufer according available input stream datas
		data = new byte[size];
		// fill data byte[] with the whole input stream data
		try {
			// The stored array is the one returned here, so its length is the full stream length,
			// not the available() figure.
			data = inputStream.readAllBytes();
		} catch (Exception e) {
			logger.error("addData : unable to read data.\n" + ExceptionManager.getExceptionString(e));
			return false;
		}
		// puts byte array to map
		entriesDatasMap.put(zipEntryName, data);
		// close input stream
		try {
			inputStream.close();
		} catch (IOException ioe) {
			inputStream = null;
			logger.warn("addData : unable to close data.\n" + ExceptionManager.getExceptionString(ioe));
		}
		return true;
	}
		
	/**
	 * Returns false and leaves the map unchanged when data is null.
	 */
	public boolean addData(final String data, final String zipEntryName) {
		if (!initialized) {
			logger.error("addData : you must initialize (createNewZip or loadZip) before adding data.");
			return false;
		}
		if (data == null) {
			return false;
		}
		// Encoded with the platform default charset; getStringData decodes with the same default.
		entriesDatasMap.put(zipEntryName, data.getBytes());	
		return true;
	}

	/**
	 * saves datas to a new/existing zip file
	 * <b>warning:</b> should be used only until all data has been stored add/remove
	 */
	public boolean saveZip(final String zipName) {
		// The map is kept after saving, so the same entries can be saved again or to another file.
		if (!initialized) {
			logger.error("saveZip : you must initialize (createNewZip or loadZip) before saving data.");
			return false;
		}
		// creates parent dir if needed
		try {	
			File file = new File(zipName);
			String parentDirectory = file.getParent();
			if (parentDirectory != null) {
				if (!FileUtils.writeDir3(parentDirectory)) {
					logger.error("saveZip : unable to create parent directory of <" + zipName + ">.");
					return false;
				}
			}
		} catch (Exception e) {
			logger.error("saveZip : unable to create parent directory of <" + zipName + ">.\n" + ExceptionManager.getExceptionString(e));
			return false;
		}
		FileOutputStream fileOutputStream;
		try {
			// An existing file at this path is truncated and rewritten.
			fileOutputStream = new FileOutputStream(zipName);
		} catch (Exception e) {
			logger.error("saveZip : unable to open/create <" + zipName + ">.\n" + ExceptionManager.getExceptionString(e));
			return false;
		}
		ZipOutputStream zipOutputStream = new ZipOutputStream(fileOutputStream);
		// sets user compression level
		zipOutputStream.setLevel(level);
		
		boolean status = true;
		byte[] data;
		
		// creates a zip entry for each datas map
		for (String zipEntryName: entriesDatasMap.keySet()) {
			data = entriesDatasMap.get(zipEntryName);
			try {
				// putNextEntry also finishes the previous entry; a failing entry sets status to
				// false but the loop goes on with the rest.
				zipOutputStream.putNextEntry(new ZipEntry(zipEntryName));
				zipOutputStream.write(data);
			} catch (Exception e) {
				logger.warn("saveZip : unable to write data.\n" + ExceptionManager.getExceptionString(e));
				status = false;
			}
		}
		try {
			// Closing finishes the last entry and writes the central directory; the archive cannot
			// be read without it.
			zipOutputStream.close();
		} catch (Exception e) {
			zipOutputStream = null;
			logger.warn("saveZip : unable to close data.\n" + ExceptionManager.getExceptionString(e));
			status = false;
		}
		return status;
	}
	
	/**
	 * sets the bext compression level (zip max compression)
	 */
	public void setLevelToBestCompression() {
		level = Deflater.BEST_COMPRESSION;
	}
	
	/**
	 * sets the default compression level (gzip default compression)
	 */
	public void setLevelToDefaultCompression() {
		level = Deflater.DEFAULT_COMPRESSION;
	}
		
	/**
	 * loads an existing zip file with default UTF8 charset
	 */
	public boolean loadZip(final String zipName) {
		return loadZip(zipName, CHARSET_UTF8);
	}
	
	/**
	 * loads an existing zip file with input charset
	 */	
	public boolean loadZip(final String zipName, final String charset) {
		// The map is reset and marked initialized before the name is checked, so even a failed
		// load leaves an empty, usable manager.
		entriesDatasMap = new HashMap<String, byte[]>();
		initialized = true;
		if (StringTool.isEmptyString(zipName)) {
			return false;
		}
		boolean status = true;
		ZipFile zipFile;
		try {
			// The charset decodes entry names; an unknown charset name throws an unchecked
			// exception that the IOException catch does not handle.
			zipFile = new ZipFile(new File(zipName), Charset.forName(charset));
		} catch (IOException e) {
			logger.warn("loadZip : unable to open zip file <" + zipName + "> :\n" + ExceptionManager.getExceptionString(e));
			return false;
		}
		try {
			for (Enumeration<? extends ZipEntry> e = zipFile.entries() ; e.hasMoreElements() ;) {
				ZipEntry zipEntry = e.nextElement();
				InputStream zipStream = zipFile.getInputStream(zipEntry);
				// Directory entries are stored too, under their names.
				entriesDatasMap.put(zipEntry.getName(), zipStream.readAllBytes());
				zipStream.close();
			}
		} catch (Exception e) {
			// Entries read before the failure stay in the map, so a false result can come with
			// partial content.
			logger.warn("loadZip : unable to read data.\n" + ExceptionManager.getExceptionString(e));
			status = false;
		} finally {
			try {
				zipFile.close();
			} catch (IOException e) {
			}
		}
		return status;
	}
	
	/**
	 * return the zip entry datas
	 */
	public byte[] getData(final String entryName) {
		if (!initialized) {
			return null;
		}
		// Returns null both when nothing is initialized and when the name is absent.
		if (!entriesDatasMap.containsKey(entryName)) {
			return null;
		}
		return entriesDatasMap.get(entryName);
	}
	
	/**
	 * return a zip entry datas as String
	 */
	public String getStringData(final String entryName) {
		byte[] bytes = getData(entryName);
		if (bytes == null) {
			return null;
		}
		return new String(bytes);
	}
	
	/**
	 * checks if this ZipManager instance contains some datas or not
	 */
	public boolean hasData() {
		if (!initialized) {
			return false;
		}
		return entriesDatasMap.size() != 0;
	}
	
	/**
	 * Extracts next to the archive: "a/b.zip" puts entries under "a/"; with no parent, paths are
	 * relative to the working directory.
	 */
	public static boolean unzip(String filename) {
		boolean success = false;
		try {
			File file = new File(filename);
			String path = file.getParent();
			if (path == null) {
				path = "";
			} else {
				// A separator is appended because entryFile joins path and name as plain strings.
				path += File.separator;
			}
			ZipFile zipFile = new ZipFile(file);
			for (Enumeration<? extends ZipEntry> entries = zipFile.entries(); entries.hasMoreElements();) {
				ZipEntry entry = entries.nextElement();
				if (entry.isDirectory()) {
					// Assume directories are stored parents first then children.
					logger.debug("Extracting directory: " + path + entry.getName());
					entryFile(path, entry.getName()).mkdir();
					continue;
				}
				logger.debug("Extracting file: " + path + entry.getName());
				// Parent folders are not created here; they exist only if earlier directory
				// entries made them.
				File entryFile = entryFile(path, entry.getName());
				InputStreamManager.copyInputStream(zipFile.getInputStream(entry),
						new FileOutputStream(entryFile));
			}
			zipFile.close();
			// True only if every entry was extracted; any IOException, including a rejected entry,
			// stops extraction and leaves files already written in place.
			success = true;
		} catch (IOException ioe) {
			logger.debug("unzip : unable to unzip file <" + filename + "> :\n" + ExceptionManager.getExceptionString(ioe));
		}
		return success;
	}
	
	/**
	 * Rejects entries whose canonical path leaves the target: with path "/data/", entry "../etc/x"
	 * resolves to "/etc/x" and throws.
	 */
	private static File entryFile(String path, String entryName) throws IOException {
		File file = new File(path + entryName);
		String root = new File(path + ".").getCanonicalPath();
		String target = file.getCanonicalPath();
		// The trailing separator keeps a sibling such as "/data2" from matching the prefix
		// "/data".
		String rootPrefix = root.endsWith(File.separator) ? root : root + File.separator;
		if (!target.equals(root) && !target.startsWith(rootPrefix)) {
			throw new IOException("Zip entry is outside of the target directory: " + entryName);
		}
		return file;
	}
	
	public static void main(String[] args) {
		PropertyConfigurator.configure("/home/user/workspace/hobbes_experimental/hobbesCore/log4j.properties");
		ZipManager zipManager = new ZipManager();
		zipManager.createNewZip();
		zipManager.addFile("/home/user/tmp/ziptest/file12.zip", "file12.zip");
		zipManager.addFile("/home/user/tmp/ziptest/file3.txt", "file3.txt");
		zipManager.saveZip("/home/user/tmp/ziptest/file123.zip");
	}

}
