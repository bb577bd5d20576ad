package com.lannofen.common.tool.ftp;

import java.io.FilterWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * This class extends the <code>FilterWriter</code>. This class wraps
 * around an already existing associated <code>Writer</code> and provides
 * stream write operations associated with it. The main reason for having such
 * class is to close filedescriptors associated with file transfer socket after
 * stream is closed.
 */
public class FtpWriter extends FilterWriter {
    /**
     * Kept only so that close() can release the transfer socket.
     */
    private FtpClient client;

    /**
     * A package-private constructor to be used internally by the
     * <code>FtpClient</code> class methods.
     *
     * @param out an <code>Writer</code> handle
     * @param client an <code>FtpClient</code> handle. Used to close the file
     * transfer socket after closing stream.
     * @throws IOException if there is an I/O error during the operation
     */
    FtpWriter(Writer out, FtpClient client)
            throws IOException {
        super(out);
        this.client = client;
    }

    /**
     * Closes the <code>Writer</code> and file transfer socket
     * represented by this <code>FtpWriter</code>.
     *
     * @exception IOException if there is an I/O error during the operation
     */
    @Override
    public void close() throws IOException {
        // The wrapped writer is closed before the transfer socket. If this close throws,
        // closeTransferSocket is not reached.
        super.close();
        client.closeTransferSocket();
    }

}
