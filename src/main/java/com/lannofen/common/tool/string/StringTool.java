package com.lannofen.common.tool.string;

import com.lannofen.common.tool.StringUtil;
import com.lannofen.common.tool.date.DateConvertor;
import com.lannofen.common.tool.exception.ExceptionManager;
import com.lannofen.common.tool.html.Translate;
import com.lannofen.common.tool.system.StaticVars;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.StringTokenizer;
import java.util.TreeMap;

import org.apache.log4j.Logger;

/**
 * Classe comportant des méthodes statiques utilitaires de chaines de caractères
 *
 */
public class StringTool {

    private static final Logger logger = Logger.getLogger(StringTool.class);

    /**
     * Kept apart from the char table because one character maps to two letters, which needs String
     * pairs.
     */
    private static final String[][] diatricsComplex = {{"æ", "ae"}, {"ß", "ss"}};
    /**
     * Only lowercase forms are listed. withoutDiatricts derives the uppercase pairs with
     * Character.toUpperCase.
     */
    private static final char[][] diatricsSimple = { {'à', 'a'}, {'á', 'a'}, {'â', 'a'}, {'ã', 'a'}, {'ä', 'a'}, {'å', 'a'}, {'ą', 'a'},
            {'ò', 'o'}, {'ó', 'o'}, {'ô', 'o'}, {'õ', 'o'}, {'ö', 'o'}, {'ø', 'o'},
            {'è', 'e'}, {'é', 'e'}, {'ê', 'e'}, {'ë', 'e'}, {'ę', 'e'},
            {'ì', 'i'}, {'í', 'i'}, {'î', 'i'}, {'ï', 'i'},
            {'ù', 'u'}, {'ú', 'u'}, {'û', 'u'}, {'ü', 'u'},
            {'ç', 'c'}, {'č', 'c'}, {'ć', 'c'}, {'ć', 'c'},
            {'ÿ', 'y'}, {'ý', 'y'},
            {'ñ', 'n'}, {'ń', 'n'},
            {'ž', 'z'}, {'ż', 'z'}, {'ź', 'z'},
            {'š', 's'}, {'ś', 's'},
            {'ð', 'd'},
            {'đ', 'd'},
            {'ł', 'l'}
    };
    /**
     * Lowercase only, so callers lowercase their text before testing characters against it.
     */
    private static final String alphabet = "abcdefghijklmnopqrstuvwxyz";
    private static final String numeric = "0123456789";

    /**
     * Utile pour metre en majuscule la première lettre
     * @param aString
     * @return
     */
    public static String capitalizeFirstLetter(String aString) {
        String res = null;
        if (aString != null && aString.length() > 0) {
            // Whitespace-only input returns "", while an empty string fails the length test above
            // and returns null. Otherwise "  hELLO " becomes "Hello".
            if ("".equals(aString.trim()))
                return "";
            aString = aString.trim().toLowerCase();
            char first = aString.charAt(0);
            first = Character.toUpperCase(first);
            res = first + aString.substring(1);
        }
        return res;
    }

    /**
     * @param amount
     * @param currency
     * @param format
     * @param locale
     * @return
     */
    public static String getFormatedAmount(Double amount, String currency, String format, Locale locale) {
        if (amount == null) {
            return "NC";
        }
        try {
            DecimalFormatSymbols symbol = new DecimalFormatSymbols(locale);
            // Only a locale exactly equal to "fr" gets the space grouping separator. "fr_FR" is
            // not equal to it and keeps its own symbols.
            if(new Locale("fr").equals(locale)) {
                symbol.setGroupingSeparator(' ');
                symbol.setMonetaryGroupingSeparator(' ');
            }
            DecimalFormat df = new DecimalFormat(format, symbol);
            String formatedAmount = df.format(amount);
            if (!isEmptyString(currency)) {
                // Any currency placeholder left in the formatted text is replaced by the given
                // currency, or removed when the currency is blank.
                formatedAmount = formatedAmount.replace("\u00A4", currency);
            } else {
                formatedAmount = formatedAmount.replace("\u00A4", "");
            }
            return formatedAmount;
        } catch (Exception e) {
            logger.error("StringTool.getFormatedAmount() " + ExceptionManager.getExceptionString(e));
            // The fallback uses Double.toString, so 1234.5 with "EUR" gives "1234.5 EUR" with no
            // grouping.
            return amount + " " + currency;
        }
    }


    /**
     * Rend juste la premiere lettre de la chaine en majuscule
     * appliquer un lowercase avant sur la chaine si jamais la premiere lettre deja en majuscule
     * ne suffira pas a la laisser en majuscule !
     *
     * @param aString
     * @return
     */
    public static String capitalizeJustFirstLetter(String aString) {
        // There is no trim or lowercase: " abc" stays " abc" and "hELLO" becomes "HELLO".
        // genericToString relies on this to build getter names, so "id" becomes "getId".
        String res = null;
        if (aString != null && aString.length() > 0) {
            if ("".equals(aString.trim()))
                return "";
            char first = aString.charAt(0);
            first = Character.toUpperCase(first);
            res = first + aString.substring(1);
        }
        return res;
    }

