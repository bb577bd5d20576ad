/*
 * Holds single sign-on settings read from an HTTP request: a referer profile, a header URL whose
 * page is downloaded into headerHtmlSrc, and extra key=value parameters. extractSsoParameter
 * builds an instance only when "params" is present. It fills the parameters first, then sets the
 * URL, and setting the URL fetches the page at once. Fetching is limited to hosts listed in a
 * system property, and failures are only logged.
 */
package com.lannofen.common.tool.sso;

import com.lannofen.common.tool.StringUtil;
import com.lannofen.common.tool.http.HttpUtil;

import java.io.IOException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

/**
 * Parametres sso
 */
public class SsoParameter {
	private static final Logger logger = Logger.getLogger(SsoParameter.class);

	// param names for query parameters
	private static String REFERER_PROFILE = "refererProfile";
	private static String SSO_URL = "headerUrl";
	private static String SSO_PARAMS = "params";
	
	// param separators
	private static String SSO_SEP_PARAM = "\\|";
	/**
	 * Splitting on this separator means a value that itself contains "=" cannot be kept.
	 */
	private static String SSO_SEP_KEY_VALUE = "=";
	
	private String refererProfile;
	private String ssoUrl;
	private String headerHtmlSrc; // Html source of header to display
	/**
	 * Returned directly by getParametersMap, so callers get the live map.
	 */
	private final Map<String, String> parametersMap = new HashMap<String, String>();
	
	/**
	 * Download ssoUrl source, from a host listed in the lannofen.sso.hosts setting.
	 */
	private void downloadHeader() {
		// A null or empty URL skips the fetch and leaves headerHtmlSrc unchanged.
		if (!StringUtil.isEmpty(ssoUrl)) {
			try {
				// only the hosts listed in the lannofen.sso.hosts setting (comma-separated) are fetched
				if (!Arrays.asList(System.getProperty("lannofen.sso.hosts", "").split(",")).contains(new URL("http://"+ssoUrl).getHost()))
					throw new IOException("host not listed in lannofen.sso.hosts");
				this.setHeaderHtmlSrc(HttpUtil.getPageContentToStringWithUrlAndCharset("http://"+ssoUrl,"UTF-8"));
			} catch(Exception e) {
				logger.error("Impossible de recupérer html source :"+ssoUrl+"  exception:\n"+e);
			}
		}
	}
	
	public String getRefererProfile() {
		return refererProfile;
	}	
	
	public void setRefererProfile(final String refererProfile) {
		this.refererProfile = refererProfile;
	}
	
	public String getSsoUrl() {
		return ssoUrl;
	}

	/**
	 * Sets the sso url and downloads its header source.
	 * @param ssoUrl
	 */
	public void setSsoUrl(final String ssoUrl) {
		this.ssoUrl = ssoUrl;
		// Every call downloads again, so setting the URL does network I/O on the caller's thread.
		downloadHeader();
	}

	public String getParameters() {
		StringBuilder builder = new StringBuilder();
		boolean first = true;
		// HashMap iteration order is unspecified, so the joined order may differ from the input
		// order.
		for(Map.Entry<String, String> entry : parametersMap.entrySet()) {
			if( first ) {
				first = false;
			} else {
				builder.append( "|" );
			}
			builder.append( entry.getKey() ).append( SSO_SEP_KEY_VALUE ).append( entry.getValue() );
		}
		return builder.toString();
	}

	/**
	 * Set sso additional parameters
	 * @param parameters	Separation between key & value = . E.g. : lang=fra|template=mobile
	 */
	public void setParameters(String parameters) {
		if (!StringUtil.isEmpty(parameters)) {
			// Quotes are stripped and old entries cleared only for non-empty input; null or empty
			// input keeps the previous map.
			parameters = parameters.replaceAll("\"","");
			parametersMap.clear();
			String[] parametersTab = parameters.split(SSO_SEP_PARAM);
			if (parametersTab!=null && parametersTab.length>0) {
				for(String param:parametersTab) {
					if (!StringUtil.isEmpty(param)) {
						String[] keyValue = param.split(SSO_SEP_KEY_VALUE);
						// Only pairs with exactly one "=" and both sides non-empty are kept:
						// "lang=fra|x=|a=b=c" yields only lang=fra. A repeated key keeps its last
						// value.
						if (keyValue!=null && keyValue.length==2 && !StringUtil.isEmpty(keyValue[0]) && !StringUtil.isEmpty(keyValue[1])) {
							parametersMap.put(keyValue[0], keyValue[1]);
						}
					}
				}
			}
		}
	}
	
	public Map<String, String> getParametersMap() {
		return parametersMap;
	}
	
	public String getParameter(String key) {
		return parametersMap.get(key);
	}

	public String getHeaderHtmlSrc() {
		return headerHtmlSrc;
	}
	
	public void setHeaderHtmlSrc(final String headerHtmlSrc) {
		this.headerHtmlSrc = headerHtmlSrc;
	}
	
	/**
	 * 
	 * @param request
	 * @return SsoParameter if parametres are available, null otherwise
	 */
	public static SsoParameter extractSsoParameter(HttpServletRequest request) {
		SsoParameter ssoParameter = null;
		if (request!=null) {
			String url = request.getParameter(SSO_URL);
			if (url!=null) {
				url = url.replaceAll("\"","");
				// Only quotes and "%26" are undone; other percent escapes stay as they are.
				url = url.replaceAll("%26","&");
			}
			String refererProfile = request.getParameter(REFERER_PROFILE);
			String params = request.getParameter(SSO_PARAMS);
			if (!StringUtil.isEmpty(params)) {
				ssoParameter = new SsoParameter();
				ssoParameter.setParameters(params);
				ssoParameter.setRefererProfile(refererProfile);
				// Set last because it triggers the download; url and refererProfile may be null
				// here.
				ssoParameter.setSsoUrl(url);
			}
		}
		return ssoParameter;
	}
}
