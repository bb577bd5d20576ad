package com.lannofen.common.tool;

import com.lannofen.common.tool.exception.ExceptionManager;
import com.lannofen.common.tool.math.Round;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * Cette classe permet l'execution d'operation sur les nombres.
 *
 */
public class NumberUtil {

    private static final Logger logger = Logger.getLogger(NumberUtil.class);

    /**
     * Prints sample parses with dot and comma separators, a long fraction and a very large value.
     */
    public static void main(String[] args) {
        try {
            System.out.println(getDouble("1.123"));
            System.out.println(getDouble("1,123"));
            System.out.println(getDouble("2.222222222222222222222222222222222222222222222222222222222222222222222222222222"));
            System.out.println(getDouble("2.51"));
            System.out.println(getDouble("3"));
            System.out.println(getDouble("68.49"));
            System.out.println(getDouble("68,49"));
            System.out.println(getDouble("123333333333333333333333333333333333333333333333333332954941654.1223"));

            // getDouble refuses this exact string with a ParseException, so the catch below prints
            // it.
            System.out.println(getDouble("2.2250738585072012E-308"));

        } catch (ParseException e) {
            System.out.println(ExceptionManager.getExceptionString(e));
        }
    }

    /**
     * Retourne le minimum d'une liste d'entier.
     * @param arg Un tableau de int.
     * @return Le minimum du tableau, ou Integer.MAX_VALUE si le tableau est vide.
     */
    public static int min(int... arg) {
        int min = Integer.MAX_VALUE;
        for (int i = 0; i < arg.length; i++) {
            if (min > arg[i]) {
                min = arg[i];
            }
        }
        return min;
    }

    /**
     * Retourne le double contenu de la chaine {@param string}. Une chaine contenant une virgule est lue au format
     * francais. Une chaine vide leve une {@link ParseException}.
     * @param string Une chaine.
     * @return Un double.
     */
    public static double getDouble(String string) throws ParseException {

        // Locale.ROOT reads '.' as the decimal separator and ',' as grouping, so "1,123" would
        // come back as 1123.
        NumberFormat format = NumberFormat.getInstance(Locale.ROOT);

        if (!StringUtil.isEmpty(string)) {

            // Only this exact spelling is refused before parsing; other spellings of the same
            // value go on to the parser.
            if (string.equals("2.2250738585072012E-308")) {
                throw new ParseException("2.2250738585072012E-308 -> Bug jvm", 0);
            }

            // Any comma switches to the French format, where ',' is the decimal separator: "68,49"
            // gives 68.49.
            if (string.contains(",")) {
                format = NumberFormat.getInstance(Locale.FRANCE);
            }
        }
        // parse reads the longest valid prefix and ignores trailing text; an empty string throws
        // ParseException.
        Number number = format.parse(string);
        return number.doubleValue();

    }

    /**
     * 
     * Rounds up a <code>double</code> using the scale passed in parameter.
     * @param toRound Value to round up.
     * @param roundingDecimals Scale to use.
     * @return The value rounded up.
     * 
     */
    @Deprecated
    public static double roundUpDouble(double toRound, int roundingDecimals) {

        // Example with 2 decimals: multiply turns 1.231 into 123.1, ceil gives 124, and divide
        // gives 1.24. Both helpers keep only 7 significant digits.
        double ratio = Math.pow(10, roundingDecimals);
        return NumberUtil.divide(Math.ceil(NumberUtil.multiply(toRound, ratio)), ratio);
    }

    /**
     * Round up a {@link Float} to an {@link Integer}.
     * 
     * @param toRound Value to round up.
     */
    public static int roundUp(float toRound) {
        logger.debug("toRound = " + toRound);
        // The cast truncates toward zero.
        int roundedNumber = (int) toRound;
        logger.debug(roundedNumber + " !=" + toRound + " = " + (roundedNumber != toRound));
        // Whole values return unchanged; without this test 3.0 would give rint(3.5) = 4. For 2.3
        // the result is rint(2.8) = 3.
        if (roundedNumber != toRound) {
            roundedNumber = (int) java.lang.Math.rint(toRound + 0.5);
        }
        logger.debug("roundedNumber = " + roundedNumber);
        return roundedNumber;
    }

