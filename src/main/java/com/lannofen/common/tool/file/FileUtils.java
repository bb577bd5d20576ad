/*
 * Groups file-system and URL helpers: existence checks for paths and remote resources, directory
 * creation and recursive deletion, path-string splitting, copying and downloading files, size
 * formatting, and placeholder substitution in text templates. The only shared state is
 * includeFilesCache, a static cache of template files after substitution, keyed by path, locale
 * code and parameters, so repeated calls with the same arguments skip the disk read. Most methods
 * report failure by returning false or null and logging rather than throwing; getFile and
 * saveXmlObjectInBackupFile throw instead.
 */
package com.lannofen.common.tool.file;

import com.lannofen.common.tool.StringUtil;
import com.lannofen.common.tool.cache.CommonCache;
import com.lannofen.common.tool.date.DateConvertor;
import com.lannofen.common.tool.exception.ExceptionManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.log4j.Logger;
import org.apache.xmlbeans.XmlObject;

public class FileUtils {

    private static final Logger logger = Logger.getLogger(FileUtils.class);

    /**
     * Holds substituted template text shared by all callers; only
     * flushFileContentAfterParametersProcessing adds entries, and the constructor arguments are
     * passed to CommonCache as they stand.
     */
    private static CommonCache<String, String> includeFilesCache = new CommonCache<String, String>("COMMONTOOL", "includeFilesCache", 30, 10 * 60 * 1000L);

    /**
     * Opens a connection and reports true only when the response announces a content length and,
     * for HTTP, a status below 400; a response without Content-Length, such as a chunked one,
     * counts as missing. Errors are printed to standard error rather than the logger and give
     * false.
     */
    public static Boolean fileExistsByUrl(final String urlString) {
        Boolean fileExists = false;
        URLConnection urlConnection = null;
        URL racine = null;
        String fileType = null;
        int fileLength = -1;

        try {
            racine = new URL(urlString);
            urlConnection = racine.openConnection();
            fileType = urlConnection.getContentType();
            fileLength = urlConnection.getContentLength();
            // Throwing here sends both failure cases to the IOException handler, so fileExists
            // stays false.
            if (fileLength == -1 || (urlConnection instanceof HttpURLConnection && ((HttpURLConnection) urlConnection).getResponseCode() >= 400)) {
                throw new IOException("Fichier non valide.");
            }
            logger.debug("Le fichier est trouvé à l'url : " + urlString + " (" + fileLength + " octets)");
            logger.debug("Le type de contenu du fichier est : " + fileType);
            fileExists = true;
        } catch (final MalformedURLException e) {
            System.err.println(urlString + " : URL non comprise.");
        } catch (final IOException e) {
            System.err.println(e);
        } finally {
            // Disconnecting in finally releases the HTTP connection whether the checks passed or
            // threw.
            if (urlConnection instanceof HttpURLConnection) {
                ((HttpURLConnection) urlConnection).disconnect();
            }
        }
        return fileExists;
    }

    /**
     * Returns true for directories as well as regular files; any exception while checking is
     * logged and gives false.
     */
    public static Boolean fileExistByPath(final String pathString) {
        try {
            final File file = new File(pathString);
            return file.exists();
        } catch (final Exception e) {
            logger.error("Exception dans fileExistByPath(" + pathString + ")");
        }
        return false;
    }

    /**
     * Only existing directories give true; the log message reuses the name fileExistByPath.
     */
    public static Boolean directoryExistByPath(final String pathString) {
        try {
            final File file = new File(pathString);
            return (file.exists() && file.isDirectory());
        } catch (final Exception e) {
            logger.error("Exception dans fileExistByPath(" + pathString + ")");
        }
        return false;
    }

    /**
     * Looks in the cache first; on a miss it reads the file as UTF-8 lines each ending in "\n",
     * replaces placeholders written between "#|" and "|#" using the map, and caches the result.
     * localeCode only tells cache entries apart and is not used otherwise. Returns null when the
     * file cannot be read.
     */
    public static String flushFileContentAfterParametersProcessing(final String filePath, final HashMap<String, String> parametersMap,
                                                                   final String localeCode) {

        String fileContent = null;

        // The key embeds the map's toString, so two calls share an entry only when their maps
        // print the same, e.g. "/tpl/mail.html_fr_{name=Bob}".
        final String fileKey = filePath + "_" + localeCode + "_" + parametersMap;

        fileContent = includeFilesCache.get(fileKey);

        if (fileContent == null) {
            try {
                fileContent = FileReader.readFile(filePath);
            } catch (final FileNotFoundException e) {
                logger.warn("EXCEPTION @ flushFileContentAfterParametersProcessing : " + e.getMessage());
            } catch (final IOException e) {
                logger.warn("EXCEPTION @ flushFileContentAfterParametersProcessing : " + ExceptionManager.getExceptionString(e));
            }

            try {
                // Empty or unreadable files are never cached, so each call for them reads the disk
                // again.
                if (fileContent != null && fileContent.length() > 0) {
                    if (parametersMap != null) {
                        fileContent = StringUtil.replaceDynamicValues(parametersMap, fileContent, "#|", "|#");
                    }

                    includeFilesCache.put(fileKey, fileContent);
                }
            } catch (final Exception e) {
                logger.error("EXCEPTION@flushFileContentAfterParametersProcessing : " + ExceptionManager.getExceptionString(e));
            }

        }

        return fileContent;
    }

