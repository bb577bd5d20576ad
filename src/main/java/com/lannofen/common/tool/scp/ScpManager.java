package com.lannofen.common.tool.scp;

import com.lannofen.common.tool.exception.ExceptionManager;
import com.lannofen.common.tool.string.StringTool;

import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * Runs the ssh and scp commands as local processes. Only key-file authentication does anything;
 * with only a password set, every call returns false.
 */
public class ScpManager {
	
	public static final String ROOT = "root";
	public static final String LOCAL_NETWORK_LOUIS_IP = "10.61.9.171";
	public static final String INTERNET_LOUIS_IP = "203.0.113.171";
	
	private static Logger logger = Logger.getLogger(ScpManager.class);
	
	private static final String AT = "@";
	
	private String remoteHost;
	
	private String remoteUser;
	
	private String remotePassword;
	
	private String localSshIdentityFile;
	
	//---------------------------------------------------------
	public ScpManager(String remoteHost, String remoteUser) {
		this.remoteHost = remoteHost;
		this.remoteUser = remoteUser;
	}

	//---------------------------------------------------------
	public void setRemotePassword(String remotePassword) {
		this.remotePassword = remotePassword;
	}
	
	//---------------------------------------------------------
	public void setLocalSshIdentityFile(String localSshIdentityFile) {
		this.localSshIdentityFile = localSshIdentityFile;
	}

	//---------------------------------------------------------
	/** Creates a remote directory. 
	 * @return true if the creation of the remote directory succeed, else false. */ 
	public boolean makeRemotePath(String remoteDirectory) {
		boolean success = false;

		// Without an identity file, nothing runs and false is returned.
		if(this.localSshIdentityFile != null) {
			String remoteHostAndUser = getRemoteHostAndUser();
			
			// ssh passes the command string to the remote shell, so the directory is quoted. With
			// -p, an existing directory still exits with 0.
			String[] folderCreationCommandArray = { "ssh", "-i", this.localSshIdentityFile, remoteHostAndUser, "mkdir -p " + quoteForShell(remoteDirectory) };
			try {
				// The array form runs no local shell, and each element reaches the process as one
				// argument.
				Process process = Runtime.getRuntime().exec(folderCreationCommandArray);
				int exitCode = process.waitFor();
				success = (exitCode == 0);
			} catch (IOException e) {
				logger.error("makeRemotePath : unable to create remote directory <" + remoteHostAndUser + "><" + remoteDirectory + ">");
			} catch (InterruptedException ie) {
				// After an interrupt the method returns false.
				logger.error("makeRemotePath :\n" + ExceptionManager.getExceptionString(ie));
			}
		}
		else if(this.remotePassword != null) {
			// remote SCP with user/password is not supported
		}

		return success;
	}
	
	//---------------------------------------------------------
	/** Copies a local file to a remote path. 
	 * @return true if the copy succeed, else false. */ 
	public boolean remoteCopy(String localFilePath, String remotePath, boolean recursive) {
		boolean success = false;
		
		if( ! StringTool.isEmptyString(this.localSshIdentityFile)) {
			String remoteHostAndUser = getRemoteHostAndUser();
			
			String option = "-i";
			// "-ri" combines -r and -i, so the identity file must still be the very next argument.
			if(recursive) {
				option = "-ri";
			}
			
			// scp's -l limits bandwidth in Kbit/s, here 600.
			String[] copyCommandArray = { "scp", option, this.localSshIdentityFile, "-l 600", localFilePath, remoteHostAndUser + ":" + remotePath };
			try {
				Process process = Runtime.getRuntime().exec(copyCommandArray);
				int exitCode = process.waitFor();
				success = (exitCode == 0);
			} catch (IOException e) {
				logger.error("remoteCopy : unable to remote copy file <" + localFilePath + "> on <" + remoteHostAndUser + "><" + remotePath + ">");
			} catch (InterruptedException ie) {
				logger.error("remoteCopy :\n" + ExceptionManager.getExceptionString(ie));
			}
		}
		else if(this.remotePassword != null) {
			// remote SCP with user/password is not supported
		}
		
		return success;
	}
	
	//---------------------------------------------------------
	/** Copies a local file to a remote path. 
	 * @return true if the copy succeed, else false. */ 
	public boolean remoteCopy(String localFilePath, String remotePath) {
		return remoteCopy(localFilePath, remotePath, false);
	}
	
	//=========================================================
	// Private Methods
	//=========================================================
	
	//---------------------------------------------------------
	private String getRemoteHostAndUser() {
		// Gives the "user@host" form expected by ssh and scp.
		return this.remoteUser + AT + this.remoteHost;
	}
	
	//---------------------------------------------------------
	/** Quotes a value so the remote shell takes it as a single literal argument. */
	private static String quoteForShell(String value) {
		// For example, a'b becomes 'a'\''b'. A null value becomes the literal text 'null'.
		return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
	}
}
