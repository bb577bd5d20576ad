package com.lannofen.common.tool;

import com.lannofen.common.tool.exception.ExceptionManager;
import com.lannofen.common.tool.string.StringTool;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.text.Collator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.codec.binary.Base64;
import org.apache.log4j.Logger;
import org.apache.xmlbeans.impl.util.HexBin;

/**
 * Static string helpers. Null handling differs from method to method, so check each one before
 * passing null.
 */
public class StringUtil {

	private static final Logger logger = Logger.getLogger(StringUtil.class);

	// jeux de caractères
	public static final String NUMBER = "0123456789";
	public static final String LOWER_CHAR = "abcdefghijklmnopqrstuvwxyz";
	public static final String UPPER_CHAR = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	/**
	 * This set differs from specialChars below: it holds '_' and '´', but not the space, the
	 * double quote or U+00A0.
	 */
	public static final String SPECIAL_CHAR = "!#$%&'()*+,-./:;<=>?@[\\]^_`{|}~´";

	// tableau de tous caractères "spéciaux" utilisé par la méthode removeSpecialChars.
	// il contient aussi l'espace et l'espace insécable
	public static final String[] specialChars = {" ", "!", "#", "$", "%", "&", "'", "(", ")", "*", "+", ",", "-", ".", "/", ":", ";", "<", "=", ">", "?", "@", "[", "\\", "]", "^", "`", "{", "|", "}", "~", "\"",
			"\u00A0" };

	public static boolean isValidName(String name) {
		// Accepts letters, including the listed accented ones, with hyphens joining parts and
		// apostrophes. Words are separated by single spaces, and one trailing space is allowed.
		// Digits, a leading hyphen or two spaces in a row fail. A null name throws.
		return name.matches("^((([A-Za-zàâéèêôùûçÀÂÉÈÔÙÛÇ]+[-])?[A-Za-z\'àâéèêôùûçÀÂÉÈÔÙÛÇ]+)[ ]?)+$");
	}

	/**
	 * Duplique les quotes simples pour être injecté dans une requête SQL d'insertion ou de mise à jour dans la base de données
	 * 
	 * @param chaine
	 * @return chaine dont les quotes simples ont été dupliquées
	 */
	public static String duplicateSimpleQuote(String chaine) {
		String res = null;
		if (chaine != null) {
			// "O'Neil" becomes "O''Neil"; null stays null.
			res = chaine.replaceAll("'", "''");
		}
		return res;
	}

	/**
	 * Vérifie si il y a au moins une majuscule dans la chaîne
	 * 
	 * @param strToCheck : la valeur à vérifier
	 * @return true si au moins 1 majuscule dans la chaîne. False sinon.
	 */
	public static boolean hasUpperCase(String strToCheck) {
		if (isEmpty(strToCheck)) {// gestion du cas où la chaine est vide
			return false;
		} else {
			// A string with no cased characters, such as "123", gives false. Case mapping uses the
			// default locale.
			return !(strToCheck.equals(strToCheck.toLowerCase()));
		}
	}

	/**
	 * Vérifie si il y a au moins une minuscule dans la chaîne
	 * 
	 * @param strToCheck : la valeur à vérifier
	 * @return true si au moins 1 minuscule dans la chaîne. False sinon.
	 */
	public static boolean hasLowerCase(String strToCheck) {
		if (isEmpty(strToCheck)) {// gestion du cas où la chaine est vide
			return false;
		} else {
			return !(strToCheck.equals(strToCheck.toUpperCase()));
		}
	}