    /**
     * Rounds up a <code>Double</code> to its nearest hundredth Values are truncated or filled with '0' according to the
     * applied pattern.
     * 
     * @param numberToRound Value to round up.
     * @param pattern Pattern to apply for the rendering. Default: "#.00" if null.
     * @return The number rounded up in the format of the applied pattern.
     * 
     */
    @Deprecated
    public static Double decimalRound(Double numberToRound, String pattern) {

        // The default "#.00" keeps two decimals and drops the leading zero, so 0.5 gives ".50".
        // DecimalFormat rounds HALF_EVEN by default.
        if (pattern == null) {
            pattern = "#.00";
        }
        DecimalFormat df = new DecimalFormat();
        df.applyPattern(pattern);
        // The text uses the default locale, whose decimal separator may be a comma.
        String roundedHtPriceString = df.format(numberToRound);

        // Turns a comma separator back into '.' so Double.valueOf can read it.
        return Double.valueOf(roundedHtPriceString.replace(',', '.'));
    }

    /**
     * Format a <code>Double</code> into a <code>String</code> according to the pattern applied.
     * 
     * @param numberToFormat Value to format.
     * @param pattern Pattern to apply for the rendering. For example "#.00" or "00.#" => if null use "0.00".
     * @return The formated number in the format of the applied pattern.
     * 
     */
    public static String decimalFormat(Double numberToFormat, String pattern) {

        if (pattern == null) {
            pattern = "0.00";
        }
        DecimalFormat df = new DecimalFormat();
        // Separators follow the default locale, so "0.00" may render 1.5 as "1,50".
        df.applyPattern(pattern);
        return df.format(numberToFormat);
    }

    /**
     * Rounds and formats a <code>Double</code> into a <code>Double</code> according to the scale applied.
     * 
     * @param numberToFormat Value to format.
     * @param decimal Number of decimals to keep. For example "1" or "2".
     * @return The formated number in a <code>Double</code> rounded half up to the given number of decimals.
     * 
     */
    public static Double formatAndRoundDouble(Double numberToFormat, int decimal) {

        // valueOf goes through Double.toString, so 2.675 stays 2.675 and HALF_UP gives 2.68; its
        // exact binary value would round to 2.67. A null argument throws NullPointerException.
        BigDecimal bigD = BigDecimal.valueOf(numberToFormat.doubleValue());
        bigD = bigD.setScale(decimal, RoundingMode.HALF_UP);
        return bigD.doubleValue();

    }

    /**
     * Rounds up a <code>Double</code> to its nearest hundredth according to the DecimalFormat class of the JDK.
     * 
     * @param numberToRound Value to round up.
     * @return The value rounded up according to pattern "#.00".
     * 
     * @see com.lannofen.common.tool.NumberUtil#decimalRound(Double, String)
     */
    public static Double decimalRound(Double numberToRound) {
        return decimalRound(numberToRound, null);
    }

    /**
     * Compute the Tva rate on HT sale and TTC sale.
     * 
     * @param ht HT
     * @param ttc TTC
     * @return the Tva rate.
     * 
     */
    public static double computeTvaRate(double ht, double ttc) {

        double tvaRate = 0d;
        // Example: ht 100 and ttc 119.6 give about 19.6. When ht is 0 this yields infinity or NaN,
        // which is reset below.
        tvaRate = ((ttc - ht) * 100) / ht;
        // Truncates to two decimals toward negative infinity, so 19.599999 becomes 19.59.
        tvaRate = Math.floor(tvaRate * 100) / 100;

        if (ht == 0) {
            tvaRate = 0;
            // Inside this block ht is 0, so the warning is logged only when ttc is non-zero.
            if (ht != 0 || ttc != 0) {
                logger.warn("Le taux de Tva n'a pas pu être calculé sur le ht et le ttc. Il est inscrit à 0 par défaut.");
                logger.warn("Le hors-taxe est égal à 0.");
            }

        }

        // Rates inside these open ranges snap to fixed values, so 19.59 becomes 19.6. Bounds are
        // excluded: exactly 19.0 or 20.0 is returned as computed. Anything strictly between -1 and
        // 1 becomes 0.
        if (tvaRate < 20d && tvaRate > 19d) {
            tvaRate = 19.6d;
        } else if (tvaRate < 19d && tvaRate > 18d) {
            tvaRate = 18.6d;
        } else if (tvaRate < 6d && tvaRate > 5d) {
            tvaRate = 5.5d;
        } else if (tvaRate < 1d && tvaRate > -1d) {
            tvaRate = 0d;
        } else if (tvaRate > -20 && tvaRate < -19d) {
            tvaRate = -19.6d;
        } else if (tvaRate > -19 && tvaRate < -18) {
            tvaRate = -18.6d;
        } else if (tvaRate > -6 && tvaRate < -5) {
            tvaRate = -5.5d;
        }

        return tvaRate;
    }

