/*
 * Holds one process-wide pooled HttpClient that every caller of execute shares, set up once in the
 * static block with 2000 connections in total, 500 per host and a 5000 ms connect timeout. The
 * setters and getParams work on the manager's live parameters object, so any change applies to
 * later requests from all threads.
 */
package com.lannofen.common.tool.http;

import java.io.IOException;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;

public final class CommonCommunicator {
  private static final MultiThreadedHttpConnectionManager connectionManager;
  private static final HttpClient client;
  static {
    // Init Client
    connectionManager = new MultiThreadedHttpConnectionManager();
    HttpConnectionManagerParams params = connectionManager.getParams();
    params.setMaxTotalConnections(2000);
    params.setDefaultMaxConnectionsPerHost(500);
    params.setConnectionTimeout(5000);
    connectionManager.setParams(params);
    client = new HttpClient(connectionManager);
  }

  private CommonCommunicator() {/* NOP */
  }

  public static void setMaxConnection(int max) {
    connectionManager.getParams().setMaxTotalConnections(max);
  }

  public static void setMaxConnectionPerHost(int maxPerHost) {
    connectionManager.getParams().setDefaultMaxConnectionsPerHost(maxPerHost);
  }

  public static int execute(final HttpMethod method, Integer timeout) throws HttpException, IOException {
    if(timeout == null) {
      timeout = 0;
    }
    // A null timeout becomes 0, which as a socket read timeout means wait with no limit. It is set
    // on the method's own params, so it applies to this request only and leaves the shared client
    // untouched.
    method.getParams().setSoTimeout(timeout);
    return execute(method);
  }

  public static int execute(final HttpMethod method) throws HttpException, IOException {
    // Returns the HTTP status code. The pooled connection stays taken until the caller calls
    // releaseConnection on the method.
    return client.executeMethod(method);
  }

  public static int getConnectionInPool() {
    return connectionManager.getConnectionsInPool();
  }

  public static HttpConnectionManagerParams getParams() {
    return connectionManager.getParams();
  }

}