	/**
	 * Vérifie si il y a au moins un caractère spécial dans la chaîne
	 * 
	 * @param strToCheck : la valeur à vérifier
	 * @return true si au moins 1 caractère spécial dans la chaîne. False sinon.
	 */
	public static boolean hasSpecialChar(String strToCheck) {
		if (isEmpty(strToCheck)) {// gestion du cas où la chaine est vide
			return false;
		}
		for (char c : strToCheck.toCharArray()) {
			// Anything not a letter or digit counts, including spaces and '_'.
			if (!Character.isLetterOrDigit(c)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Vérifie s'il y a au moins un chiffre dans la chaine
	 * 
	 * @param strToCheck : la valeur à vérifier
	 * @return true si au moins 1 chiffre dans la chaine. False sinon.
	 */
	public static boolean hasNumber(String strToCheck) {
		if (isEmpty(strToCheck)) {// gestion du cas où la chaine est vide
			return false;
		} else {
			return strToCheck.matches(".*\\d.*");
		}

	}

	/**
	 * Calcule la somme de controle SHA-512 de la chaine en entrée
	 * 
	 * @param strToHash : la chaine à mettre en hash
	 * @return la chaine hashée
	 */
	public static String generateSHA512(String strToHash) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-512");

			// getBytes() uses the platform default charset, so digests of non-ASCII text depend on
			// it; generateSHA256WithKey encodes UTF-8 instead. A null input throws inside the try
			// and yields null. The output is 128 hex characters.
			byte[] mb = md.digest(strToHash.getBytes());
			return HexBin.bytesToString(mb);

		} catch (Exception e) {
			logger.error("StringUtil@generateSHA512", e);
			return null;
		}
	}

	/**
	 * Cette methode peut servir à faire la comparaison du mot de passe en clair avec le hash. ex : en connexion
	 * 
	 * @param strToHash
	 * @param key
	 * @return
	 */
	public static String generateSHA256WithKey(String strToHash, String key) {
		try {
			// The key is appended only when it is non-blank, so a blank key gives the plain
			// SHA-256 of strToHash. The output is 64 hex characters.
			strToHash = isPresent(key) ? (strToHash + key) : strToHash;

			MessageDigest md = MessageDigest.getInstance("SHA-256");
			md.update(strToHash.getBytes("UTF-8")); // Change this to UTF-16 if needed
			return HexBin.bytesToString(md.digest());

		} catch (Exception e) {
			logger.error("StringUtil@generateSHA256", e);
			return null;
		}
	}

	/**
	 * Calcule la somme de controle SHA1 de la chaine en entrée
	 * 
	 * @param strToHash : la chaine à mettre en hash
	 * @return la chaine hashée
	 */
	public static String generateSHA1(String strToHash) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");

			// The 20-byte digest gives 40 hex characters. The bytes come from the default charset,
			// as in generateSHA512.
			byte[] mb = md.digest(strToHash.getBytes());
			return HexBin.bytesToString(mb);

		} catch (Exception e) {
			logger.error("StringUtil@generateSHA1", e);
			return null;
		}
	}

	public static String generateSHA1Base64(String message) {
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
			byte[] msgSHA1 = messageDigest.digest(message.getBytes());
			// 20 bytes in Base64 give 28 characters, ending in one '=' pad.
			return Base64.encodeBase64String(msgSHA1);
		} catch (Exception e) {
			logger.error("StringUtil@generateSHA1Base64", e);
			return null;
		}
	}

	/**
	 * Encode une chaine de l'UTF-8 dans l'ISO-8559-1
	 * 
	 * @param str en entrée
	 * @return la chaine en ISO-8859-1
	 */
	public static String utf8ToIso88591(String str) {
		if (str == null)
			return null;

		Charset utf8 = Charset.forName("UTF-8");
		Charset iso88591 = Charset.forName("ISO-8859-1");

		// Bytes from the platform default charset are read as UTF-8. Characters with no ISO-8859-1
		// form are encoded as '?'.
		ByteBuffer inputBuffer = ByteBuffer.wrap(str.getBytes());
		CharBuffer data = utf8.decode(inputBuffer);
		ByteBuffer outputBuffer = iso88591.encode(data);

		return new String(outputBuffer.array());
	}

	/**
	 * Encode une chaine ISO-8559-1 dans UTF-8
	 * 
	 * @param str en entrée
	 * @return la chaine en UTF-8
	 */
	public static String Iso88591ToUtf8(String str) {
		if (str == null)
			return null;

		Charset utf8 = Charset.forName("UTF-8");
		Charset iso88591 = Charset.forName("ISO-8859-1");

		// Bytes from the default charset are read as ISO-8859-1, so each byte becomes one char.
		ByteBuffer inputBuffer = ByteBuffer.wrap(str.getBytes());
		CharBuffer data = iso88591.decode(inputBuffer);
		ByteBuffer outputBuffer = utf8.encode(data);

		// The backing array can be longer than the encoded data, so only bytes up to limit are
		// used. They are decoded again with the default charset.
		return new String(outputBuffer.array(), 0, outputBuffer.limit());
	}

	/**
	 * Teste si une chaine est vide. Elle n'est pas définie non plus si elle ne contient que des Blancs. Passe volontiers outre la problématique des espaces, espaces insécables, tabulations,
	 * etc...
	 * 
	 * @param string est la chaine de caractères à tester. Ca peut aussi bien être un objet String qu'un litéral de chaine de caractères.
	 * @return Retourne TRUE si la chaine est vide. Retourne FALSE sinon.
	 */
	public static boolean isEmpty(String string) {
		// trim() strips only characters up to U+0020, so a string of non-breaking spaces (U+00A0)
		// counts as present.
		if (string == null || string.trim().length() == 0) {
			return true;
		}
		return false;
	}

	/**
	 * Teste si une chaine est bien définie. Passe volontiers outre la problématique des espaces, espaces insécables, tabulations, etc...
	 * 
	 * @param txt
	 * @return
	 */
	public static boolean isPresent(String txt) {
		return !isEmpty(txt);
	}

	public static boolean isNaN(String str) {
		return str.equalsIgnoreCase("nan");
	}

	public static boolean isUndefined(String str) {
		return str.equalsIgnoreCase("undefined");
	}

	/**
	 * Permet de tester une liste de String et dire s'il y a au moins une qui ne soit pas définie.
	 * 
	 * @param strings
	 * @return
	 */
	public static boolean isOneEmpty(String... strings) {
		if (strings == null || strings.length < 1) {
			return true;
		}

		for (String string : strings) {
			if (isEmpty(string)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Permet de tester une liste et dire si elles sont toutes vides.
	 * 
	 * @param strings
	 * @return
	 */
	public static boolean areAllEmpty(String... strings) {
		if (strings == null || strings.length < 1) {
			return true;
		}

		for (String string : strings) {
			if (!isEmpty(string)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Converti un string "Y" en boolean "TRUE". N'importe quelle autre valeur donne FALSE
	 * 
	 * @param s
	 * @return
	 */
	public static boolean cvtStrToBool(String s) {
		if (isEmpty(s)) {
			return false;
		}
		// Only an uppercase 'Y' in first position counts, and the string is not trimmed, so "y"
		// and " Y" give false. The two-argument overload uppercases first.
		if (s.charAt(0) == 'Y') {
			return true;
		}
		return false;
	}

	/**
	 * Converti un string "Y" en boolean "TRUE".
	 * 
	 * @param s, chaine à convertir
	 * @param valueIfNull, valeur retournée si la chaine "s" est nulle
	 * @return
	 */
	public static boolean cvtStrToBool(String s, boolean valueIfNull) {
		if (s == null) {
			return valueIfNull;
		}

		// Only null yields valueIfNull; a blank string gives false.
		return cvtStrToBool(s.toUpperCase());
	}

	/**
	 * Converti un charactère 'y' ou 'Y' en boolean "TRUE". N'importe quelle autre valeur donne FALSE
	 * 
	 * @param c
	 * @return
	 */
	public static boolean cvtCharToBool(Character c) {
		if (c == null) {
			return false;
		}
		if (Character.toLowerCase(c) == 'y') {
			return true;
		}
		return false;
	}

	/**
	 * Converti un charactère 'y' ou 'Y' en boolean "TRUE".
	 * 
	 * @param c, characère à convertir
	 * @param valueIfNull, valeur retournée si la chaine "c" est nulle
	 * @return
	 */
	public static boolean cvtCharToBool(Character c, boolean valueIfNull) {
		if (c == null) {
			return valueIfNull;
		}

		if (Character.toLowerCase(c) == 'y') {
			return true;
		}
		return false;
	}

	/**
	 * Converti un boolean TRUE ou FALSE en une chaine Y ou N. Si le boolean est NULL, renvoi N.
	 * 
	 * @param b
	 * @return
	 */
	public static String cvtBoolToStr(Boolean b) {
		if (b == null || !b) {
			return "N";
		}
		return "Y";
	}

	/**
	 * converti un boolean en caractere TRUE = 'Y', FALSE ou null = 'N'
	 * 
	 * @param b
	 * @return
	 */
	public static Character cvtBoolToChar(Boolean b) {
		if (b == null || !b) {
			return 'N';
		}
		return 'Y';
	}

	/**
	 * converti une chaine commençant par 'y' ou 'Y' en 'Y' autrement en 'N'
	 * 
	 * @param s
	 * @return
	 */
	public static Character cvtStrToChar(String s) {
		if (isEmpty(s)) {
			return 'N';
		}

		if (s.toUpperCase().charAt(0) == 'Y') {
			return 'Y';
		}
		return 'N';
	}

	/**
	 * Vérifie si une chaine est bien un entier positif ou nul. A remplacer par isAnInteger()
	 * 
	 * @param str
	 * @return
	 * @see Use function isAnInteger() instead
	 */
	@Deprecated
	public static boolean isANumber(String str) {
		// Digits only, with no sign, so "-1" is false. A null argument throws.
		return (Pattern.matches("\\d+", str));
	}

	/**
	 * Vérifie si une chaine est bien un entier. L'entier peut être aussi bien négatif, nul ou positif
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isAnInteger(String str) {
		try {
			// Integer.parseInt(null) throws NumberFormatException, so null gives false. Values
			// beyond int range such as "2147483648" also give false.
			Integer.parseInt(str);
			return true;
		} catch (NumberFormatException nfe) {
			return false;
		}
	}

	/**
	 * Vérifie si une chaine est bien un float. Le float peut être aussi bien négatif, nul ou positif
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isAFloat(String str) {
		try {
			// Float.parseFloat also accepts "NaN", "Infinity", hex forms and a trailing "f". A
			// null argument throws NullPointerException, which is not caught here.
			Float.parseFloat(str);
			return true;
		} catch (NumberFormatException nfe) {
			return false;
		}
	}

	/**
	 * Vérifie si une chaine est bien un double. Le double peut être aussi bien négatif, nul ou positif
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isADouble(String str) {
		try {
			// Null throws NullPointerException, and "NaN" or "1e3" count as doubles.
			Double.parseDouble(str);
			return true;
		} catch (NumberFormatException nfe) {
			return false;
		}
	}

	public static String replace(String str, String target, String replacement) {
		try {
			// A null str returns null. A null target or replacement returns str unchanged through
			// the caught exception.
			return str.replace(target, replacement);
		} catch (NullPointerException npe) {
			return str;
		}
	}

	/**
	 * 
	 * @param str
	 * @param target
	 * @param replacement
	 * @param valueIfNull, valeur de remplacement utilisée en cas de replacement nul.
	 * @return
	 */
	public static String replace(String str, String target, String replacement, String valueIfNull) {
		if (replacement == null) {
			return replace(str, target, valueIfNull);
		}
		return replace(str, target, replacement);
	}

	/**
	 * Vérifie si une chaine est bien un long. Le long peut être aussi bien négatif, nul ou positif
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isALong(String str) {
		try {
			// Null and values outside long range give false.
			Long.parseLong(str);
			return true;
		} catch (NumberFormatException nfe) {
			return false;
		}
	}

	/**
	 * Verifie si une date comprise dans une chaine est au bon format. Format autorisé : DD/MM/YYYY
	 * 
	 * @param dateAsString
	 * @return
	 */
	public static boolean isDateWithSlashes(String dateAsString) {

		// Checks shape only: any day from 00 to 39 passes, and the day is not checked against the
		// month.
		return (Pattern.matches("[0-3][0-9][/](0[1-9]|1[0-2])[/][0-9]{4}", dateAsString));
	}

	/**
	 * Verifie si une date comprise dans une chaine est au bon format SQL. Format autorisé : YYYY-MM-DD
	 * 
	 * @param dateAsString
	 * @return
	 */
	public static boolean isMysqlDate(String dateAsString) {
		// Shape only, as with isDateWithSlashes.
		return (Pattern.matches("[0-9]{4}[-](0[1-9]|1[0-2])[-][0-3][0-9]", dateAsString));
	}

	/**
	 * Verifie si la chaine est exploitable sans risque dans une requête SQL. en particulier, interdit le carcatère %
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isSecureForSql(String str) {
		if (isEmpty(str)) {
			return true;
		}

		// Only '%' is rejected. Quotes and all other characters pass, and blank or null input
		// returns true.
		if (str.indexOf('%') != -1) {
			return false;
		}

		return true;
	}

	/**
	 * Permet de remplacer des valeurs dynamisées dans une chaine. Par exemple, si dans un clob il y a les etiquettes suivantes : {$DB_URL}, {$DB_HOST}, {$DB_USER}, {$DB_PASS} et que l'utilisateur
	 * veut remplacer les etiquettes par ses valeurs, il doit utiliser cette fonction en lui passant les valeurs à remplacer.<br>
	 * <br>
	 * Cette fonction reçoit un table associative contenant les valeurs dynamisées => dynamicValues<br>
	 * <br>
	 * Ces valeurs dynamisées sont trouvéess sous le format {$NOM_DE_L_ETIQUETTE}<br>
	 * 
	 * @param dynamicValues, les valeurs à substituer, indexées par étiquette.
	 * @param inputString, le clob où doit avoir lieu le remplacement.
	 * @param startingSeparator, le séparateur de départ (ex : "{$").
	 * @param endingSeparator, le séparateur de fin (ex : "}").
	 * @return
	 */
	public static String replaceDynamicValues(HashMap<String, String> dynamicValues, String inputString, String startingSeparator, String endingSeparator) {
		HashMap<String, String> nullValues = new HashMap<String, String>();
		String result = inputString;
		String chaineRestante = inputString;
		String etiquette = "";
		String value = "";
		int indexStartingSeparator = -1;
		int indexEndingSeparator = -1;
		int startingSeparatorLength = startingSeparator.length();

		// Both separators must have the same length; otherwise the input comes back unchanged
		// after an error log. A null separator throws at the length call above.
		if (startingSeparatorLength != endingSeparator.length()) {
			// condition non gérée.
			logger.error("ERREUR @ replaceDynamicValues : les 2 séparateurs doivent avoir la même taille. Le cas contraire n'est pas géré ! => Abandon du traitement.");
			return inputString;
		}

		// tant qu'il y a des séparateurs dans chaineRestante
		if (chaineRestante != null) {
			while (chaineRestante.length() > 0) {
				// Both separators are searched in the original inputString, each from just after
				// its own previous hit, so the n-th opening separator is paired with the n-th
				// closing one. Replacements go into result, which keeps these indexes valid. The
				// loop ends only through the break below, once either separator runs out.
				indexStartingSeparator = inputString.indexOf(startingSeparator, indexStartingSeparator + 1);
				indexEndingSeparator = inputString.indexOf(endingSeparator, indexEndingSeparator + 1);

				if (indexStartingSeparator <= -1 || indexEndingSeparator <= -1) {
					// plus de séparateur ouvrant ou fermant => on arrête la boucle.
					break;
				}

				// si le séparateur ouvrant est situé avant le séparateur fermant ... alors on peut remplacer !
				if (indexEndingSeparator > indexStartingSeparator + startingSeparatorLength) {
					// on a trouvé l'étiquette !
					etiquette = inputString.substring(indexStartingSeparator + startingSeparatorLength, indexEndingSeparator);

					// on continue uniquement si l'étiquette existe.
					if (etiquette != null && etiquette.length() > 0) {

						// rechercher la value dans le hashmap
						if (etiquette.contains("include_url_content")) {
							value = dynamicValues.get("include_url_content");
						} else {
							value = dynamicValues.get(etiquette);
						}

						if (value == null) {
							// pas de valeur à remplacer => la "vrai" valeur sera évaluée à la fin, quand le tableau "nullValues" sera mieux rempli.
							nullValues.put(etiquette, "");
						} else {
							// Replaces every occurrence of the full tag at once, so a repeated
							// label is resolved the first time it is seen.
							result = result.replace(startingSeparator + etiquette + endingSeparator, value);
						}
					}
				} else {
					// le séparateur ouvrant est situé après le séparateur fermant !
					// l'algo ne gère pas ce cas on logue un warning et on remplace la chaine comprise entre les séparateurs par une chaine vide.

					logger.warn("ERREUR @ replaceDynamicValues : ");
					logger.warn("Le séparateur ouvrant est situé après le séparateur fermant ! (" + (indexStartingSeparator + startingSeparatorLength) + " à " + indexEndingSeparator + ")");

					// récupération de la chaine à remplacer
					etiquette = inputString.substring(indexEndingSeparator, indexStartingSeparator + startingSeparatorLength);

					logger.warn("Si on inverse les séparateurs, on obtient la chaîne : " + etiquette + ". => on remplace cette chaîne par chaîne vide.");

					// remplacement de la chaine par une chaine vide dans la sortie.
					result = result.replace(etiquette, "");
				}
			}
		}

		// Dans cette partie, les étiquettes sans valeur (recensées dans "nullValues") sont remplacées par une chaine vide.
		if (nullValues.size() > 0) {
			// Second pass over the substituted text, with the missing labels mapped to "", so
			// their tags are removed from the output.
			result = replaceDynamicValues(nullValues, result, startingSeparator, endingSeparator);
		}

		return result;
	}

	/**
	 * Permet d'enlever les caractères spécifiques à Windows dans une chaine de caractères. Par exemple certaines apostrophes modifiées, suite à une manipulation par Microsoft Word.
	 * 
	 * @param stringToClean, la chaine à nettoyer (si nécessaire).
	 * @return
	 */
	public static String cleanWindowsChars(String stringToClean) {
		String cleanedString = stringToClean;

		try {

			char[] charsToClean = stringToClean.toCharArray();
			for (int i = 0; i < charsToClean.length; i++) {
				char currentChar = charsToClean[i];
				if (currentChar == 146) {
					logger.debug("Le caractère '" + currentChar + "' est trouvé !");
				}
			}

			// Char 146 is replaced by an ASCII apostrophe; the loop above only logs occurrences.
			if (stringToClean.contains("" + (char) 146)) {
				cleanedString = stringToClean.replace((char) 146, '\'');

				logger.debug("----------------------------------------------> StringUtil.cleanWindowsChars() : ");
				logger.debug("----> La chaine : \r\n" + stringToClean);
				logger.debug("----> devient : \r\n" + cleanedString);
				logger.debug("");

			} else {
				logger.debug("La chaine ne contient pas de caractère spécifique à windows.");
			}

			return cleanedString;

		} catch (Exception e) {
			logger.error("cleanWindowsChars() : EXCEPTION => impossible de nettoyer la chaine suivante : ");
			logger.error(stringToClean);
			return stringToClean;
		}
	}

	/**
	 * Renvoi la chaine passée en paramètre avec la première lettre de la chaine en majuscule
	 * 
	 * @param aString
	 * @return
	 */
	public static String capitalizeFirstLetter(final String aString) {
		String res = "";
		if (!StringTool.isEmptyString(aString)) {
			// The rest is lowercased and surrounding spaces are trimmed, so "mcDONALD " becomes
			// "Mcdonald".
			String string = aString.trim().toLowerCase();
			char first = string.charAt(0);
			first = Character.toUpperCase(first);
			res = first + string.substring(1);
		}
		return res;
	}

	/**
	 * Renvoi la chaine passée en paramètre avec la première lettre de chaque mot de la chaine en majuscule
	 * 
	 * @param aString
	 * @return
	 */
	public static String capitalizeFirstLetters(final String aString) {
		String res = "";
		if (!StringTool.isEmptyString(aString)) {
			// Splits on single whitespace characters and rejoins with one space. Each word goes
			// through capitalizeFirstLetter, so inner capitals are lowered.
			String split[] = aString.split("\\s");

			for (String string : split) {
				res += capitalizeFirstLetter(string);
				res += " ";
			}
		}
		return res.trim();
	}
	
	public static void main(String[] args)
	{
		// Prints sample outputs of capitalizeVeryFirstLetters and of the charset helpers.
		String capitalizeVeryFirstLetters = capitalizeVeryFirstLetters("rerer-rere");
		String capitalizeVeryFirstLetters1 = capitalizeVeryFirstLetters("rerer-rere fefez");
		String capitalizeVeryFirstLetters2 = capitalizeVeryFirstLetters("rerer-rere fefez'fvvsfr");
		String capitalizeVeryFirstLetters3 = capitalizeVeryFirstLetters("rerer-rere fefez 'fvvsfr");
		System.out.println(capitalizeVeryFirstLetters);
		System.out.println(capitalizeVeryFirstLetters1);
		System.out.println(capitalizeVeryFirstLetters2);
		System.out.println(capitalizeVeryFirstLetters3);
		
		System.out.println(Iso88591ToUtf8("CancÃºn"));
		
		System.out.println(getUtf8FromIso("CancÃºn"));
		System.out.println(getUtf8FromIso("CancÃºn"));
		System.out.println(getUtf8FromIso("Musâe"));    

		
	}

	/**
	 * Capitalise les lettres qui suivent un espace ou un tiret
	 * 
	 * @param aString
	 * @return
	 */
	public static String capitalizeVeryFirstLetters(String aString) {
		String res = "";
		if (!StringTool.isEmptyString(aString)) {
			String split[] = aString.split("\\s");

			for (String string : split) {
				res += capitalizeFirstLetter(string);
				res += " ";
			}

			// Second pass: splits on hyphens and recurses on each piece. "rerer-rere fefez" first
			// gives "Rerer-rere Fefez ", then the pieces "Rerer" and "rere Fefez " give
			// "Rerer-Rere Fefez". Apostrophes are not split points.
			split = res.split("-");

			if (split.length > 1) {
				res = new String();
				for (int i = 0; i < split.length; i++) {
					res += capitalizeVeryFirstLetters(split[i]);
					if (i != split.length - 1) {
						res += "-";
					}
				}
			}

		}
		return res.trim();
	}

	/**
	 * Remplace tous les caractères diacritiques par le caractère non accentué correspondant
	 * 
	 * @param s
	 * @return s
	 */
	public static String withoutDiatrics(String s) {
		// Blank strings are returned unchanged.
		if (!isEmpty(s)) {
			s = StringTool.withoutDiatricts(s);
			s = withoutUnicode(s);
		}
		return s;
	}

	// Ces caractères posent problème vu qu'ils ne sont pas supprimé par la méthode au dessus
	public static String withoutUnicode(String s) {
		if (isPresent(s)) {
			s = s.replace("\u008C", "OE");
			s = s.replace("\u009C", "oe");
			s = s.replace('\u008A', 'S');
			s = s.replace('\u009A', 's');
			s = s.replace('\u009F', 'Y');
			s = s.replace('\u008E', 'Z');
			s = s.replace('\u009E', 'z');
			s = s.replace('\u0092', '\'');
			s = s.replace('\u0096', '-');
			s = s.replace("Ã\u0091", "Ñ");
		}
		return s;
	}

	public static char[] randomize(char[] c, int len) {
		char shuffled[] = new char[len];
		for (int i = 0; i < len; i++) {
			// Each position is drawn independently, so characters can repeat and len need not
			// equal c.length. An empty c throws ArithmeticException from the modulo.
			int j = ((int) (Math.random() * 1000)) % c.length;
			char charSelected = c[j];
			logger.debug("charSelected en pos=" + i + ":" + charSelected);
			shuffled[i] = charSelected;
		}

		return shuffled;
	}
	public static String keepNumbers(String stringParam){
		if (stringParam!=null){
			return stringParam.replaceAll("[^0-9]", "");
		}else{
			return null;
		}
	}
	public static String removeHtmlChars(String stringWithHtml){
		if (stringWithHtml!=null){
			// The lazy match removes each tag separately. Since '.' does not match line
			// terminators, a tag spanning lines is kept.
			return stringWithHtml.replaceAll("\\<.*?\\>", "");
		}else{
			return null;
		}
	}

	public static boolean isLannofenCityCode(String s) {
		// Two capitals, an optional K, then three capitals or digits: 5 or 6 characters in all.
		return s != null && s.matches("^([A-Z]{2}K?[A-Z0-9]{3})$");
	}

	public static boolean isIataCode(String s) {
		return s != null && s.matches("^[A-Z]{3}$");
	}

	public static boolean isKscCode(String s) {
		// K followed by exactly seven digits.
		return s != null && s.matches("^K[0-9]{7}$");
	}

	public static boolean isGeoLocation(String s) {
		// "lat,lon" with no space. Latitude has one or two integer digits and longitude up to
		// three. No range is checked, so "99,999" matches.
		return s != null && s.matches("^(-?\\d{1,2}([.]\\d+)?),(-?\\d{1,3}([.]\\d+)?)$");
	}

	public static boolean isValidTime(String timeStr) {
		if (timeStr == null) {
			return false;
		}

		// 24-hour HH:mm with a two-digit hour: "09:05" matches, while "9:05" and "24:00" do not.
		return timeStr.matches("^(2[0-3]|[0-1][0-9]):[0-5][0-9]$");
	}

	/**
	 * This method ensures that the output String has only
	 * valid XML unicode characters as specified by the
	 * XML 1.0 standard. This method will return an empty
	 * String if the input is null or empty.
	 *
	 * @param in The String whose non-valid characters we want to remove.
	 * @return The in String, stripped of non-valid characters.
	 */
	public static String stripNonValidXMLCharacters(String in) {
		StringBuffer out = new StringBuffer(); // Used to hold the output.
		int current; // Used to reference the current code point.

		if (StringTool.isEmptyString(in)) {
			return "";
		}
		// Steps by code point so a surrogate pair stays together. Lone surrogates and
		// U+FFFE/U+FFFF fall outside the kept ranges and are dropped.
		for (int i = 0; i < in.length(); i += Character.charCount(current)) {
			current = in.codePointAt(i);
			if ((current == 0x9) ||
					(current == 0xA) ||
					(current == 0xD) ||
					((current >= 0x20) && (current <= 0xD7FF)) ||
					((current >= 0xE000) && (current <= 0xFFFD)) ||
					((current >= 0x10000) && (current <= 0x10FFFF))) {
				out.appendCodePoint(current);
			}
		}
		return out.toString();
	}

	/** Converti une chaine de propriété en map.
	 * 
	 * @param str, ex : key1=value1\;key2=value2...
	 * @param propertyDelimiter, ex : \;
	 * @param valueDelimiter, ex : =
	 * @return
	 */
	public static Map<String, String> convertPropertiesStringToMap(String str, String propertyDelimiter, String valueDelimiter) {
		return convertPropertiesStringToMap(str, propertyDelimiter, valueDelimiter, null, null);
	}

	/**
	 * Converti une chaine de propriété en map.
	 * 
	 * @param str, ex : key1=value1\;key2=value2...
	 * @param propertyDelimiter, ex : \;
	 * @param valueDelimiter, ex : =
	 * @param lowerizePropertyKey if null, dont change property key
	 * @param lowerizePropertyValue if null, dont change property value
	 * @return
	 */
	public static Map<String, String> convertPropertiesStringToMap(String str, String propertyDelimiter, String valueDelimiter, Boolean lowerizePropertyKey, Boolean lowerizePropertyValue) {
		Map<String, String> map = new HashMap<String, String>();

		if (str != null) {
			// décomposition
			String[] propertyArray = str.split(propertyDelimiter);
			if (propertyArray != null) {
				for (String propertyLoop : propertyArray) {
					// décomposition 2nd niveau
					String[] valueArray = propertyLoop.split(valueDelimiter);
					// Only entries splitting into exactly two parts are kept; a repeated key keeps
					// its last value.
					if (valueArray != null && valueArray.length == 2) {
						// norma des valeurs
						String key = valueArray[0];
						if (key != null && lowerizePropertyKey != null) {
							// true lowercases, false uppercases, and null leaves the text as it
							// is.
							key = (lowerizePropertyKey) ? key.toLowerCase() : (key.toUpperCase());
						}
						String value = valueArray[1];
						if (value != null && lowerizePropertyValue != null) {
							value = (lowerizePropertyValue) ? value.toLowerCase() : (value.toUpperCase());
						}

						map.put(key, value);
					}
				}
			}
		}

		return map;
	}

	/**
	 * replace the last occurence of <pre>from</pre> by <pre>to</pre> in <pre>string</pre>
	 * 
	 * @param string
	 * @param from
	 * @param to
	 * @return
	 */
	public static String replaceLast(String string, String from, String to) {
		int lastIndex = string.lastIndexOf(from);
		if (lastIndex < 0)
			return string;
		// from is located literally by lastIndexOf but replaced by replaceFirst as a regular
		// expression, and to is read as a replacement string. So from must hold no regex
		// metacharacters and to no '$' or '\'.
		String tail = string.substring(lastIndex).replaceFirst(from, to);
		return string.substring(0, lastIndex) + tail;
	}

	/**
	 * Construit une liste d'entiers compris dans le paramètre : valuesString
	 * valuesString peut contenir :
	 * - une liste de valeurs (séparées par listDelimiter)
	 * ex listDelimiter = ";"
	 * - des plages de valeurs (bornes séparées par rangeDelimiter)
	 * ex rangeDelimiter = "-"
	 * 
	 * @param valuesString, la chaine de paramètres (où les champs sont séparés par le séparateur : listDelimiter)
	 * @param listDelimiter, le séparateur intra-paramètres
	 * @param rangeDelimiter, le séparateur des plages
	 * @return
	 */
	public static List<Integer> getValuesFromListAndRange(String valuesString, String listDelimiter, String rangeDelimiter) {
		List<Integer> valueList = new ArrayList<Integer>();
		// 				 listDelimiter          rangeDelimiter
		// ex "     1;     2;   5-12;     15;    18-24 "
		// ex "1;2;5-12;15;18-24"
		if (!isEmpty(valuesString)) {
			// découpage liste
			String[] listValuesArray = valuesString.split(Pattern.quote(listDelimiter));
			if (listValuesArray != null && listValuesArray.length > 0) {
				for (String listValueLoop : listValuesArray) {

					// s'il s'agit d'une plage (ex 5-12 par exemple)
					if (listValueLoop.contains(rangeDelimiter)) {

						// découpage de la plage
						String[] rangeValuesArray = listValueLoop.split(Pattern.quote(rangeDelimiter));
						if (rangeValuesArray != null && rangeValuesArray.length == 2) {
							// Non-numeric or empty bounds throw NumberFormatException. With "-" as
							// range delimiter, a negative such as "-3" splits into "" and "3" and
							// throws as well.
							Integer fromValue = Integer.valueOf(rangeValuesArray[0].trim());
							Integer toValue = Integer.valueOf(rangeValuesArray[1].trim());

							// Bounds are inclusive; a reversed range such as "12-5" adds nothing.
							for (int i = fromValue; i <= toValue; i++) {
								valueList.add(i);
							}

						} else {
							throw new IllegalArgumentException("Invalid range : " + rangeValuesArray);
						}
					} else {
						// sinon, c'est une valeur simple.
						Integer value = Integer.valueOf(listValueLoop.trim());
						valueList.add(value);
					}
				}
			}
		}
		return valueList;
	}

	/**
	 * Converti une chaine ISO-8859-1 en UTF8 (qui peut être encodée sur plus de 8 bits)
	 * 
	 * @param iso
	 * @return si utf8 contient caractère inconnu, on retourne la chaine en entrée
	 */
	public static String getUtf8FromIso(String iso) {
		if (StringUtil.isEmpty(iso)) {
			return iso;
		}
		try {
			byte[] bytes = iso.getBytes("ISO-8859-1");
			String utf8 = new String(bytes, "UTF-8");
			// Re-encoding as ISO-8859-1 and decoding as UTF-8 turns wrongly decoded text back into
			// its characters. "CancÃºn" gives bytes C3 BA for "Ãº", which decode to "ú", so the
			// result is "Cancún". A U+FFFD means the bytes were not valid UTF-8, and the input is
			// returned as it was.
			if (utf8.indexOf('\ufffd') >= 0) {
				// caractère inconnu trouvé dans le traitement => probablement de l'UTF-8
				// très basique, mais on conserve
				return iso;
			}
			return utf8;
		} catch (UnsupportedEncodingException e) {
			logger.error("StringUtil.getUtf8FromIso() " + ExceptionManager.getExceptionString(e));
			return iso;
		}
	}
	
	/**
	 * Compare deux chaines de caractères.
	 * 
	 * Cette méthode ne nécessite pas nécessairement de locale.
	 * 
	 * @param s1
	 * @param s2
	 * @param locale
	 * @return
	 */
	public static int compareStrings(String s1, String s2, Locale locale) {
		// Both strings must be non-null. A null locale uses the default locale's collator.
		if (s1 != null && s2 != null) {
		       
			Collator collator = null;
			if (locale != null) {
				collator = Collator.getInstance(locale);
			}
			else {
				collator = Collator.getInstance();
			}
		    // SECONDARY strength ignores case but not accents: "a" and "A" compare equal, while
		    // "a" and "à" do not.
		    collator.setStrength(Collator.SECONDARY); // ignorer la casse
		    

		    return collator.compare(s1, s2);
		}
		
		throw new IllegalArgumentException("cannot compare null strings");
	}
	
	/**
	 * La méthode stringToEvaluate.contains("sequence") est toujours sensible à la casse, et n'accepte pas d'ignorer la casse.
	 * Elle est équivalent à String.indexOf (-1 si NOT_FOUND_INDEX_VALUE) et String.matches.
	 * 
	 * Cette méthode permet d'ignorer la casse, et en outre, elle tolère les valeurs nulles et égales.
	 * 
	 * @param stringToEvaluate
	 * @param sequence
	 * @return
	 */
	public static boolean containsIgnoreCase(String stringToEvaluate, String sequence) {
		// simplification des cas dûs aux valeurs nulles et égales.
		if (stringToEvaluate == sequence) {
			// cas où les deux valeurs sont identiques (null ou même chaine)
			return true;
		}
		
		// The reference check above returns true when both are null or are the same object; a
		// single null gives false.
		if (stringToEvaluate != null && sequence != null) {
			
			// conversion globale.
			String s1 = stringToEvaluate.toUpperCase();
			String s2 = sequence.toUpperCase();
			String s3 = stringToEvaluate.toLowerCase();
			String s4 = sequence.toLowerCase();
			
			// la séquence doit être trouvée en majuscules et en minuscules
			return s1.contains(s2) && s3.contains(s4);
		}
		
		return false;
	}

	/**
	 * Remove special characters of a string. The list of special caracters is refered in the field "specialChars"
	 * 
	 * @param str
	 * @return
	 */
	public static String removeSpecialChars(String str) {
		//Replace special characters to blank
		if (!isEmpty(str) && hasSpecialChar(str)) {
			// Only the entries of specialChars are removed. Others, such as '_' or a tab, survive
			// even though hasSpecialChar counts them. The check above skips the loop for strings
			// made only of letters and digits.
			for (int i = 0; i < specialChars.length; i++) {
				if (str.contains(specialChars[i])) {
					str = str.replace(specialChars[i], "");
				}
			}
		}
		return str;
	}
	
	public static String removeSpaceChars(String str) {
		//Remove all whitespace characters
		if (isPresent(str)) {
			// \s covers ASCII whitespace only, so U+00A0 is kept.
			String regex = "\\s+";
			
			Pattern PATTERN = Pattern.compile(regex);
			if (PATTERN.matcher(str).find()) {
			    str = str.replaceAll(regex, "");
			}
		}
		return str;
	}
}