    /**
     * Compute the Ht sale from TTC sale and Tva rate.
     * 
     * @param ttc TTC sale.
     * @param tvaRate the Tva rate.
     * @return HT sale.
     * 
     */
    public static double computeHtByTtcAndTvaRate(double ttc, double tvaRate) {
        // Inverse of the rate formula: ttc 119.6 with rate 19.6 gives 119.6 / 119.6 * 100 = 100.
        return ttc / (100 + tvaRate) * 100;
    }

    /**
     * Formate une chaine en entrée de type double selon la Locale.
     * 
     * @param toFormat Une chaine de type double
     * @param locale La Locale a appliquer.
     * @return La chaine formatée au format numérique de la locale.
     * 
     */
    public static String formatDoubleByLocale(Double toFormat, Locale locale) {
        String result = String.valueOf(toFormat);
        if (locale == null) {
            // A null locale falls back to the French format.
            locale = Locale.FRANCE;
        }
        // Separators follow the locale: 1234.5 gives "1,234.5" in English and uses a comma as
        // decimal separator in French.
        NumberFormat nf = NumberFormat.getInstance(locale);
        result = nf.format(toFormat);

        return result;
    }

    /**
     * Formate une chaine en entrée de type double selon la Locale française.
     * 
     * @param toFormat Une chaine de type double.
     * @return La chaine formatée au format numérique français.
     * 
     */
    public static String formatDoubleInFrench(Double toFormat) {
        Locale locale = Locale.FRANCE;
        return formatDoubleByLocale(toFormat, locale);
    }

    /**
     * @param ttcPrice Le prix TTC initial du produit.
     * @param commissionRate Taux de commission affecté au produit.
     * @return Le prix TTC diminué de la commission calculée selon le taux de la commission affecté au produit.
     * 
     */
    public static Double getDiscountedNetPriceByNetPriceAndCommissionRate(Double ttcPrice, Double commissionRate) {

        logger.debug("commissionValue = " + ttcPrice + " * (" + commissionRate + " / " + 100 + ")");
        // Example: price 100 with rate 15 gives a commission of 15 and a net price of 85. Null
        // arguments throw NullPointerException on unboxing.
        Double commissionValue = ttcPrice * commissionRate / 100;
        logger.debug("commissionValue = " + commissionValue);

        logger.debug("discountedNetPrice = " + ttcPrice + " - " + commissionValue);
        Double discountedNetPrice = ttcPrice - commissionValue;
        logger.debug("discountedNetPrice = " + discountedNetPrice);

        return discountedNetPrice;
    }

    /**
     * @param fromInt First value of the range, inclusive.
     * @param toInt Last value of the range, inclusive.
     * @return All integers between the two values, or the only non null value.
     */
    public static List<Integer> getAllIntBetweenTwoValues(Integer fromInt, Integer toInt) {
        List<Integer> intList = new ArrayList<Integer>();

        // When fromInt is greater than toInt the list stays empty; when both are null it is empty
        // too.
        if (fromInt != null && toInt != null) {

            for (int i = fromInt; i <= toInt; i++) {
                intList.add(new Integer(i));
            }
        } else if (fromInt != null) {
            intList.add(fromInt);
        } else if (toInt != null) {
            intList.add(toInt);
        } // else -> No value

        return intList;
    }

