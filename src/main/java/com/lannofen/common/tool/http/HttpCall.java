package com.lannofen.common.tool.http;

import com.lannofen.common.tool.StringUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * Static helpers for one-off HTTP calls through either commons HttpClient or HttpURLConnection.
 * Each call opens its own connection and never uses the CommonCommunicator pool.
 */
public class HttpCall {
  private static final Logger    logger        = Logger.getLogger(HttpCall.class);

  private static final int BUFFER_SIZE = 4096;
  private static final String ISO_8859_1 = "ISO-8859-1";
  private static final String USER_AGENT = "User-agent";
  private static final String MOZILLA_4_0 = "Mozilla/4.0";

  /**
   * Fait la requête avec la méthode donnée (GET ou POST)<br>
   * avec le xml passé en paramètre, encodé dans le corps de la requête<br>
   *
   * @return Réponse en String
   */
  @Deprecated
  public static String SendHttpRequest(String request_method, String xmlRequest, String url) throws Exception {
    return sendHttpRequest(request_method, xmlRequest, url, ISO_8859_1);
  }

  /**
   * Sends a GET and returns the body read line by line with the line breaks dropped. Only a 200
   * yields content. A 302 to another location is followed by recursion with the same parameters.
   * Any other status returns an empty string.
   */
  public static String sendGetRequest(String url, Map<String, String> queryParameters) throws Exception {
    HttpMethod getMethod = null;
    StringBuffer content = new StringBuffer();
    try {
      Boolean canUseCompression = null;
      HttpClient httpClient = new HttpClient();
      // extraction protocol, host, port, path, query, ref avec mise en paramètre
      URL urlToEncode = new URL(url);
      // Rebuilding through the multi-part URI constructor escapes characters that a raw URL may
      // hold, e.g. a path "a b" becomes "a%20b".
      URI uriToEncode = new URI(urlToEncode.getProtocol(), urlToEncode.getUserInfo(), urlToEncode.getHost(), urlToEncode.getPort(), urlToEncode.getPath(), urlToEncode.getQuery(), urlToEncode.getRef());
      String escapedURL = uriToEncode.toString();

      getMethod = new GetMethod(escapedURL);
      getMethod.setFollowRedirects(true);
      getMethod.addRequestHeader("Accept-Encoding", "gzip");
      if (queryParameters != null && queryParameters.size() > 0) {
        NameValuePair[] nameValuePairs = new NameValuePair[queryParameters.size()];
        Set<String> paramNames = queryParameters.keySet();
        int i=0;
        for (String paramName : paramNames) {
          NameValuePair pair = new NameValuePair();
          pair.setName(paramName);
          pair.setValue(queryParameters.get(paramName));
          nameValuePairs[i++] = pair;
        }
        // setQueryString replaces the query parsed from the URL with these pairs rather than
        // appending to it.
        getMethod.setQueryString(nameValuePairs);
      }
      int res = httpClient.executeMethod(getMethod);
      logger.debug("sendGetRequest : Res : \n" + res);
      // l'autorisation de la compression est déclenchée par l'en-tête "Accept-Encoding : gzip" dans la requête.
      if (res == 200) {
        // décompression des données si besoin
        Header parameters = null;
        // si la compression n'a pas été initialisée, elle est testée par la présence de l'en-tête gzip
        if (canUseCompression == null || canUseCompression) {
          parameters = getMethod.getResponseHeader("Content-Encoding");
        }
        InputStream xmlCompressedStream = getMethod.getResponseBodyAsStream();
        BufferedInputStream in = null;

        // Only an exact "gzip" Content-Encoding is decompressed. The text is always decoded as
        // UTF-8, whatever charset the response declares.
        if (parameters != null && parameters.getValue().equals("gzip")) {
          GZIPInputStream gz = new GZIPInputStream(xmlCompressedStream);
          in = new BufferedInputStream(gz);
          canUseCompression = true;
        }
        else {
          in = new BufferedInputStream(xmlCompressedStream);
          canUseCompression = false;
        }
        InputStreamReader inputStreamReader = new InputStreamReader(in, "UTF-8");
        BufferedReader buffReader = new BufferedReader(inputStreamReader, BUFFER_SIZE);
        String aux;
        while ((aux = buffReader.readLine()) != null) {
          content.append(aux);
        }
      }
      else if (res == 302) {
        Header parameterLocation = getMethod.getResponseHeader("Location");
        // Following only a Location that differs from the requested URL stops a redirect to itself
        // from recursing forever.
        if(parameterLocation != null && !url.equals(parameterLocation.getValue())) {
          return sendGetRequest(parameterLocation.getValue(), queryParameters);
        }
      }

    }
    catch (Exception e) {
      logger.error("Exception :" + e);
      // the caller learns of the failure, as with the other requests of this class
      throw e;
    }
    finally {
      logger.info("## LINKED ##  Finally - post.releaseConnection() on:" + url);
      // libération de la connexion
      if (getMethod != null) {
        getMethod.releaseConnection();
      }
    }
    return String.valueOf(content);
  }

