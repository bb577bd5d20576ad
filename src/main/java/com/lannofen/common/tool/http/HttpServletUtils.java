package com.lannofen.common.tool.http;

import com.lannofen.common.tool.MapUtil;
import com.lannofen.common.tool.exception.ExceptionManager;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.log4j.Logger;

/**
 * Static helpers that relay parameters to another URL with Commons HttpClient and copy the remote
 * answer into a servlet response.
 */
public class HttpServletUtils {

	private static final String HTTP_METHOD_POST = "POST";

	private static final String HTTP_METHOD_GET = "GET";

	private static Logger logger = Logger.getLogger(HttpServletUtils.class);

	/**
	 * Effectue une requête HTTP de type POST vers l'URL indiquée contenant les
	 * parametres passé parameters
	 * 
	 * @param parameters
	 *            les parametres pour la requete POST (de type map)
	 * @param url
	 *            l'url cible de la requete POST
	 * @param response
	 *            l'objet HttpServletResponse
	 * @return un objet HttpServletResponse
	 * @throws IOException
	 *             sur erreur d'accès à la réponse
	 */
	public static HttpServletResponse sendParametersToUrlViaPost(Map<Object, Object> parameters, String url,
			HttpServletResponse response) throws Exception {
		logger.debug("=> sendParametersToUrlViaPost");
		// The writer is taken before the remote call, so the response cannot hand out its output
		// stream afterwards.
		PrintWriter printWriter = response.getWriter();

		HttpClient http = new HttpClient();
		PostMethod post = new PostMethod(url);

		// Each map entry becomes one name/value pair, sent as the form body of the POST.
		NameValuePair[] parametersBody = MapUtil.convertMapToArrayOfNameValuePairs(parameters);
		// The dump is built only at debug level, and a failure while building it is logged as a
		// warning without stopping the request.
		if (logger.isDebugEnabled()) {
			try {

				String paramPairsDebug = "";
				StringBuffer sb = new StringBuffer();
				for (int j = 0; j < parametersBody.length; j++) {
					sb.append("\n| " + parametersBody[j].getName() + "=>" + parametersBody[j].getValue());
				}
				paramPairsDebug = sb.toString();
				logger.debug("@ sendParametersToUrlViaPost : parametersBody=" + paramPairsDebug);

			} catch (Exception e) {
				logger.warn("EXCEPTION @ sendParametersToUrlViaPost : " + ExceptionManager.getExceptionString(e));
			}
		}
		post.setRequestBody(parametersBody);
		try {
			int httpResponseCode = http.executeMethod(post);
			// Only a 200 copies the remote body into the response and closes the writer; any other
			// status leaves the response as it was.
			if (httpResponseCode == HttpServletResponse.SC_OK) {
				logger.debug("OK : httpResponseCode = " + HttpServletResponse.SC_OK);
				String responseBody = post.getResponseBodyAsString();
				printWriter.write(responseBody);
				printWriter.close();
			}
		} catch (HttpException e) {
			logger.error("Exception @ sendParametersToUrlViaPost : " + ExceptionManager.getExceptionString(e));
		} catch (IOException e) {
			// HttpException and IOException from the remote call are only logged, so the caller
			// gets the same response object back whether the call failed or not.
			logger.error("Exception @ sendParametersToUrlViaPost : " + ExceptionManager.getExceptionString(e));
		} finally {
			if (post != null) {
				// Releasing in finally returns the connection to HttpClient on success and on
				// failure alike.
				post.releaseConnection();
			}
		}
		logger.debug("<= sendParametersToUrlViaPost");
		return response;
	}

	/**
	 * Effectue une requête HTTP de type POST vers l'URL indiquée contenant les
	 * parametres passé parameters
	 * 
	 * @param parameters
	 *            les parametres pour la requete POST (de type map)
	 * @param url
	 *            l'url cible de la requete POST et de la redirection
	 * @param response
	 *            l'objet HttpServletResponse
	 * @return un objet HttpServletResponse
	 * @throws IOException
	 *             sur erreur d'accès à la réponse
	 */
	public static HttpServletResponse forward(Map<?, ?> parameters, String url, HttpServletResponse response)
			throws IOException {
		// A null method makes the overload below use POST.
		return forward(parameters, url, response, null);
	}