    @Deprecated
    public static String replace(String sOriString, String sToken, String sReplaceValue) {
        int iIndex = sOriString.indexOf(sToken);

        while (iIndex >= 0) {
            sOriString = sOriString.substring(0, iIndex) + sReplaceValue + sOriString.substring(iIndex + sToken.length());
            // The search resumes after the inserted text, so a replacement containing the token is
            // not scanned again: replace("a-b", "-", "--") gives "a--b".
            iIndex = sOriString.indexOf(sToken, iIndex + sReplaceValue.length());
        }

        return sOriString;
    }

    public static String sCleanString(String sReplaceValue) {
        sReplaceValue = StringTool.replace(sReplaceValue, String.valueOf('\u009C'), "oe");
        sReplaceValue = StringTool.replace(sReplaceValue, "'", "'");
        sReplaceValue = StringTool.replace(sReplaceValue, "\u00ed", "'");
        sReplaceValue = StringTool.replace(sReplaceValue, "\u00fa", "oe");
        sReplaceValue = StringTool.replace(sReplaceValue, "\u0091", "'");
        sReplaceValue = StringTool.replace(sReplaceValue, "\u0092", "'");
        sReplaceValue = StringTool.replace(sReplaceValue, "&#339;", "oe");
        sReplaceValue = StringTool.replace(sReplaceValue, "&#228;", "ä");
        sReplaceValue = StringTool.replace(sReplaceValue, "\u0085", "...");
        sReplaceValue = StringTool.replace(sReplaceValue, "\u009c", "oe");
        sReplaceValue = sReplaceValue.replaceAll(String.valueOf('\u33a1'), "m2");
        return sReplaceValue;
    }

    /**
     * Implode for collection
     * @param list
     * @param separator
     * @return
     */
    public static String implode(Collection<?> list, String separator) {
        StringBuffer sb = new StringBuffer();
        if (separator == null)
            separator = "";

        if (list != null && !list.isEmpty()) {
            int size = list.size();
            int i = 0;
            for (Object item : list) {
                sb.append(String.valueOf(item));
                // The separator goes only between items: [a, b, c] with "," gives "a,b,c". A null
                // or empty list gives "".
                if (size > i + 1)
                    sb.append(separator);

                i++;
            }
        }

        return sb.toString();
    }

    /**
     * Implode for a String[] and a Collection<Object>
     * For Strings, the method is same than String.join(), but prior to Java 8
     */
    public static String implodeWithSep(String separator, Object... obj) {
        // A nested Object[] is rendered with Arrays.toString: ("|", "a", new String[]{"b", "c"})
        // gives "a|[b, c]". Null items appear as "null".
        StringBuffer sb = new StringBuffer();
        if (separator == null)
            separator = "";

            for (int i = 0; i < obj.length; i++) {
                if (obj[i] instanceof Object[])
                    sb.append(Arrays.toString((Object[]) obj[i]));
                else
                    sb.append(String.valueOf(obj[i]));

                if (obj.length > i + 1)
                    sb.append(separator);

            }

        return sb.toString();
    }

    public static String implode(List<?> list) {
        return implode(list, "|");
    }

    public static String implode(Object... obj) {
        return implodeWithSep("|", obj);
    }


    /**
     * Construit une chaine compatible avec le suffixe html
     * la transformation s'opère comme le décrit {@link #isCompatibleHtmSuffix(String)}
     *
     * @param chaine
     * @return
     */
    public static String convertToCompatibleHtmSuffix(String chaine) {
        // "Crème brûlée !" becomes "creme-brulee-". Each run of spaces between kept characters
        // becomes a single hyphen, a trailing hyphen can remain, and other characters are dropped.
        String htmSuffix = "";
        if (chaine != null) {
            chaine = withoutDiatrictsAndInLowerCase(chaine);
            int chaineLength = chaine.length();
            char cur;
            for (int i = 0; i < chaineLength; i++) {
                cur = chaine.charAt(i);
                if (alphabet.indexOf(cur) != -1) {
                    htmSuffix += cur;
                } else if (StringUtil.isAnInteger(String.valueOf(cur))) {
                    htmSuffix += cur;
                } else if (htmSuffix.length() > 0 && !htmSuffix.endsWith("-") && cur == ' ') {
                    htmSuffix += '-';
                }
            }
        }
        return htmSuffix;
    }

    public static String withoutDiatrictsAndInLowerCase(String chaine) {
        if (chaine != null) {
            // The text is lowercased before mapping because the tables hold lowercase forms only.
            chaine = chaine.trim().toLowerCase();
            for (int i = 0; i < diatricsSimple.length; i++) {
                chaine = chaine.replace(diatricsSimple[i][0], diatricsSimple[i][1]);
            }
            for (int i = 0; i < diatricsComplex.length; i++) {
                chaine = chaine.replace(diatricsComplex[i][0], diatricsComplex[i][1]);
            }
        }
        return chaine;
    }