  /**
   * Fait la requête avec la méthode donnée (GET ou POST)<br>
   * avec le xml passé en paramètre, encodé dans le corps de la requête<br>
   *
   * @return Réponse en String
   */
  public static String sendHttpRequest(String request_method, String xmlRequest, String url, String charsetEncoding) throws Exception {
    URL targetUrl = null;
    HttpURLConnection httpcon = null;
    OutputStream sout = null;
    Exception e = null;
    String saux = null;
    try {
      targetUrl = new URL(url);
      // on se connecte au site
      httpcon = (HttpURLConnection) targetUrl.openConnection();
      httpcon.setDoOutput(true);
      httpcon.setDoInput(true);
      // et on passe par un user agent de navigateur
      httpcon.setRequestProperty(USER_AGENT, MOZILLA_4_0);
      httpcon.setUseCaches(true);
      httpcon.setRequestMethod(request_method);

      // envoi du xml dans le corps de la requête
      sout = httpcon.getOutputStream();
      // The writer uses the platform charset. This is harmless here because URL-encoded text is
      // plain ASCII.
      OutputStreamWriter wout = new OutputStreamWriter(sout);
      wout.write(URLEncoder.encode(xmlRequest, charsetEncoding));
      wout.flush();
      wout.close();
      // si perte de connexion, on est directement dans une exception
      InputStream ie = httpcon.getInputStream();
      // création du flux
      Reader in = new InputStreamReader(ie, charsetEncoding);
      char[] buffer = new char[BUFFER_SIZE];
      int numchars = 0;
      StringBuffer sb = new StringBuffer();
      // lecture du flux
      while ((numchars = in.read(buffer)) != -1) {
        sb.append(buffer, 0, numchars);
      }
      saux = sb.toString();
      // on ferme le flux
      in.close();
    }
    catch (MalformedURLException mue) {
      e = mue;
    }
    catch (ProtocolException pe) {
      e = pe;
    }
    catch (IOException ioe) {
      e = ioe;
    }
    catch (Exception ex) {
      e = ex;
    }
    finally {
      // on déconnecte par sécurité
      if (httpcon != null) {
        // Disconnecting before the rethrow closes the connection on failure as well as on success.
        httpcon.disconnect();
      }
      // on fait reremonter les différentes exceptions possibles
      if (e != null) {
        // The recorded exception is rethrown unchanged, so callers see its original type.
        if (e instanceof MalformedURLException) throw (MalformedURLException) e;
        else if (e instanceof ProtocolException) throw (ProtocolException) e;
        else if (e instanceof IOException) throw (IOException) e;
        else if (e instanceof Exception) throw e;
      }
    }
    return saux;
  }

  public static String sendHttpRequest(String request_method, String xmlRequest, String url) throws Exception {
    return sendHttpRequest(request_method, xmlRequest, url, ISO_8859_1);
  }

  /**
   * Plain GET. The response is decoded with the platform default charset.
   */
  public static String SendHttpRequest(String url) throws Exception {
    URL targetUrl = null;
    HttpURLConnection httpcon = null;
    Exception e = null;
    String saux = null;
    try {
      targetUrl = new URL(url);
      // on se connecte au site
      httpcon = (HttpURLConnection) targetUrl.openConnection();
      // No output stream is ever opened, so despite setDoOutput(true) the request stays a GET with
      // no body.
      httpcon.setDoOutput(true);
      httpcon.setDoInput(true);
      // et on passe par un user agent de navigateur
      httpcon.setRequestProperty(USER_AGENT, MOZILLA_4_0);
      httpcon.setUseCaches(true);
      httpcon.setRequestMethod("GET");

      // si perte de connexion, on est directement dans une exception
      InputStream ie = httpcon.getInputStream();
      // création du flux
      Reader in = new InputStreamReader(ie);
      char[] buffer = new char[BUFFER_SIZE];
      int numchars = 0;
      StringBuffer sb = new StringBuffer();
      // lecture du flux
      while ((numchars = in.read(buffer)) != -1) {
        sb.append(buffer, 0, numchars);
      }
      saux = sb.toString();
      // on ferme le flux
      in.close();
    }
    catch (MalformedURLException mue) {
      e = mue;
    }
    catch (ProtocolException pe) {
      e = pe;
    }
    catch (IOException ioe) {
      e = ioe;
    }
    catch (Exception ex) {
      e = ex;
    }
    finally {
      // on déconnecte par sécurité
      if (httpcon != null) {
        httpcon.disconnect();
      }
      // on fait reremonter les différentes exceptions possibles
      if (e != null) {
        if (e instanceof MalformedURLException) throw (MalformedURLException) e;
        else if (e instanceof ProtocolException) throw (ProtocolException) e;
        else if (e instanceof IOException) throw (IOException) e;
        else if (e instanceof Exception) throw e;
      }
    }
    return saux;
  }