	/**
	 * Effectue une requête HTTP (GET or POST) vers l'URL indiquée contenant les
	 * parametres passés dans parameters
	 * 
	 * @param parameters
	 *            les parametres pour la requete de redirection (de type map)
	 * @param url
	 *            l'url cible de la requete et de la redirection
	 * @param response
	 *            l'objet HttpServletResponse
	 * @param method
	 *            le type de requête POST/GET
	 * @return un objet HttpServletResponse
	 * @throws IOException
	 *             sur erreur d'accès à la réponse
	 */
	public static HttpServletResponse forward(Map<?, ?> parameters, String url, HttpServletResponse response,
			String method) throws IOException {
		logger.debug("=> forward");
		// Only the exact string "GET" selects GET; any other value, including "get", takes the
		// POST branch.
		if (method == null) { // par convention la valeur par défaut est POST
			logger.warn("@ forward : l'argument method est null => on le sette à la valeur par défaut (POST)");
			method = HTTP_METHOD_POST;
		}

		PrintWriter printWriter = response.getWriter();

		// Compose the request data
		HttpClient http = new HttpClient();

		NameValuePair[] parametersBody = MapUtil.convertMapToArrayOfNameValuePairs(parameters);
		if (logger.isDebugEnabled()) {
			try {

				String paramPairsDebug = "";
				StringBuffer sb = new StringBuffer();
				for (int j = 0; j < parametersBody.length; j++) {
					sb.append("\n| " + parametersBody[j].getName() + "=>" + parametersBody[j].getValue());
				}
				paramPairsDebug = sb.toString();
				logger.debug("@ forward : parametersBody=" + paramPairsDebug);

			} catch (Exception e) {
				logger.warn("EXCEPTION @ forward : " + ExceptionManager.getExceptionString(e));
			}
		}
		HttpMethodBase httpMethod;

		// For GET the pairs go into the query string, otherwise into the form body.
		if (method.equals(HTTP_METHOD_GET)) {
			httpMethod = new GetMethod(url);
			((GetMethod) httpMethod).setQueryString(parametersBody);
		} else {
			httpMethod = new PostMethod(url);
			((PostMethod) httpMethod).setRequestBody(parametersBody);
		}
		try {
			int httpResponseCode = http.executeMethod(httpMethod);
			if (httpResponseCode == HttpServletResponse.SC_OK) {
				logger.debug("OK : httpResponseCode = " + HttpServletResponse.SC_OK);
				String responseBody = httpMethod.getResponseBodyAsString();
				printWriter.write(responseBody);
				printWriter.close();
				// On a 200 the method returns here, so the redirect below is skipped.
				return response;
			}
		} catch (HttpException e) {
			logger.error("Exception @ forward : " + ExceptionManager.getExceptionString(e));
		} catch (IOException e) {
			logger.error("Exception @ forward : " + ExceptionManager.getExceptionString(e));
		} finally {
			if (httpMethod != null) {
				httpMethod.releaseConnection();
			}
		}
		// Any non-200 status, or a logged HttpException or IOException, ends in a browser redirect
		// to the same url without the parameters.
		response.sendRedirect(url);
		logger.debug("<= forward");
		return response;
	}

	/**
	 * Retourne l'URL appelé par l'objet request
	 * 
	 * @param req
	 * @return
	 */
	public static String getUrl(HttpServletRequest req) {
		String reqUrl = "";
		if (req != null) {
			if (req.getRequestURL() != null) {
				reqUrl = req.getRequestURL().toString();
			}
			String queryString = req.getQueryString();
			if (queryString != null) {
				reqUrl += "?" + queryString;
			}
		}
		return reqUrl;
	}

}
