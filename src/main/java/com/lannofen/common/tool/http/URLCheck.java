package com.lannofen.common.tool.http;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * Reachability checks built on HttpURLConnection.
 */
public class URLCheck {

	/**
	 * Vérifie que l'URL passé en paramètre est bien accessible Le timeout est
	 * de 5 secondes
	 * 
	 * @param url
	 * @return
	 * @throws MalformedURLException
	 * @throws IOException
	 */
	@Deprecated
	public static boolean checkUrl(String url) throws MalformedURLException, IOException {
		// Uses a 5000 ms connect timeout.
		return checkUrl(url, 5000);
	}

	/**
	 * Vérifie que l'URL passé en paramètre est bien accessible
	 * 
	 * @param url
	 * @param timeout
	 *            le timeout à partir duquel on considère que l'URL n'est pas accessible
	 * @return
	 * @throws MalformedURLException
	 * @throws IOException
	 */
	@Deprecated
	public static boolean checkUrl(String url, Integer timeout) throws MalformedURLException, IOException {
		boolean toReturn = false;
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			// Null, 0 or a negative value all fall back to 5000 ms, so an unlimited wait cannot be
			// asked for here.
			if (timeout == null || timeout <= 0) {
				timeout = 5000;
			}
			// Only the connect phase is bounded; reading the status line has no read timeout.
			conn.setConnectTimeout(timeout);
			conn.connect();
			// 200 to 206 and 300, 303 and 305 count as reachable; every other code, including 301,
			// 302, 304 and all 4xx and 5xx, gives false.
			switch (conn.getResponseCode()) {
			case HttpURLConnection.HTTP_OK:
			case HttpURLConnection.HTTP_CREATED:
			case HttpURLConnection.HTTP_ACCEPTED:
			case HttpURLConnection.HTTP_NOT_AUTHORITATIVE:
			case HttpURLConnection.HTTP_NO_CONTENT:
			case HttpURLConnection.HTTP_RESET:
			case HttpURLConnection.HTTP_PARTIAL:
			case HttpURLConnection.HTTP_MULT_CHOICE:
			case HttpURLConnection.HTTP_SEE_OTHER:
			case HttpURLConnection.HTTP_USE_PROXY:
				toReturn = true;
				break;
			default:
				break;
			}

		} catch (SocketTimeoutException e) {
			// A timeout yields false instead of an exception.
			try {
				conn.disconnect();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		} catch (IOException e) {
			try {
				conn.disconnect();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			// Any other IOException reaches the caller after the disconnect.
			throw e;
		} catch (Exception e) {
			// Non-IO exceptions are printed and yield false.
			try {
				conn.disconnect();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
		return toReturn;
	}

	/**
	 * on va renvoyer un code pour l'état de test de l'URL :
	 * <ul>
	 * <li>Un code de type HTTP, si tout c'est bien passé.</li>
	 * <li>-1 si on a une <code>MalformedURLException</code></li>
	 * <li>-2 si on a une <code>IOException</code></li>
	 * <li>-3 si on a une <code>Exception</code></li>
	 * </ul>
	 * 
	 * @param url
	 * @param timeout
	 *            le timeout à partir duquel on considère que l'URL n'est pas accessible
	 * @return
	 */
	public static int getResponseCode(String url, Integer timeout) {
		// Stays -3 only if an exception other than IOException is raised.
		int responseCode = -3;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Only null falls back to 5000 ms; 0 means no connect limit, and a negative value
			// throws IllegalArgumentException, reported as -3.
			if (timeout == null) {
				timeout = 5000;
			}
			conn.setConnectTimeout(timeout);
			conn.connect();
			responseCode = conn.getResponseCode();
		} catch (MalformedURLException e) {
			// MalformedURLException is a subclass of IOException, so it has to be caught before
			// the IOException clause to give -1.
			responseCode = -1;
		} catch (IOException e) {
			// A SocketTimeoutException also lands here as -2.
			responseCode = -2;
		} catch (Exception e) {
			responseCode = -3;
		} finally {
			// The connection is disconnected whatever the outcome.
			if (conn != null) {
				conn.disconnect();
			}
		}
		return responseCode;
	}

}
