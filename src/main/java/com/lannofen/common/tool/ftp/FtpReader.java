package com.lannofen.common.tool.ftp;

import java.io.FilterReader;
import java.io.IOException;
import java.io.Reader;

/**
 * This class extends the <code>FilterReader</code>. This class wraps
 * around an already existing associated <code>Reader</code> and provides
 * stream read operations associated with it. The main reason for having such
 * class is to close filedescriptors associated with file transfer socket after
 * stream is closed.
 */
public class FtpReader extends FilterReader {
    /**
     * Kept only so that close() can release the transfer socket.
     */
    private FtpClient client;

    /**
     * A package-private constructor to be used internally by the
     * <code>FtpClient</code> class methods.
     *
     * @param in an <code>Reader</code> handle
     * @param client an <code>FtpClient</code> handle. Used to close the file
     * transfer socket after closing stream.
     * @throws IOException if there is an I/O error during the operation
     */
    FtpReader(Reader in, FtpClient client)
            throws IOException {
        super(in);
        this.client = client;
    }

    /**
     * Closes the <code>Reader</code> and file transfer socket
     * represented by this <code>FtpReader</code>.
     *
     * @throws IOException if there is an I/O error during the operation
     */
    @Override
    public void close() throws IOException {
        // The wrapped reader is closed before the transfer socket. If this close throws,
        // closeTransferSocket is not reached.
        super.close();
        client.closeTransferSocket();
    }
}