    /**
     * Case is preserved, so "Éric" becomes "Eric". Surrounding whitespace is trimmed.
     */
    public static String withoutDiatricts(String chaine) {
        if (chaine != null) {
            chaine = chaine.trim();
            for (int i = 0; i < diatricsSimple.length; i++) {
                chaine = chaine.replace(diatricsSimple[i][0], diatricsSimple[i][1]);
                chaine = chaine.replace(Character.toUpperCase(diatricsSimple[i][0]), Character.toUpperCase(diatricsSimple[i][1]));
            }
            for (int i = 0; i < diatricsComplex.length; i++) {
                chaine = chaine.replace(diatricsComplex[i][0], diatricsComplex[i][1]);
                chaine = chaine.replace(diatricsComplex[i][0].toUpperCase(), diatricsComplex[i][1].toUpperCase());
            }
        }
        return chaine;
    }

    /**
     * Methode qui indique si une chaine est compatible avec le suffixe html,
     * plus précisément : la chaine est valide si elle n'est constituée que de lettre de l'alphabet (non accentué), de dignt numérique, de tiret, de souligné
     *
     * @param chaine
     * @return
     */
    @SuppressWarnings("unused")
    public static Boolean isCompatibleHtmSuffix(String chaine) {
        // Null, empty and whitespace-only input count as valid. Case is ignored, surrounding
        // spaces are ignored after the trim, and an inner space is rejected.
        Boolean valide = true;

        if (chaine != null) {
            chaine = chaine.trim().toLowerCase();
            char cur;
            int chaineLength = chaine.length();
            for (int i = 0; i < chaineLength; i++) {
                cur = chaine.charAt(i);
                if (alphabet.indexOf(cur) == -1 && numeric.indexOf(cur) == -1 && cur != '-' && cur != '_') {
                    return false;
                }
            }
        }
        return valide;
    }

    /**
     * Methode valable pour les tableaux de chaines
     *
     * @param arrayValue
     * @param delim
     * @return
     */
    public static String implode(String[] arrayValue, String delim) {

        // A null array gives the text "null", whereas the Collection overload gives "" for a null
        // list.
        StringBuffer sb = new StringBuffer();
        if (arrayValue != null) {
            for (int i = 0; i < arrayValue.length; i++) {
                String token = arrayValue[i];
                sb.append(token);
                if (i < arrayValue.length - 1) {
                    sb.append(delim);
                }
            }
            return sb.toString();
        } else {
            return "null";
        }
    }

    /**
     * The array is passed as the varargs array itself, so each element becomes one item. A
     * String[] argument binds to the String[] overload instead.
     */
    public static String implode(Object[] arrayValue, String delim) {
        return implodeWithSep(delim, arrayValue);
    }


    /**
     * Appends to the caller's buffer and returns it so calls can chain. Null is written as "null"
     * and an empty list as "[vide]".
     */
    public static StringBuffer debugList(StringBuffer sb, String listName, List<?> listToDebug) {
        sb.append(StaticVars.CRLF + "\t" + listName + ":");
        if (listToDebug != null) {
            if (listToDebug.size() > 0) {
                sb.append("[" + implode(listToDebug, ", ") + "]");
            } else {
                sb.append("[vide]");
            }
        } else {
            sb.append("null");
        }
        return sb;
    }

    public static StringBuffer debugArray(StringBuffer sb, String arrayName, Object[] array) {
        sb.append(StaticVars.CRLF + "\t" + arrayName + ":");
        if (array != null) {
            if (array.length > 0) {
                sb.append("[" + implode(array, ", ") + "]");
            } else {
                sb.append("[vide]");
            }
        } else {
            sb.append("null");
        }
        return sb;
    }

    public static String nullStringIfEqualsZero(String stringValueOfInteger) {
        // Only "0" after trimming becomes null; "00" and "0.0" are returned unchanged.
        if (stringValueOfInteger != null && stringValueOfInteger.trim().equals("0")) {
            stringValueOfInteger = null;
        }
        return stringValueOfInteger;

    }

