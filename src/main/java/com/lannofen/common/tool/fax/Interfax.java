/*
 * Sends a PDF as a fax through an HTTP POST. The PDF bytes are the request body, the destination
 * number goes in the query string, and the credentials go in a Basic authorization header.
 * CommonCommunicator runs the request, and its returned code is logged and handed back to the
 * caller.
 */
package com.lannofen.common.tool.fax;

import com.lannofen.common.tool.debug.Log;
import com.lannofen.common.tool.http.CommonCommunicator;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.InputStreamRequestEntity;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.xmlbeans.impl.util.Base64;

public class Interfax {

    private static final Log logger = Log.getLogger(Interfax.class);

    public static int sendPdfFax(final String username, final String password, final String faxNumber, final byte[] pdfFax)
            throws HttpException, IOException {

        final String authStringEnc = Interfax.getAuthentification(username, password);
        // The endpoint can be replaced with the lannofen.interfax.url system property; without it
        // the built-in address is used.
        final PostMethod post = new PostMethod(System.getProperty("lannofen.interfax.url", "https://rest.interfax.net/outbound/faxes"));

        post.setRequestHeader("Authorization", "Basic " + authStringEnc);
        post.setRequestHeader("Content-Type", "application/pdf");

        final InputStreamRequestEntity fichier = new InputStreamRequestEntity(new ByteArrayInputStream(pdfFax));
        post.setRequestEntity(fichier);

        final List<NameValuePair> httpParams = new ArrayList<NameValuePair>();
        httpParams.add(new NameValuePair("faxNumber", faxNumber));
        post.setQueryString(httpParams.toArray(new NameValuePair[httpParams.size()]));

        final int theReturnCode = CommonCommunicator.execute(post);
        logger.debug("sendPdfFax returned with code: %s", theReturnCode);
        return theReturnCode;

    }

    /**
     * Builds the Basic credential as Base64 of "username:password"; getBytes uses the platform
     * default charset, so non-ASCII credentials can encode differently from one machine to
     * another.
     */
    private static String getAuthentification(final String username, final String password) {
        final String authString = username + ":" + password;
        return new String(Base64.encode(authString.getBytes()));
    }


}