  /**
   * Same as the one-argument GET, but the response is decoded with charsetEncoding.
   */
  public static String SendHttpRequest(String url, String charsetEncoding) throws Exception {
    URL targetUrl = null;
    HttpURLConnection httpcon = null;
    Exception e = null;
    String saux = null;
    try {
      targetUrl = new URL(url);
      // on se connecte au site
      httpcon = (HttpURLConnection) targetUrl.openConnection();
      httpcon.setDoOutput(true);
      httpcon.setDoInput(true);
      // et on passe par un user agent de navigateur
      httpcon.setRequestProperty(USER_AGENT, MOZILLA_4_0);
      httpcon.setUseCaches(true);
      httpcon.setRequestMethod("GET");

      // si perte de connexion, on est directement dans une exception
      InputStream ie = httpcon.getInputStream();
      // création du flux
      Reader in = new InputStreamReader(ie, charsetEncoding);
      char[] buffer = new char[BUFFER_SIZE];
      int numchars = 0;
      StringBuffer sb = new StringBuffer();
      // lecture du flux
      while ((numchars = in.read(buffer)) != -1) {
        sb.append(buffer, 0, numchars);
      }
      saux = sb.toString();
      // on ferme le flux
      in.close();
    }
    catch (MalformedURLException mue) {
      e = mue;
    }
    catch (ProtocolException pe) {
      e = pe;
    }
    catch (IOException ioe) {
      e = ioe;
    }
    catch (Exception ex) {
      e = ex;
    }
    finally {
      // on déconnecte par sécurité
      if (httpcon != null) {
        httpcon.disconnect();
      }
      // on fait reremonter les différentes exceptions possibles
      if (e != null) {
        if (e instanceof MalformedURLException) throw (MalformedURLException) e;
        else if (e instanceof ProtocolException) throw (ProtocolException) e;
        else if (e instanceof IOException) throw (IOException) e;
        else if (e instanceof Exception) throw e;
      }
    }
    return saux;
  }

  /**
   * Manual test entry point: reloads the log4j configuration and logs the result of one GET
   * carrying a single id parameter.
   */
  public static void main(String argv[]) {
    // Reconfiguration du log
    BasicConfigurator.resetConfiguration();
    PropertyConfigurator.configure("/home/devuser/dev/src_hobbes_2.3.2/hobbesCore/log4j.properties");
    String url = "http://download.partner.example/telechargement/";
    try {
      Map<String, String> queryParams = new HashMap<String, String>();
      queryParams.put("id", "7c0bf43c-9867-102e-9d00-001ec9d0d7da");
      logger.debug(sendGetRequest(url, queryParams));
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Launches a request and get response as String<br>
   *
   * @return answer as String
   */
  public String sendHttpRequest(String url, String requestMethod) throws Exception {
    URL targetUrl = null;
    HttpURLConnection httpcon = null;
    OutputStream sout = null;
    Exception e = null;
    String saux = null;
    try {
      targetUrl = new URL(url);

      httpcon = (HttpURLConnection) targetUrl.openConnection();
      // Specify that we want to read response and write request values
      httpcon.setDoOutput(true);
      httpcon.setDoInput(true);
      // Modified User-Agent header
      httpcon.setRequestProperty(USER_AGENT, MOZILLA_4_0);
      // Enabled cache
      httpcon.setUseCaches(true);
      // Sets the request method, GET by default
      if (!StringUtil.isEmpty(requestMethod))
        httpcon.setRequestMethod(requestMethod);
      else httpcon.setRequestMethod("GET");
      // Open and close an empty request body (a GET has none: opening one would turn it into a POST)
      if (!"GET".equals(httpcon.getRequestMethod())) {
        // Opening and closing the stream without writing sends an empty body. The request still
        // carries the chosen method.
        sout = httpcon.getOutputStream();
        OutputStreamWriter wout = new OutputStreamWriter(sout);

        wout.flush();
        wout.close();
      }

      InputStream ie = httpcon.getInputStream();

      // Read response stream
      Reader in = new InputStreamReader(ie);
      char[] buffer = new char[BUFFER_SIZE];
      int numchars = 0;
      StringBuffer sb = new StringBuffer();
      // lecture du flux
      while ((numchars = in.read(buffer)) != -1) {
        sb.append(buffer, 0, numchars);
      }
      saux = sb.toString();

      in.close();
    }
    catch (MalformedURLException mue) {
      e = mue;
    }
    catch (IOException ioe) {
      e = ioe;
    }
    catch (Exception ex) {
      e = ex;
    }
    finally {
      // We disconnect!!
      if (httpcon != null) {
        httpcon.disconnect();
      }
      // ProtocolException is not singled out here. As an IOException, it is rethrown unchanged by
      // the IOException branch.
      if (e != null) {
        if (e instanceof MalformedURLException) throw (MalformedURLException) e;
        else if (e instanceof IOException) throw (IOException) e;
        else if (e instanceof Exception) throw e;
      }
    }
    return saux;
  }
}
