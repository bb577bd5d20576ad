package com.lannofen.common.tool.ftp;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * This class extends the <code>FilterOutputStream</code>. This class wraps
 * around an already existing associated <code>OutputStream</code> and provides
 * stream write operations associated with it. The main reason for having such
 * class is to close filedescriptors associated with file transfer socket after
 * stream is closed.
 */
public class FtpOutputStream extends FilterOutputStream {
    /**
     * Kept only so that close() can release the transfer socket.
     */
    private FtpClient client;

    /**
     * A package-private constructor to be used internally by the
     * <code>FtpClient</code> class methods.
     *
     * @param ostr an <code>OutputStream</code> handle
     * @param client an <code>FtpClient</code> handle. Used to close the file
     * transfer socket after closing stream.
     * @throws IOException if there is an I/O error during the operation
     */
    FtpOutputStream(OutputStream ostr, FtpClient client)
            throws IOException {
        super(ostr);
        this.client = client;
    }

    /**
     * Closes the <code>OutputStream</code> and file transfer socket
     * represented by this <code>FtpOutputStream</code>.
     *
     * @exception IOException if there is an I/O error during the operation
     */
    @Override
    public void close() throws IOException {
        // FilterOutputStream.close flushes first, so buffered bytes are written before the
        // transfer socket is closed. If it throws, the socket is not closed.
        super.close();
        client.closeTransferSocket();
    }
}
