/*
 * Static helpers that write string or byte content to a file and then close the stream. Some let
 * File.createTempFile choose a unique name in a given directory or the default temporary
 * directory. Others build the exact path from path + name + extension. writeInFile and
 * appendInFile first replace a %d{pattern} token in the path with the current date.
 */
package com.lannofen.common.tool.file;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class FileWriter {
    private static final Logger logger = Logger.getLogger(FileWriter.class);

    public static File writeFile(String content, String path, String name,
            String extension) throws IOException {

        File filePath = new File(path);

        // createTempFile inserts a generated part between name and extension; name needs at least
        // three characters, and a null extension becomes ".tmp".
        File file = File.createTempFile(name, extension, filePath);

        FileOutputStream ostream = new FileOutputStream(file);
        ostream.write(content.getBytes());
        ostream.close();
        return file;
    }

    public static  void writeFile(String path, byte[] content) throws IOException {
        File file = new File(path).getAbsoluteFile();

        // Refuses to overwrite: an existing file raises IllegalArgumentException before any
        // directory is created.
        if (file.exists()) {
            throw new IllegalArgumentException(
                    "file (" + path + ") already exists!");
        }

        boolean failDir = false;

        if (!file.getParentFile().exists()) {
            failDir = !file.getParentFile().mkdirs();
        }

        // When mkdirs fails, no file is created here, and the FileOutputStream below then throws
        // FileNotFoundException for the missing directory.
        if (!file.exists() && !failDir) {
            file.createNewFile();
        }

        FileOutputStream ostream = new FileOutputStream(file);

        ostream.write(content);
        ostream.close();
    }

    public static File writeFileWithoutChangeFileName(String content,
            String path, String name,

            String extension) throws IOException {
        return writeFileWithoutChangeFileNameWithEncoding(
                content, path, name, extension, null);
    }
    
    
    public static File writeFileWithoutChangeFileNameWithEncoding(String content,
            String path, String name,
            String extension,String charset) throws IOException {
        // Path is joined to name without a separator, so it must end with one: "out/", "report",
        // ".txt" gives out/report.txt, while "out" would give outreport.txt. An existing file is
        // truncated.
        new File(path).mkdirs();
        File file = new File(path + name + extension);
        FileOutputStream ostream = new FileOutputStream(file);

        // A null, blank or whitespace-only charset falls back to the platform default; an unknown
        // name throws UnsupportedEncodingException.
        if(charset!=null && charset.trim().length() > 0){                                    
           ostream.write(content.getBytes(charset));
        }else{
           ostream.write(content.getBytes());            
        }
    
        ostream.close();
        return file;
    }

    public static File writeFileWithoutChangeFileName(byte[] content,
            String path, String name,
            String extension) throws IOException {
        File file = new File(path + name + extension);
        FileOutputStream ostream = new FileOutputStream(file);

        ostream.write(content);
        ostream.close();
        return file;
    }

    public static File writeTempFile(String content, String name,
            String extension, String characterEncoding) throws IOException {
        File file = File.createTempFile(name, extension);
        FileOutputStream ostream = new FileOutputStream(file);

        logger.debug("content = " + content);
        logger.debug("characterEncoding = " + characterEncoding);

        ostream.write(content.getBytes(characterEncoding));
        ostream.close();
        return file;
    }

    /**
     * Captures the text inside the braces of a %d{...} token, which is the SimpleDateFormat
     * pattern, e.g. "yyyyMMdd" from "logs/app-%d{yyyyMMdd}.log".
     */
    private static final Pattern patternD = Pattern.compile("%d\\{([^\\}]*)\\}");

    public static void writeInFile(String filePath, Object toWrite) throws IOException {
        Matcher matcher = patternD.matcher(filePath);
        if (matcher.find()) {
            String group = matcher.group(1);
            SimpleDateFormat dateFormat = new SimpleDateFormat(group);
            // Every token in the path is replaced by the current date formatted with the first
            // token's pattern, since replaceAll ignores the patterns of later tokens.
            filePath = filePath.replaceAll("%d\\{[^\\}]*\\}", dateFormat.format(new Date()));
        }
        File f = new File(filePath).getAbsoluteFile().getParentFile();
        f.mkdirs();

        BufferedWriter writer = new BufferedWriter(new java.io.FileWriter(filePath));
        writer.write(String.valueOf(toWrite));
        writer.close();
    }

    public static void appendInFile(String filePath, Object toWrite) throws IOException {
        Matcher matcher = patternD.matcher(filePath);
        if (matcher.find()) {
            String group = matcher.group(1);
            SimpleDateFormat dateFormat = new SimpleDateFormat(group);
            filePath = filePath.replaceAll("%d\\{[^\\}]*\\}", dateFormat.format(new Date()));
        }
        File f = new File(filePath).getAbsoluteFile().getParentFile();
        f.mkdirs();

        BufferedWriter writer = new BufferedWriter(new java.io.FileWriter(filePath, true));
        writer.write(String.valueOf(toWrite));
        // Each appended value ends with the platform line separator, so repeated calls yield one
        // value per line.
        writer.newLine();
        writer.close();
    }

}