    /**
     * Same substitution with caller-chosen markers and no caching; the input comes back unchanged
     * when it is null or empty, when the map is null, or when the replacement throws.
     */
    public static String flushFileContent(String fileContent, final HashMap<String, String> parametersMap, final String startingSeparator,
                                          final String endingSeparator) {
        try {
            if (fileContent != null && fileContent.length() > 0 && parametersMap != null) {
                fileContent = StringUtil.replaceDynamicValues(parametersMap, fileContent, startingSeparator, endingSeparator);
            }
        } catch (final Exception e) {
            logger.error("@flushFileContent: " + ExceptionManager.getExceptionString(e));
        }
        return fileContent;
    }

    /**
     * Returns the text from the last dot, dot included: "archive.tar.gz" gives ".gz". A leading
     * dot, as in ".profile", or no dot at all gives "".
     */
    public static String getFileExtension(final String filePath) {
        String extension = "";
        if (!StringUtil.isEmpty(filePath)) {
            final int dotIndex = filePath.lastIndexOf(".");
            final int length = filePath.length();
            if (dotIndex > 0) {
                extension = filePath.substring(dotIndex, length);
            }
        }
        return extension;
    }

    /**
     * Cuts at the last dot anywhere in the string, so "report.pdf" gives "report" and ".profile"
     * is returned whole; filePath must not be null.
     */
    public static String getFileWithoutExtension(final String filePath) {
        String fileWithoutExtension = filePath;
        final int dotIndex = filePath.lastIndexOf(".");
        if (dotIndex > 0) {
            fileWithoutExtension = filePath.substring(0, dotIndex);
        }
        return fileWithoutExtension;
    }

    /**
     * Returns false when the directory already exists, so true means this call created it. It uses
     * mkdir when the parent exists and otherwise mkdirs to build the whole missing chain.
     */
    public static boolean writeDir(final String dir) {

        final File rep = new File(dir);
        boolean success = false;
        if (!rep.exists()) {
            if (rep.getAbsoluteFile().getParentFile().exists()) {
                success = rep.mkdir();
            } else {
                success = rep.mkdirs();
            }
        }

        return success;
    }

    /**
     * Like writeDir, but an existing directory counts as success, and exceptions are logged and
     * give false.
     */
    public static boolean writeDir2(final String dir) {

        final File rep = new File(dir);
        boolean success = false;
        try {
            if (rep.exists()) {
                success = true;
            } else if (rep.getAbsoluteFile().getParentFile().exists()) {
                success = rep.mkdir();
            } else {
                success = rep.mkdirs();
            }
        } catch (final Exception e) {
            logger.error("writeDir2 : unable to create parent directory :\n" + ExceptionManager.getExceptionString(e));
            success = false;
        }

        return success;
    }

    /**
     * Treats an existing path as success and otherwise creates every missing parent with mkdirs.
     */
    public static boolean writeDir3(final String dir) {

        final File rep = new File(dir);
        boolean success = false;
        try {
            if (rep.exists()) {
                success = true;
            } else {
                success = rep.mkdirs();
            }
        } catch (final Exception e) {
            logger.error("writeDir3 : unable to create parent directory :\n" + ExceptionManager.getExceptionString(e));
            success = false;
        }

        return success;
    }

    /**
     * Deletes depth-first, children before the directory itself, since File.delete only removes
     * empty directories. Child results are not checked; if any child remains, the parent delete
     * fails and false is returned. A missing path counts as already deleted.
     */
    public static boolean deleteDirectory(final String dir) {

        final File file = new File(dir);

        if (!file.exists()) {
            return true;
        }

        if (file.isDirectory()) {
            for (final File f : file.listFiles()) {
                FileUtils.deleteDirectory(f.getPath());
            }
        }

        if (file.delete()) {
            return true;
        }
        logger.error("deleteDirectory : unable to delete directory.");
        return false;
    }