    /**
     * Cuts the text at a word boundary and appends "...", so the result can be up to maxSize + 3
     * characters long. Null or empty input gives "", not null. When the text is longer than
     * maxSize, maxSize must be at least 1, because the character at maxSize - 1 is read.
     */
    public static String buildTruncatedString(String chaine, int maxSize) {
        String truncatedChaine = "";
        if (chaine != null && chaine.length() > 0) {
            if (chaine.length() > maxSize) {
                // On coupe la chaine à la bonne taille
                truncatedChaine = chaine.substring(0, maxSize);
                // On valide que le dernier caractère ou le premier caractère après
                // la découpe est celui d'une fin de mot
                // si ok, alors surement que l'on a pas un mot de coupé par la moitié
                String nextChar = chaine.substring(maxSize, maxSize + 1);
                String lastChar = chaine.substring(maxSize - 1, maxSize);
                // With ("Bonjour le monde", 9) the cut falls between 'l' and 'e', so the loop
                // moves back to the space at index 7 and the result is "Bonjour ...". The trailing
                // space is kept before the dots.
                if (!isGoodTruncate(lastChar, nextChar)) {
                    int index = truncatedChaine.length();
                    // Tries each cut from maxSize down to 1, keeping i characters. If no cut
                    // touches punctuation, index keeps its value and the hard cut at maxSize
                    // stands, for example "Anticonstitutionnellement" with 5 gives "Antic...".
                    for (int i = truncatedChaine.length(); i > 0; i--) {
                        String newNextChar = chaine.substring(i, i + 1);
                        String newLastChar = chaine.substring(i - 1, i);
                        if (isGoodTruncate(newLastChar, newNextChar)) {
                            index = i;
                            break;
                        }
                    }

                    truncatedChaine = truncatedChaine.substring(0, index);
                }
                truncatedChaine += "...";
            } else {
                truncatedChaine = chaine;
            }
        }
        return truncatedChaine;
    }

    /**
     * Returns {head, tail}, where head + tail equals the input whenever a cut is made. The head
     * gets no "...". The tail is null when the text fits in maxSize, and both are null for null or
     * empty input. ("Bonjour le monde", 9) gives {"Bonjour ", "le monde"}.
     */
    public static String[] buildTruncatedStringTwoTab(String chaine, int maxSize) {
        logger.debug("=> buildTruncatedStringTwoTab : chaine = " + chaine);
        String[] truncatedChaineTab = new String[2];
        String truncatedChaine1 = null;
        String truncatedChaine2 = null;

        if (chaine != null && chaine.length() > 0) {
            if (chaine.length() > maxSize) {
                // On coupe la chaine à la bonne taille
                truncatedChaine1 = chaine.substring(0, maxSize);
                logger.debug("A : truncatedChaine1 = " + truncatedChaine1);
                // On valide que le dernier caractère ou le premier caractère après
                // la découpe est celui d'une fin de mot
                // si ok, alors surement que l'on a pas un mot de coupé par la moitié
                String nextChar = chaine.substring(maxSize, maxSize + 1);
                String lastChar = chaine.substring(maxSize - 1, maxSize);
                if (!isGoodTruncate(lastChar, nextChar)) {
                    logger.debug("B : not good truncated");
                    int index = truncatedChaine1.length();
                    for (int i = truncatedChaine1.length(); i > 0; i--) {
                        String newNextChar = chaine.substring(i, i + 1);
                        String newLastChar = chaine.substring(i - 1, i);
                        if (isGoodTruncate(newLastChar, newNextChar)) {
                            logger.debug("C : good found ");
                            index = i;
                            break;
                        }
                    }
                    truncatedChaine1 = truncatedChaine1.substring(0, index);
                    logger.debug("D : truncatedChaine1 = " + truncatedChaine1);
                    truncatedChaine2 = chaine.substring(index, chaine.length());
                    logger.debug("E : truncatedChaine2 = " + truncatedChaine2);
                } else {
                    truncatedChaine2 = chaine.substring(maxSize, chaine.length());
                }
            } else {
                truncatedChaine1 = chaine;
            }
        }
        truncatedChaineTab[0] = truncatedChaine1;
        truncatedChaineTab[1] = truncatedChaine2;
        logger.debug("F : truncatedChaine1 = " + truncatedChaine1);
        logger.debug("G : truncatedChaine2 = " + truncatedChaine2);
        logger.debug("<= buildTruncatedStringTwoTab");
        return truncatedChaineTab;
    }

    /**
     * methode à appeler pour savoir si la découpe peux se faire
     *
     * @param lastChar
     * @param nextChar
     * @return
     */
    private static Boolean isGoodTruncate(String lastChar, String nextChar) {
        // A cut is accepted when the character before it or the character after it is one of
        // these, so the punctuation ends the head or starts the tail.
        char[] charPonctuation = {' ', ';', ',', ':', '!', '?', '.', '(', ')', '«', '»', '"',};

        Boolean isWordEnd = false;
        for (int i = 0; i < charPonctuation.length; i++) {
            String charP = String.valueOf(charPonctuation[i]);
            if (lastChar.equals(charP) || nextChar.equals(charP)) {
                isWordEnd = true;
            }
        }
        return isWordEnd;
    }

