/*
 * Keeps a text value within a size-limited column. checkSize returns the text unchanged when it
 * fits the chosen FieldSize. Otherwise it writes the text to a file derived from the given
 * filename and returns that file's path instead. Any failure other than an IOException is rethrown
 * as an IOException that carries the original cause.
 */
package com.lannofen.common.tool.mysql;

import com.lannofen.common.tool.file.FileUtils;
import com.lannofen.common.tool.file.FileWriter;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;

public class SafeTextSubstitute {
	
	protected static final Logger logger = Logger.getLogger(SafeTextSubstitute.class);
	
	public static enum FieldSize {
		
		EMPTY(0),
		TEXT(65535);
		
		private int size;

		private FieldSize(int size) {
			this.size = size;
		}

		public int getSize() {
			return size;
		}
		
	}
	
	public static String checkSize(String data, FieldSize fieldSize, String filename) throws IOException {
		String dataReturned = data;
		try {
			if( data != null ){
				int dataSize = data.length();
				// Compares the character count, not bytes; with TEXT a 70000-character string goes
				// to a file, and with EMPTY any non-empty string does.
				if( dataSize > fieldSize.getSize() ){
					if( ! FileUtils.createFileDirectory(filename) )
						throw new IOException("Unable to create directory of file <" + filename + ">");
					String fileDirname = FileUtils.dirname(filename);
					// The separator is appended because the directory is passed apart from the
					// base name and extension when the file is written.
					if( ! fileDirname.endsWith(File.separator) )
						fileDirname = fileDirname + File.separator;
					String fileBasename = FileUtils.basename(filename);
					String fileExtension = FileUtils.getFileExtension(fileBasename);
					fileBasename = FileUtils.getFileWithoutExtension(fileBasename);
					File dataFile = FileWriter.writeFileWithoutChangeFileNameWithEncoding(data, fileDirname, fileBasename, fileExtension, null);
					dataReturned = dataFile.getPath();
				}
			}
			return dataReturned;
		}catch (IOException ioe) {
			throw ioe;
		}catch (Exception e) {
			IOException ioException = new IOException("Unexpected exception");
			try {
				ioException.initCause(e);
			}catch (Exception e2) {
				logger.debug("Impossible de setter la cause de l'exception : "+e);
			}
			throw ioException;
		}
	}

}