    /**
     * Substracts two double values.
     * @param toValue Value in which the substract happen
     * @param valueTosubstract Value to substract
     * @return The result value.
     */
    public static double substract(double toValue, double valueTosubstract) {

        // DECIMAL64 keeps 16 significant digits with HALF_EVEN rounding.
        MathContext mc1 = MathContext.DECIMAL64;

        // valueOf uses the shortest decimal string of each double, so 0.3 - 0.1 gives 0.2 instead
        // of 0.19999999999999998.
        BigDecimal left_operand = BigDecimal.valueOf(toValue);
        BigDecimal right_operand = BigDecimal.valueOf(valueTosubstract);
        BigDecimal result = new BigDecimal(0);
        result = left_operand.subtract(right_operand, mc1);
        return result.doubleValue();
    }

    /**
     * Add two double values.
     * @param toValue Value in which the addition happen
     * @param valueToAdd Value to add
     * @return The result of the addition.
     */
    public static double add(double toValue, double valueToAdd) {

        MathContext mc1 = MathContext.DECIMAL64;

        BigDecimal left_operand = BigDecimal.valueOf(toValue);
        BigDecimal right_operand = BigDecimal.valueOf(valueToAdd);
        BigDecimal result = new BigDecimal(0);
        result = left_operand.add(right_operand, mc1);
        return result.doubleValue();
    }

    /**
     * Add two double values with a custom precison.
     * 
     * @param toValue Value in which the addition happen
     * @param valueToAdd Value to add
     * @param limitprecision Number of significant digits of the result.
     * @return The result of the addition.
     */
    public static long add(double toValue, double valueToAdd, int limitprecision) {

        // A precision of 0 means no rounding; a negative value throws IllegalArgumentException.
        MathContext mc1 = new MathContext(limitprecision);

        // These take the exact binary value of each double, unlike the two-argument add.
        BigDecimal left_operand = new BigDecimal(toValue);
        BigDecimal right_operand = new BigDecimal(valueToAdd);
        BigDecimal result = new BigDecimal(0);
        result = left_operand.add(right_operand, mc1);
        // The sum is rounded to limitprecision significant digits, then the fraction is dropped:
        // 1234.5 + 0 with precision 3 gives 1.23E+3, returned as 1230.
        return result.longValue();
    }

    /**
     * Multiply two double values.
     * 
     * @param value1 First value
     * @param value2 Second value
     * @return result value.
     */
    public static double multiply(double value1, double value2) {

        // Seven significant digits, rounded HALF_UP as this constructor defaults to.
        MathContext mc1 = new MathContext(7);

        // The exact binary value is kept, so 1.231 is 1.23099999...; times 100 and rounded to 7
        // digits it becomes 123.1.
        BigDecimal left_operand = new BigDecimal(value1);
        BigDecimal right_operand = new BigDecimal(value2);
        BigDecimal result = left_operand.multiply(right_operand, mc1);

        return result.doubleValue();
    }

    /**
     * divide two double values.
     * 
     * @param valueDivided Value to integrate in the divide
     * @param valueToDivide Value to divide
     * @return The result.
     * 
     */
    public static double divide(double valueDivided, double valueToDivide) {

        // Seven significant digits with HALF_UP: 1 / 3 gives 0.3333333. A zero divisor throws
        // ArithmeticException.
        MathContext mc1 = new MathContext(7);

        // NaN or infinite inputs throw NumberFormatException here.
        BigDecimal left_operand = new BigDecimal(valueDivided);
        BigDecimal right_operand = new BigDecimal(valueToDivide);

        BigDecimal result = left_operand.divide(right_operand, mc1);

        return result.doubleValue();
    }