    /**
     * Checks if a string can be considered as empty
     *
     * @param myString
     * @return boolean
     */
    public static boolean isEmptyString(String myString) {
        if (myString == null || myString.isEmpty() || myString.trim().isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * Checks if the first letter of a word equals to the specified letter, case insensitive
     *
     * @param letter
     * @param word
     * @return boolean
     */
    public static boolean firstLetterMatch(char letter, String word) {
        if (!isEmptyString(word)) {
            String firstCharOfWord = String.valueOf(word.charAt(0));
            String charAtAlphabet = String.valueOf(letter);
            if (firstCharOfWord.equalsIgnoreCase(charAtAlphabet)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a sorted map of the string list given in parameter.<br>
     * Each entry is an association of a Letter vs. a List of Strings, which are the strings that begin with the letter.
     *
     * @param list
     * @return
     */
    public static SortedMap<String, List<String>> getAlphabeticalIndexedMap(List<String> list) {
        // The key is the first character, folded and uppercased, so "élan" and "Eau" share "E" and
        // "æther" goes under "AE". Keys sort in String order, and each list keeps the input order.
        SortedMap<String, List<String>> sortedMap = new TreeMap<String, List<String>>();
        if (list != null) {
            for (String string : list) {
                if (string.isEmpty()) {
                    // no first letter to index it by
                    continue;
                }
                // Get the first letter
                String firstLetter = String.valueOf(string.charAt(0));
                firstLetter = StringTool.withoutDiatrictsAndInLowerCase(firstLetter);
                firstLetter = firstLetter.toUpperCase();

                // If there is no entry for this first letter in the map, we create one
                if (sortedMap.containsKey(firstLetter)) {
                    List<String> listForThisLetter = sortedMap.get(firstLetter);
                    if (listForThisLetter != null) {
                        listForThisLetter.add(string);
                    } else {
                        listForThisLetter = new ArrayList<String>();
                        listForThisLetter.add(string);
                    }
                } else {
                    List<String> listForThisLetter = new ArrayList<String>();
                    listForThisLetter.add(string);
                    sortedMap.put(firstLetter, listForThisLetter);
                }
            }
        }
        return sortedMap;
    }

    /**
     * Compares 2 string arrays, and valids whether all array values of the first one are in the second one, and conversely
     *
     * @param array1
     * @param array2
     * @return true if the 2 arrays contains the same values, false otherwise
     */
    public static boolean stringArraysHaveSameValues(String[] array1, String[] array2) {
        // Null or empty arrays give false here, while two empty lists give true in
        // stringListsHaveSameValues.
        if (array1 == null || array1.length <= 0 || array2 == null || array2.length <= 0) {
            return false;
        } else {
            List<String> list1 = new ArrayList<String>();
            for (int i = 0; i < array1.length; i++) {
                list1.add(array1[i]);
            }

            List<String> list2 = new ArrayList<String>();
            for (int i = 0; i < array2.length; i++) {
                list2.add(array2[i]);
            }

            return stringListsHaveSameValues(list1, list2);
        }
    }

    /**
     * Compares 2 string lists, and valids whether all list values of the first one are in the second one, and conversely
     *
     * @param list1
     * @param list2
     * @return true if the 2 lists contain the same values, false otherwise
     */
    public static boolean stringListsHaveSameValues(List<String> list1, List<String> list2) {
        if (list1 == null || list2 == null) {
            if (list1 == null && list2 == null) {
                return true;
            } else {
                return false;
            }
        }

        if (list1.isEmpty() || list2.isEmpty()) {
            if (list1.isEmpty() && list2.isEmpty()) {
                return true;
            } else {
                return false;
            }
        }

        // The comparison ignores order and counts: [a, a, b] and [b, a] have the same values.
        if (list1.containsAll(list2) && list2.containsAll(list1)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Get details about a string, i.e. number of character, and character values (becomes visible even if the string contains not-visible character, such as line feed, white spaces, ...)
     *
     * @param string
     * @return String
     */
    public static String getStringCharsDetails(String string) {
        if (string == null) {
            return "[null]";
        }

        // "ab" gives "[length=2][<a><97>][<b><98>]".
        String charsDetails = "[length=" + string.length() + "]";
        for (int i = 0; i < string.length(); i++) {
            char character = string.charAt(i);
            charsDetails += "[<" + character + "><" + (int) character + ">]";
        }
        return charsDetails;
    }

    /**
     * Checks if a sentence is English or not, very basic test -> checks if the word " the " or " and " is present in the sentence
     *
     * @param sentence
     * @return boolean
     */
    public static boolean isAnEnglishSentence(String sentence) {

        // A word only counts with a space on both sides, so a leading "The " or a final "and" is
        // not detected.
        String[] forbiddenWords = {" the ", " and "};

        if (sentence != null) {
            sentence = sentence.toLowerCase();

            for (String word : forbiddenWords) {
                if (sentence.contains(word)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Checks if a sentence is English or not, more strict than previous one.<br>
     * Checks if one of the listed words is present in the sentence
     *
     * @param sentence
     * @return boolean
     */
    public static boolean isAnEnglishSentenceImproved(String sentence) {

        String[] forbiddenWords = {"the", "and", "with", "is"};
        // "#" is replaced by each word. The first pattern matches the word at the very start, the
        // second matches it after a non-word character. Either way the word must be followed by
        // whitespace, so "This is fine" matches but "his" does not match "is". matches() needs the
        // whole text, hence the surrounding ".*".
        String[] forbiddenPatterns = {"(?i)^#\\s+.*", "(?i).*[^\\w\\d]+#\\s+.*"};

        if (sentence != null) {
            for (String word : forbiddenWords) {
                for (String pattern : forbiddenPatterns) {
                    String newPattern = pattern.replace("#", word);
                    if (sentence.matches(newPattern)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static boolean isAnEnglishSentenceImprovedExtended(String sentence) {

        String[] forbiddenWords = {"the", "and", "with", "is", "we", "have"};
        String[] forbiddenPatterns = {"(?i)^#\\s+.*", "(?i).*[^\\w\\d]+#\\s+.*"};

        if (sentence != null) {
            for (String word : forbiddenWords) {
                for (String pattern : forbiddenPatterns) {
                    String newPattern = pattern.replace("#", word);
                    if (sentence.matches(newPattern)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static boolean isAnFrenchSentenceImproved(String sentence) {

        String[] forbiddenWords = {"le", "et", "avec", "est", "de", "la", "des"};
        String[] forbiddenPatterns = {"(?i)^#\\s+.*", "(?i).*[^\\w\\d]+#\\s+.*"};

        if (sentence != null) {
            for (String word : forbiddenWords) {
                for (String pattern : forbiddenPatterns) {
                    String newPattern = pattern.replace("#", word);
                    if (sentence.matches(newPattern)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static String formatString(String s, boolean toLowerCase) {
        s = StringUtil.withoutDiatrics(s);
        // Only ASCII spaces and hyphens are removed. With toLowerCase, "Saint Jean-de-Luz" gives
        // "saintjeandeluz".
        s = s.replaceAll(" ", "");
        s = s.replaceAll("-", "");
        if (toLowerCase) {
            s = s.toLowerCase();
        }
        return s;
    }

    public static String hideBeginning(String stringToHide, int charToHideCount, char hiddenCharReplacer) {
        String hiddenString = stringToHide;
        // A string no longer than the count is returned unmasked: ("123456", 4, '*') gives
        // "****56", but ("1234", 4, '*') gives "1234".
        if (stringToHide != null && stringToHide.length() > charToHideCount) {
            char[] hiddenCharArray = new char[stringToHide.length()];
            stringToHide.getChars(0, stringToHide.length(), hiddenCharArray, 0);
            for (int i = 0; i < charToHideCount; i++) {
                hiddenCharArray[i] = hiddenCharReplacer;
            }
            hiddenString = new String(hiddenCharArray);
        }
        return hiddenString;
    }

    public static String hideEnding(String stringToHide, int charToHideCount, char hiddenCharReplacer) {
        String hiddenString = stringToHide;
        // Same length rule as hideBeginning: ("123456", 2, '*') gives "1234**".
        if (stringToHide != null && stringToHide.length() > charToHideCount) {
            char[] hiddenCharArray = new char[stringToHide.length()];
            stringToHide.getChars(0, stringToHide.length(), hiddenCharArray, 0);
            for (int i = hiddenCharArray.length - 1; i >= hiddenCharArray.length - charToHideCount; i--) {
                hiddenCharArray[i] = hiddenCharReplacer;
            }
            hiddenString = new String(hiddenCharArray);
        }
        return hiddenString;
    }

    /**
     * @param o
     * @return Generic description of the object's fields, read through their getters. This method is very slow and should be used just for debug
     */
    public static String genericToString(Object o) {
        // Reads only fields declared by the object's own class, each through a public "get"
        // getter. A failure on one field, such as a missing getter, is written as that field's
        // line instead of ending the dump. A null object throws.
        String objectContent = "";
        // Récupération de la classe de l'objet
        Class<? extends Object> objectClass = o.getClass();
        String canonicalName = objectClass.getCanonicalName();
        objectContent = "** " + canonicalName.toUpperCase() + " **" + StaticVars.CRLF;
        // Parcours de la liste complète des champs
        Field[] fields = objectClass.getDeclaredFields();
        String fieldName = "";
        String value = "";
        for (int i = 0; i < fields.length; i++) {
            try {
                Field field = fields[i];
                fieldName = fields[i].getName();

                // Récupération de la méthode de
                // consultation associée
                Method methodReturned = objectClass.getMethod("get" + StringTool.capitalizeJustFirstLetter(fieldName));

                Object objectReturned = methodReturned.invoke(o);

                if (Date.class.isAssignableFrom(field.getType())) {
                    value = DateConvertor.convertToString("dd/MM/yyyy", (Date) objectReturned);
                } else if (Calendar.class.isAssignableFrom(field.getType())) {
                    value = DateConvertor.convertToString("dd/MM/yyyy", (Calendar) objectReturned);
                } else if (Collection.class.isAssignableFrom(field.getType())) {
                    value = "Collection [";
                    Collection<?> collection = (Collection<?>) objectReturned;
                    Object[] datas = collection.toArray();
                    for (int j = 0; j < datas.length; j++) {
                        value += datas[j].toString();
                        if (j > 5) {
                            value += "...";
                            break;
                        }
                    }
                    value += "]";
                } else {
                    value = objectReturned.toString();
                }

                objectContent += "- " + fieldName + " : " + value + StaticVars.CRLF;

            } catch (Exception e) {
                if (e.getMessage() == null) {
                    objectContent += "- " + fieldName + " : null" + StaticVars.CRLF;
                } else {
                    objectContent += "- " + fieldName + " : " + e.getMessage() + StaticVars.CRLF;
                }
            }
        }
        return objectContent;
    }

    /**
     * Si le digitsCount est inférieur ou égal à 0, alors la methode retourne valueOf(value).
     * Si le nombre de caractères est suppérieur à digitsCount, alors la methode retourne valueOf(value).
     * Ex :
     * digitCount = 0 => 9, 10
     * digitCount = 1 => 9, 10
     * digitCount = 2 => 09, 10
     * digitCount = 3 => 009, 010
     *
     *
     * Methode utile par exemple pour normaliser des numéros de départements, ...
     * cf. java.util.Formatter pour syntaxe de format
     *
     * @param value
     * @param digitsCount
     * @return
     */
    public static String getIntegerAsString(Integer value, int digitsCount) {
        // Null counts as 0, so (null, 3) gives "000". The width is a minimum: (1234, 2) gives
        // "1234", and (-5, 3) gives "-05" because the sign counts toward the width.
        if (value == null)
            value = 0;
        if (digitsCount <= 0)
            return value.toString();

        return String.format("%0" + digitsCount + "d", value);
    }

    /**
     * Reads the whole input stream (until its closed, never use on a socket, as it
     * is asynchronous) and turns it into String.
     *
     * @param inputStream
     *            the stream t be read
     *
     * @return the string read from the this InputStream
     */
    public static String getStringFromInputStream(InputStream inputStream) throws IOException {
        return getStringFromInputStream(inputStream, 4096);
    }

    /**
     * Reads the whole input stream (until its closed, never use on a socket, as it
     * is asynchronous) and turns it into String.
     *
     * @param inputStream
     *            the stream t be read
     * @param bytesSize
     *            not used, the stream is read by blocks of 4096 bytes
     *
     * @return the string read from the this InputStream
     */
    public static String getStringFromInputStream(InputStream inputStream, Integer bytesSize) throws IOException {
        byte[] buffer = new byte[4096];
        OutputStream outputStream = new ByteArrayOutputStream();
        try {
            for (;;) {
                int read = inputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                outputStream.write(buffer, 0, read);
            }
        } finally {
            // The caller's stream is always closed here, even when a read fails.
            inputStream.close();
        }
        outputStream.flush();
        outputStream.close();
        // ByteArrayOutputStream.toString() decodes the bytes with the platform default charset.
        return outputStream.toString();
    }

    public static boolean containALetter(String str) {
        if (isEmptyString(str)) {
            return false;
        }
        if (str.trim().length() == 0)
            return false;

        // \p{Lower} and \p{Upper} match ASCII letters only, so "é" alone is not a letter here.
        if (str.matches(".*[\\p{Lower}\\p{Upper}]+.*") == false) {
            return false;
        }
        return true;
    }

    public static void main(String[] argv) {
        String s = " .: f";
        String t = " f.: ";
        String u = "a.bc";
        String v = "c ";

        System.out.println(s);
        System.out.println(containALetter(s));
        System.out.println(t);
        System.out.println(containALetter(t));
        System.out.println(u);
        System.out.println(containALetter(u));
        System.out.println(v);
        System.out.println(containALetter(v));
    }


    // Get the tokenized words
    public static String getMostCommonWord(List<String> wordsList) {
        // Tokens are split on whitespace, case and punctuation are kept, so "Paris," and "Paris"
        // are counted apart. Ties are decided by HashMap iteration order. An empty or blank input
        // gives null.
        Map<String, Integer> nameCountMap = new HashMap<String, Integer>();

        if (wordsList != null) {
            for (String name : wordsList) {
                StringTokenizer st = new StringTokenizer(name);
                while (st.hasMoreTokens()) {
                    String token = st.nextToken();
                    Integer count = nameCountMap.get(token);
                    if (count == null) {
                        count = new Integer(0);
                    }
                    count++;
                    nameCountMap.put(token, count);
                }
            }
            // finding the max count in the map.
            String mostCommonWord = null;
            int maxCount = 0;
            Set<String> keySet = nameCountMap.keySet();
            for (String name : keySet) {
                if (nameCountMap.get(name) > maxCount) {
                    maxCount = nameCountMap.get(name);
                    mostCommonWord = name;
                }
            }

            return mostCommonWord;
        }
        return null;
    }



    /**
     * String.join() not defined before Java 8...
     *
     * @param array
     * @param delimitter
     *
     * @return a string containing the concatenation of string items of array, with
     *         the string delimitter in between
     */
    public static String join(String[] array, String delimitter) {
        // {"a", "b", "c"} with "," gives "a,b,c". After the loop, i points at the last item, which
        // is appended without a delimiter.
        if (array.length == 0) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        int i = 0;
        for (i = 0; i < array.length - 1; i++) {
            sb.append(array[i] + delimitter);
        }

        return sb.toString() + array[i];
    }

    /**
     * String.join() not defined before Java 8...
     *
     * @param list
     * @param delimitter
     *
     * @return a string containing the concatenation of string items of list, with
     *         the string delimitter in between
     */
    public static String join(List<String> list, String delimitter) {
        if (list.size() == 0) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        int i = 0;
        for (i = 0; i < list.size() - 1; i++) {
            sb.append(list.get(i) + delimitter);
        }

        return sb.toString() + list.get(i);
    }

    /**
     * A null collection gives null, unlike implode, which gives "". A List argument binds to
     * join(List, String) instead.
     */
    public static <E> String join(Collection<E> collection, String delimiter) {
        String joinString = null;
        if (collection != null) {
            boolean isFirstElement = true;
            StringBuilder sb = new StringBuilder();
            for (E element : collection) {
                if (isFirstElement) {
                    isFirstElement = false;
                } else {
                    sb.append(delimiter);
                }
                sb.append(String.valueOf(element));
            }
            joinString = sb.toString();
        }

        return joinString;
    }

    public static String toASCII(String str) {
        // Accents are mapped before stripping, so "é" becomes "e" rather than being dropped.
        // Characters missing from the tables, such as "œ", are removed.
        str = withoutDiatricts(str);
        return str.replaceAll("[^\\x00-\\x7F]", "");
    }

    /**
     * Both halves of a surrogate pair are dropped, so characters outside the basic plane vanish:
     * "a😀b" gives "ab".
     */
    public static String removeSurrogateCharacter(String str) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            // if this char is a surrogate or a low surogate, don't append it
            if (!Character.isHighSurrogate(c) && !Character.isLowSurrogate(c)) {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public static String wipeOutHtml(String str) {
        // Tags are removed after decoding, so anything decode turns into "<...>" is also stripped.
        // A '<' with no later '>' is kept.
        return Translate.decode(str).replaceAll("<[^>]+>", "");
    }

    /**
     * XML encoder In case of a String concatenation, it is not necessary to use a
     * StringBuilder
     *
     * @param str
     * @return
     */
    public static String encodeXml(String str) {
        // '&' must be escaped first. Otherwise the '&' of the entities added below would be
        // escaped again, turning "&lt;" into "&amp;lt;".
        str = str.replace("&", "&amp;");
        str = str.replace("<", "&lt;");
        str = str.replace(">", "&gt;");
        str = str.replace("'", "&apos;");
        str = str.replace("\"", "&quot;");
        return str;
    }

    public static String replaceXLetterByLetter(String str, int x, String letter) {
        StringBuilder builder = new StringBuilder();
        // The result always starts with x copies of letter, even when x exceeds the length:
        // ("abc", 5, "*") gives "*****" and ("12345", 2, "#") gives "##345".
        for (int i = 0; i < x; i++) {
            builder.append(letter);
        }
        if (x < str.length()) {
            builder.append(str.substring(x));
        }
        return builder.toString();
    }

    /**
     * Removes control character except "\r\n\t"
     *
     * @param str
     * @return
     */
    public static String removeControlChar(String str) {
        // Class intersection: every Cc control character except CR, LF and TAB.
        return str.replaceAll("[\\p{Cc}&&[^\r\n\t]]", "");
    }

    /**
     * Backslashes are doubled first, so the backslashes added by the later steps are not doubled
     * again. In replaceAll replacements a backslash is itself an escape, hence the quadrupled
     * literals. For example a"b becomes a\"b. Null input gives null.
     */
    public static String formatStringForJson(final String in) {
        if (in != null)
            return in.replaceAll("\\\\", "\\\\\\\\")
                    .replaceAll("\"", "\\\\\"")
                    .replaceAll("\n", "\\\\n")
                    .replaceAll("\r", "\\\\r")
                    .replaceAll("\t", "\\\\t");
        return null;
    }

    public static String getFirstNCharacters(String s, int n) {
        // An n at or beyond the length returns the whole string: ("abcdef", 3) gives "abc".
        return s.substring(0, Math.min(s.length(), n));
    }

    public static String getLastNCharacters(String s, int n) {
        // ("abcdef", 2) gives "ef". An n at or beyond the length returns the whole string.
        return s.substring(s.length() - Math.min(s.length(), n), s.length());
    }

}
