package com.lannofen.common.tool.cache;

import com.lannofen.common.tool.exception.ExceptionManager;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.apache.log4j.Logger;

/**
 * Stores one object per file, named by the disk key followed by ".ser".
 */
public class ObjectSerializer {
	
	private static final String FILE_EXTENSION = ".ser";

	private static final Logger logger = Logger.getLogger(ObjectSerializer.class);


	/**
	 * Restore an object from the disk.
	 * @param diskKey the path, without extension, of the object stored on the disk
	 * @return the object restored or null if an error has been encountered
	 */
	@SuppressWarnings("unchecked")
	public static <T> T restoreObjectFromDisk(String diskKey){
		
		T cacheRestored = null;
		
		// A null or empty key skips any file access and yields null.
		if (diskKey!=null && diskKey.length()>0) {
			String filename = diskKey+FILE_EXTENSION;
			FileInputStream fis = null;
			ObjectInputStream in = null;
			try
			{
				fis = new FileInputStream(filename);
				in = new ObjectInputStream(fis);
				Object readObject = in.readObject(); 
				// The cast is unchecked under erasure; a wrong type only fails where the caller
				// uses the result.
				cacheRestored = (T) readObject;
				in.close();
			}
			catch(IOException ex)
			{
				logger.error("Fail to open file " + diskKey+FILE_EXTENSION + " :\n");
			}
			catch( ClassCastException ex){
				logger.error("Fail to cast class :\n" + ExceptionManager.getExceptionString(ex));
			}catch( ClassNotFoundException ex){
				logger.error("Fail to found class :\n" + ExceptionManager.getExceptionString(ex));
			}
			finally
			{
				try
				{
					if (fis != null) fis.close();
				}
				catch(IOException ex)
				{
				}
			}
			
		}
		
		return cacheRestored;
	}
	
	/**
	 * Write an object on the disk.
	 * @param objectToWrite the object to serialize
	 * @param diskKey the path, without extension, where the object is written on the disk
	 * @return true if the write is ok, false otherwise
	 */
	public static <T> boolean writeObjectOnDisk(T objectToWrite, String diskKey){
		
		FileOutputStream fos = null;
		ObjectOutputStream out = null;
	    try
	    {
	        // An existing file is overwritten. The key is not checked, so a null key gives the
	        // file "null.ser".
	        fos = new FileOutputStream(diskKey+FILE_EXTENSION);
	        out = new ObjectOutputStream(fos);
	        out.writeObject(objectToWrite);
	        out.close();
	        return true;
	    }
	    catch(IOException ex)
	    {
	    	logger.error("Fail to write file " + diskKey+FILE_EXTENSION + " :\n" + ExceptionManager.getExceptionString(ex));
	    	return false;
	    }
    
	}

}