    /**
     * Returns the amount in cents without pointuation.
     * <br> Amounts with more than 2 decimals are first rounded to the nearest cent.
     */
    @Deprecated
    public static String getAmountInCentsWithoutPonctuation(double amount) {

        // String.valueOf writes a fractional part even for whole values, so 12.0 gives "12.0" and
        // a second token exists.
        String amountS = String.valueOf(amount);
        StringTokenizer stk = new StringTokenizer(amountS, ".");
        if (stk != null) {
            stk.nextToken();
            String decimalPart = stk.nextToken();

            String addToComplete = "";
            // One decimal needs a trailing zero: 12.5 becomes "125" then "1250", and 12.0 becomes
            // "1200".
            if ((decimalPart.length() == 1)) {
                addToComplete = "0";
            } else if (decimalPart.length() > 2) {
                // Rounds to the cent with Round before writing the string again.
                amount = Round.roundAtCentsNearest(amount, 0.01);
                amountS = String.valueOf(amount);
                // True when exactly one digit follows the point, as with 13.0 after rounding
                // 12.999.
                if (amountS.length() - amountS.indexOf('.') == 2) {
                    // rounded to one decimal or a whole number
                    addToComplete = "0";
                }
            }
            // else decimal length == 2 all good.

            amountS = amountS.replace(".", "");
            // The padding zero is added after the point is removed: "130" + "0" gives "1300".
            amountS = amountS + addToComplete;
        }

        return amountS;
    }

    /**
     * Returns the amount in cents without pointuation.
     * <br> Amounts with more than 2 decimals are first rounded to the nearest cent.
     */
    public static String getAmountInCents(double amount) {

        String amountS = String.valueOf(amount);
        StringTokenizer stk = new StringTokenizer(amountS, ".");
        if (stk != null) {

            stk.nextToken();
            String decimalPart = stk.nextToken();

            String addToComplete = "";
            if ((decimalPart.length() == 1)) {
                addToComplete = "0";
            } else if (decimalPart.length() > 2) {
                amount = Round.roundAtCentsNearest(amount, 0.01);
                amountS = String.valueOf(amount);

                // Splits the rounded string again to count its decimals; 12.999 rounds to 13.0,
                // whose single decimal is padded to give "1300".
                stk = new StringTokenizer(amountS, ".");
                if (stk != null) {

                    stk.nextToken();
                    decimalPart = stk.nextToken();

                    if ((decimalPart.length() == 1)) {
                        addToComplete = "0";
                    }
                }
            } // else decimal length == 2 all good.

            amountS = amountS.replace(".", "");
            amountS = amountS + addToComplete;
        }

        return amountS;
    }

    /**
     * Formatage d'un prix avec devise pour être lisible par un humain.
     * 
     * @param amount <code>amount</code> prix à formater
     * @param currency <code>currency</code> La devise, comme par exemple €
     * 
     * **/
    public static String formatPrice(double amount, String currency) {
        // The result depends on the JVM default locale.
        return formatPrice(amount, currency, Locale.getDefault());
    }

    /**
     * Formatage d'un prix avec devise pour être lisible par un humain selon une localisation
     * 
     * @param amount <code>amount</code> prix à formater
     * @param currency <code>currency</code> La devise, comme par exemple €
     * @param locale La localité de la devise
     * 
     * **/
    public static String formatPrice(double amount, String currency, Locale locale) {
        StringBuilder sb = new StringBuilder(14);
        // A null locale takes the English branch.
        String langCode = locale != null ? locale.getLanguage() : "en";
        // French puts the currency after the amount with French separators; any other language
        // puts it first with English ones: 1234.5 with "EUR" gives "EUR 1,234.50".
        if (Locale.FRENCH.getLanguage().equals(langCode)) {
            // "%,.2f" adds grouping and always two decimals, rounded HALF_UP.
            sb.append(String.format(locale, "%,.2f", amount));
            if (!StringUtil.isEmpty(currency)) {
                sb.append(" ").append(currency);// EUR par exemple
            }
        } else {
            if (!StringUtil.isEmpty(currency)) {
                sb.append(currency).append(" ");// EUR par exemple
            }
            sb.append(String.format(Locale.ENGLISH, "%,.2f", amount));
        }
        sb.trimToSize();
        return sb.toString();
    }

}
