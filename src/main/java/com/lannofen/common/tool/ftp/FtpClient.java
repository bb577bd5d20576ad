package com.lannofen.common.tool.ftp;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

/**
 * FTP client (passive mode, binary transfers) over commons-net. Each retrieve or store
 * opens one transfer; closing the stream, reader or writer it returns ends that transfer.
 */
public class FtpClient implements Closeable {
    private final FTPClient ftp = new FTPClient();

    /**
     * Connects to the server and logs in.
     *
     * @throws IOException if the server refuses the connection or the login
     */
    public FtpClient(String host, int port, String user, String password) throws IOException {
        ftp.connect(host, port);
        if (!FTPReply.isPositiveCompletion(ftp.getReplyCode()) || !ftp.login(user, password)) {
            String reply = ftp.getReplyString();
            ftp.disconnect();
            throw new IOException("FTP connection or login refused: " + reply);
        }
        ftp.enterLocalPassiveMode();
        ftp.setFileType(FTP.BINARY_FILE_TYPE);
    }

    public FtpInputStream retrieveStream(String remotePath) throws IOException {
        return new FtpInputStream(retrieve(remotePath), this);
    }

    public FtpReader retrieveReader(String remotePath, String charset) throws IOException {
        return new FtpReader(new InputStreamReader(retrieve(remotePath), charset), this);
    }

    public FtpOutputStream storeStream(String remotePath) throws IOException {
        return new FtpOutputStream(store(remotePath), this);
    }

    public FtpWriter storeWriter(String remotePath, String charset) throws IOException {
        return new FtpWriter(new OutputStreamWriter(store(remotePath), charset), this);
    }

    private InputStream retrieve(String remotePath) throws IOException {
        InputStream in = ftp.retrieveFileStream(remotePath);
        if (in == null) {
            throw new IOException("Cannot retrieve " + remotePath + ": " + ftp.getReplyString());
        }
        return in;
    }

    private OutputStream store(String remotePath) throws IOException {
        OutputStream out = ftp.storeFileStream(remotePath);
        if (out == null) {
            throw new IOException("Cannot store " + remotePath + ": " + ftp.getReplyString());
        }
        return out;
    }

    /**
     * Ends the current transfer, once its data stream is closed.
     *
     * @throws IOException if the server reports that the transfer failed
     */
    void closeTransferSocket() throws IOException {
        if (!ftp.completePendingCommand()) {
            throw new IOException("FTP transfer failed: " + ftp.getReplyString());
        }
    }

    /**
     * Logs out and disconnects.
     */
    @Override
    public void close() throws IOException {
        try {
            ftp.logout();
        } finally {
            ftp.disconnect();
        }
    }
}
