package com.lannofen.common.tool.http;

import com.lannofen.common.tool.StringUtil;
import com.lannofen.common.tool.stream.InputStreamException;
import com.lannofen.common.tool.stream.InputStreamManager;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;

/**
 * Classe utilitaire pour récuperer des url via le tool http par défaut
 * 
 */
public class HttpUtil {

	/**
	 * Renvoie le contenu HTML d'une page récupéré avec une URL et un charset
	 * 
	 * @param urlString
	 *            l'url de la page à scanner
	 * @param charset
	 *            spécifie le jeu de caractères à utiliser pour décoder les
	 *            données
	 * @return le texte de la page récupérée
	 */
	public static String getPageContentToStringWithUrlAndCharset(String urlString, String charset,
			Integer connectionTimeoutInMillis, Integer readTimeoutInMillis) throws InputStreamException, IOException,
			SocketTimeoutException {
		// Same call with no Referer header.
		return getPageContentToStringWithUrlAndCharset(urlString, null, charset, connectionTimeoutInMillis,
				readTimeoutInMillis);
	}

	/**
	 * Renvoie le contenu HTML d'une page récupéré avec une URL et un charset
	 * 
	 * @param urlString
	 *            l'url de la page à scanner
	 * @param referer
	 *            L'URL de la page où on vient montré le href
	 * @param charset
	 *            spécifie le jeu de caractères à utiliser pour décoder les
	 *            données
	 * @return le texte de la page récupérée
	 */
	public static String getPageContentToStringWithUrlAndCharset(String urlString, String referer, String charset,
			Integer connectionTimeoutInMillis, Integer readTimeoutInMillis) throws InputStreamException, IOException,
			SocketTimeoutException {
		String pageContent = "";

		URL url = new URL(urlString);
		URLConnection openConnection = url.openConnection();
		// The same charset is announced in Accept-Charset and used to decode the body.
		openConnection.setRequestProperty("Accept-Charset", charset);
		// The Referer header is sent only when StringUtil.isEmpty rejects the value.
		if (!StringUtil.isEmpty(referer)) {
			openConnection.setRequestProperty("Referer", referer);
		}
		// A null timeout leaves the URLConnection default; 0 means wait without limit, and a
		// negative value makes the setter throw IllegalArgumentException.
		if (connectionTimeoutInMillis != null) {
			openConnection.setConnectTimeout(connectionTimeoutInMillis);
		}
		if (readTimeoutInMillis != null) {
			openConnection.setReadTimeout(readTimeoutInMillis);
		}

		InputStream inputStream = openConnection.getInputStream();
		pageContent = InputStreamManager.readInputStream(inputStream, charset, false);
		inputStream.close();

		return pageContent;
	}

	/**
	 * Renvoie le contenu HTML d'une page récupéré avec une URL et un charset
	 * 
	 * @param urlString
	 *            l'url de la page à scanner
	 * @param charset
	 *            spécifie le jeu de caractères à utiliser pour décoder les
	 *            données
	 * @return le texte de la page récupérée
	 */
	public static String getPageContentToStringWithUrlAndCharset(String urlString, String charset)
			throws InputStreamException, IOException {
		// No Referer and no timeouts, so the URLConnection defaults apply.
		return getPageContentToStringWithUrlAndCharset(urlString, null, charset, null, null);
	}

	/**
	 * Copies the raw bytes of the resource to localPath, creating or overwriting the file; both
	 * channels are closed by the try-with-resources block.
	 */
	public static void download(String url, String localPath) throws Exception {
		URL website = new URL(url);
		try (ReadableByteChannel rbc = Channels.newChannel(website.openStream());
				FileOutputStream fos = new FileOutputStream(localPath)) {
			// the whole resource, until the end of the stream
			fos.getChannel().transferFrom(rbc, 0, Long.MAX_VALUE);
		}
	}
}