    /**
     * Creates the parent directories of a file path, split at the last platform separator:
     * "logs/app/out.log" creates "logs/app". A name without a separator needs no directory and
     * gives true.
     */
    public static boolean createFileDirectory(final String filename) {
        boolean success = false;

        final int lastFileSeparatorPos = filename.lastIndexOf(java.io.File.separator);
        if (lastFileSeparatorPos != -1) {
            final String filePath = filename.substring(0, lastFileSeparatorPos);

            if (!writeDir3(filePath)) {

                logger.error("createFileDirectory : unable to create file path : <" + filePath + ">.");
            } else {
                success = true;
            }
        } else {
            success = true;
        }

        return success;
    }

    /**
     * Returns the text after the last platform separator, e.g. "a/b/c.txt" gives "c.txt" where the
     * separator is "/"; a trailing separator gives "".
     */
    public static String basename(final String filename) {
        String basename = filename;

        final int lastFileSeparatorPos = filename.lastIndexOf(java.io.File.separator);
        if (lastFileSeparatorPos != -1) {
            basename = filename.substring(lastFileSeparatorPos + 1);
        }

        return basename;
    }

    /**
     * Returns the part before the last separator: "a/b/c" gives "a/b", "/a" gives the root
     * separator itself, and "c" gives ".".
     */
    public static String dirname(final String filename) {
        String dirname = filename;

        final int lastFileSeparatorPos = filename.lastIndexOf(java.io.File.separator);
        if (lastFileSeparatorPos != -1) {
            if (lastFileSeparatorPos == 0) {
                dirname = java.io.File.separator;
            } else {
                dirname = filename.substring(0, lastFileSeparatorPos);
            }
        } else {
            dirname = ".";
        }

        return dirname;
    }

    /**
     * Creates the destination if needed, then overwrites it from the source in 512 KiB chunks.
     * Returns true only once every byte is copied; errors are logged.
     */
    public static boolean copyFile(final File source, final File destination) {
        boolean resultat = false;

        java.io.FileInputStream sourceFile = null;
        java.io.FileOutputStream destinationFile = null;

        try {
            destination.createNewFile();

            sourceFile = new java.io.FileInputStream(source);
            destinationFile = new java.io.FileOutputStream(destination);

            final byte buffer[] = new byte[512 * 1024];
            int nbLecture;

            while ((nbLecture = sourceFile.read(buffer)) != -1) {
                destinationFile.write(buffer, 0, nbLecture);
            }

            resultat = true;
        } catch (final FileNotFoundException f) {
            f.printStackTrace();
        } catch (final IOException e) {
            logger.error("IOException@copyFile: " + ExceptionManager.getExceptionString(e));
        } finally {
            try {
                sourceFile.close();
            } catch (final Exception e) {
                logger.error("Exception@copyFile: " + ExceptionManager.getExceptionString(e));
            }
            try {
                destinationFile.close();
            } catch (final Exception e) {
                logger.error("Exception@copyFile: " + ExceptionManager.getExceptionString(e));
            }
        }

        return resultat;
    }

    /**
     * Sends a full GET and reports true only for status 200, so any other status, including other
     * 2xx codes, counts as missing; a null url gives false without a request.
     */
    public static boolean checkIfDistantFileExists(final String url) {
        boolean result = false;
        if (url != null) {

            GetMethod getMethod = null;
            final HttpClient httpClient = new HttpClient();
            int resultCode;

            try {
                getMethod = new GetMethod(url);
                resultCode = httpClient.executeMethod(getMethod);

                if (resultCode == 200) {
                    result = true;
                }
            } catch (final Exception e) {
                logger.warn("[checkIfDistantFileExists] httpClient.executeMethod(getMethod) throws an exception : "
                        + ExceptionManager.getExceptionString(e));
            } finally {
                // Releases the method's connection and also closes the manager's connection for
                // that host, so nothing stays open between checks; errors here are only logged.
                try {
                    getMethod.releaseConnection();
                    httpClient.getHttpConnectionManager().getConnection(getMethod.getHostConfiguration()).close();
                } catch (final Exception e) {
                    logger.error("[checkIfDistantFileExists] closing current connection throws an exception : "
                            + ExceptionManager.getExceptionString(e));
                }
            }
        }
        return result;
    }

