package com.lannofen.common.tool.http;

import com.lannofen.common.tool.html.Translate;

/**
 * Classe qui sera utilisé pour encoder les décoder les URL plus lourdement
 * encodé comme (notamment les caractéres spéciaux html) encodé comme &lt; où
 * spécial comme l'espace insécable.
 */
public class URLExtendedDecoder {
	/**
	 * Traduit les caractéres dont le code a été modifié par la méthode
	 * Translate.encode(String originalText), en utilisant Translate.decode.
	 * 
	 * @param originalText
	 * @return
	 */
	public static String unescape(String originalText) {
		// Inverse of escape; the work is done by Translate.decode.
		return Translate.decode(originalText);
	}

	/**
	 * Remplace les caractéres qui doivent etres décoder en encodant les caractéres
	 * qui doivent l'étres . utilise Translate.encode pour ça
	 * 
	 * @param originalText
	 *            le texte à encoder/échapper
	 * @return texte escapé/échappé
	 */
	public static String escape(String originalText) {
		// The work is done by Translate.encode; unescape reverses it.
		return Translate.encode(originalText);
	}

}
