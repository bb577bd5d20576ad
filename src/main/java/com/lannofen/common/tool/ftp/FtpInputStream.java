package com.lannofen.common.tool.ftp;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * This class extends the <code>FilterInputStream</code>. This class wraps
 * around an already existing associated <code>InputStream</code> and provides
 * stream read operations associated with it. The main reason for having such
 * class is to close filedescriptors associated with file transfer socket after
 * stream is closed.
 */
public class FtpInputStream extends FilterInputStream {
    /**
     * Kept only so that close() can release the transfer socket.
     */
    private FtpClient client;

    /**
     * A package-private constructor to be used internally by the
     * <code>FtpClient</code> class methods.
     *
     * @param istr an <code>InputStream</code> handle
     * @param client an <code>FtpClient</code> handle. Used to close the file
     * transfer socket after closing stream.
     * @throws IOException if there is an I/O error during the operation
     */
    FtpInputStream(InputStream istr, FtpClient client)
            throws IOException {
        super(istr);
        this.client = client;
    }

    /**
     * Closes the <code>InputStream</code> and file transfer socket
     * represented by this <code>FtpInputStream</code>.
     *
     * @throws IOException if there is an I/O error during the operation
     */
    @Override
    public void close() throws IOException {
        // The wrapped stream is closed before the transfer socket. If this close throws,
        // closeTransferSocket is not reached.
        super.close();
        client.closeTransferSocket();
    }
}