    /**
     * Writes xmlMessage.toString() to a file named from the folder, base name, a "-yyyy-MM-dd"
     * suffix holding today's date and the extension, e.g. base "order" with ".xml" gives
     * "order-yyyy-MM-dd.xml" with the date filled in. Calls on the same day target the same name.
     */
    public static void saveXmlObjectInBackupFile(final XmlObject xmlMessage, final String backupFileFolder,
                                                 final String backupFileNameWoExtension, final String backupFileExtension,
                                                 final boolean makeDirsIfNotExist) throws IOException, Exception {

        final String backupFileDateSuffix = "-" + DateConvertor.convertToString("yyyy-MM-dd", new Date());

        // The folder is joined without a separator, so it must end with one to form a path; this
        // name only feeds the log line, since FileWriter receives the parts separately.
        final String completeFileName = backupFileFolder + backupFileNameWoExtension + backupFileDateSuffix + backupFileExtension;

        if (makeDirsIfNotExist) {
            final File fb = new File(backupFileFolder);
            fb.mkdirs();
        }

        FileWriter.writeFileWithoutChangeFileName(xmlMessage.toString(), backupFileFolder, backupFileNameWoExtension + backupFileDateSuffix, backupFileExtension);

        logger.info("Le message XML (type : " + xmlMessage.getClass().getCanonicalName() + ") a ete sauvegardé dans le fichier : "
                + completeFileName);

    }

    /**
     * Returns File.list directly, which is null when the path is not a directory or cannot be
     * read.
     */
    public static String[] getFileListFromDirectory(final String directoryPath) {
        final File repertoire = new File(directoryPath);
        return repertoire.list();
    }

    /**
     * Downloads the URL's content into outFile in 1 KiB chunks, creating missing parent
     * directories first. On any IOException both streams are closed quietly and the same exception
     * is rethrown, so the caller sees the first error.
     */
    public static File getFile(final String url, final String outFile) throws IOException {
        final byte[] buf = new byte[1024];
        InputStream is = null;
        FileOutputStream out = null;

        try {
            logger.info("Retrieving " + url + " in " + outFile);
            is = new URL(url).openStream();
            final File f = new File(outFile);
            f.getAbsoluteFile().getParentFile().mkdirs();

            out = new FileOutputStream(f);
            int s = is.read(buf);
            while (s != -1) {
                out.write(buf, 0, s);
                s = is.read(buf);
            }

            try {
                out.close();
            } catch (final IOException e) {
                logger.warn("Failed to close unziped file");
            }
            try {
                is.close();
            } catch (final IOException e) {
                logger.warn("Failed to close input stream");
            }

            return f;
        } catch (final IOException e) {
            if (is != null) {
                try {
                    is.close();
                } catch (final IOException e2) {
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (final IOException e2) {
                }
            }
            throw e;
        }
    }

    /**
     * Units in steps of 1024, indexed by how many times formatSize divided the size.
     */
    private static final String[] sizeUnit = { "o", "Ko", "Mo", "Go", "To", "Eo" };

    /**
     * Divides by 1024 while the value exceeds 1100, so values up to 1100 stay in the smaller unit:
     * 1100 gives "1100.00 o", 1500 gives "1.46 Ko", and 2097152 gives "2.00 Mo". The decimal
     * separator follows the default locale.
     */
    public static String formatSize(final long size) {
        double l = size;
        int i = 0;

        while (l > 1100) {
            l /= 1024;
            i++;
        }

        return (String.format("%.2f %s", l, sizeUnit[i]));
    }


    /**
     * Returns null when the file is null, missing or unreadable; otherwise an array sized from
     * file.length() and filled by one read call. Read errors are only logged.
     */
    public static byte[] convertFileToBytes(final File file) {
        byte[] bytes = null;

        if (file != null && file.exists() && file.canRead()) {
            bytes = new byte[(int) (file.length())];
            FileInputStream fileInputStream = null;

            try {
                fileInputStream = new FileInputStream(file);
                fileInputStream.read(bytes);
                fileInputStream.close();
            } catch (final java.io.FileNotFoundException e) {
                logger.error("File Not Found.");
            } catch (final java.io.IOException e1) {
                logger.error("Error Reading The File.");
            }
        }

        return bytes;
    }

    /**
     * Returns null when dir is null or cannot be listed; a null filter accepts every name, and
     * each kept name is resolved against dir.
     */
    public static List<File> listFiles(final FilenameFilter filter, final File dir) {
        if (dir == null) {
            return null;
        }
        final String[] list = dir.list();
        if (list == null) {
            return null;
        }
        final List<File> toReturn = new ArrayList<File>();
        for (int i = 0; i < list.length; i++) {
            if ((filter == null) || (filter.accept(dir, list[i]))) {
                toReturn.add(new File(dir, list[i]));
            }
        }
        return toReturn;
    }

}
