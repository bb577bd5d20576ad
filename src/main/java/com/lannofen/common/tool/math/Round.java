package com.lannofen.common.tool.math;

import com.lannofen.common.tool.NumberUtil;
import com.lannofen.common.tool.exception.ExceptionManager;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

import org.apache.log4j.Logger;

/**
 * Permet de gerer les arrondis d'un nombre
 *
 */
public class Round
{
    private static final Logger logger = Logger.getLogger(Round.class);

    /**
     * Permet de faire un arrondi au centième supérieur (avec une tolérance d'un dixième de centième)
     * ex : pour l'entrée exemple 8.731 retourne 8.74
     * @param pDoubleValue
     * @return double
     */
    public static double roundFloorWithTwoDigits(double pDoubleValue)
    {
        // Adding 0.9 before floor rounds up to the next hundredth only if the remainder is at
        // least a tenth of a hundredth. Example: 0.125 becomes 12.5 + 0.9 = 13.4, then 0.13.
        // Negative values move toward zero: -0.125 gives -0.12.
        double rounded=pDoubleValue;
        rounded = rounded * Math.pow (10, 2);
        rounded = Math.floor (rounded + 0.9);
        rounded = rounded / Math.pow (10, 2);
        return rounded;
    }

    /**
     * Permet de faire un arrondi au centième près
     * @param pDoubleValue
     * @return double
     */
    public static double roundAtNearestWithTwoDigits(double pDoubleValue)
    {
        double rounded = pDoubleValue;
        try
        {
            // Locale.US gives the '.' separator that parse reads back. NumberFormat rounds
            // HALF_EVEN by default, so 0.125 gives 0.12. On ParseException the input is returned
            // unchanged.
            NumberFormat nf2 = NumberFormat.getNumberInstance(Locale.US);
            nf2.setMinimumFractionDigits(2);
            nf2.setMaximumFractionDigits(2);
            String tmp = nf2.format(pDoubleValue);
            Number number = nf2.parse(tmp);
            rounded = number.doubleValue();
        }
        catch (ParseException e)
        {
            logger.error("parseException in roundAtNearestWithTwoDigits:" + ExceptionManager.getExceptionString(e));
        }
        return rounded;
    }

    /**
     * Permet d'avoir un nombre à N décimale
     * ex : pour l'entrée 191.505586 ....
     * retourne 192 pour 0 décimal
     * retourne 191,5 pour 1 décimal
     * retourne 191,51 pour 2 décimal
     * ....
     *
     * @param price
     * @param decimalsCount
     * @return
     */
    public static double roundPriceWithNDecimal(double price, int decimalsCount) 
    {
        // HALF_UP is applied to the magnitude, and the sign is restored at the end. -2.5 with 0
        // decimals gives -3.
        boolean negative = false;
        if (price < 0) 
        {
            negative = true;
            price = -price;
        }

        // valueOf goes through Double.toString, so 1.005 is taken as exactly 1.005 and rounds to
        // 1.01 with 2 decimals.
        BigDecimal bdPrice = BigDecimal.valueOf(price);

        if (decimalsCount > 0) 
        {
            bdPrice = bdPrice.movePointRight(decimalsCount);
        }

        // round to an integer once shifted, or to the tens, hundreds... for a negative decimalsCount
        bdPrice = bdPrice.setScale(Math.min(decimalsCount, 0), RoundingMode.HALF_UP);

        if (decimalsCount > 0) 
        {
            bdPrice = bdPrice.movePointLeft(decimalsCount);
        }

        return bdPrice.doubleValue() * (negative ? -1 : 1);
    }

    /**
     * Permet d'avoir un nombre à N décimale
     * ex : pour l'entrée 191.505586 ....
     * retourne 192 pour 0 décimal
     * retourne 191,5 pour 1 décimal
     * retourne 191,51 pour 2 décimal
     * ....
     *
     * @param price
     * @param decimalsCount
     * @return
     */
    public static BigDecimal roundPriceWithNDecimal(BigDecimal price, int decimalsCount)
    {
        if (price == null)
        {
            return price;
        }

        if (decimalsCount > 0)
        {
            price = price.movePointRight(decimalsCount);
        }

        // round to an integer once shifted, or to the tens, hundreds... for a negative decimalsCount
        price = price.setScale(Math.min(decimalsCount, 0), RoundingMode.HALF_UP);

        if (decimalsCount > 0)
        {
            price = price.movePointLeft(decimalsCount);
        }

        return price;
    }
    
    /**
     * Permet d'avoir un nombre supérieur à N décimale
     * ex : pour l'entrée 191.505586 ....
     * retourne 192 pour 0 décimal
     * retourne 191,6 pour 1 décimal
     * retourne 191.51 pour 2 décimal
     * ....
     *
     * @param price
     * @param decimalsCount
     * @return
     */
    public static double roundPriceWithNDecimalCeiling(double price, int decimalsCount) 
    {
        // The ceiling is applied to the magnitude, so negatives round away from zero: -1.21 with 1
        // decimal gives -1.3.
        boolean negative = false;
        if (price < 0) 
        {
            negative = true;
            price = -price;
        }

        BigDecimal bdPrice = BigDecimal.valueOf(price);

        if (decimalsCount > 0) 
        {
            bdPrice = bdPrice.movePointRight(decimalsCount);
        }

        // round to an integer once shifted, or to the tens, hundreds... for a negative decimalsCount
        bdPrice = bdPrice.setScale(Math.min(decimalsCount, 0), RoundingMode.CEILING);

        if (decimalsCount > 0) 
        {
            bdPrice = bdPrice.movePointLeft(decimalsCount);
        }

        return bdPrice.doubleValue() * (negative ? -1 : 1);
    }

    /**
     * ex : arrondi au multiple de centimes le plus proche (centimes strictement entre 0 et 1) =>
     * avec 0.01 : 3,1415 => 3,14
     * avec 0.01 : 3,8888 => 3,89
     * 
     * @param price
     * @param cents
     * @return
     */
    public static double roundAtCentsNearest(double price, double cents)
    {
        // cents must be strictly between 0 and 1, otherwise price is returned as is. Example:
        // 3.8888 with 0.05 gives 77.776, rounded to 78, then 3.9.
        if((cents > 0)
        && (cents < 1))
        {
            double priceArround = roundPriceWithNDecimal(price/cents, 0);
            price = NumberUtil.multiply(priceArround, cents);
        }
        return price;
    }
    
    /**
     * ex : arrondi vers le haut par centime à l'unité =>
     * 121,15 => 122
     * 9,9999 => 10
     * 3,1415 => 3,15
     * 3,8888 => 3,89
     * 
     * @param price
     * @param cents
     * @return
     */
    public static double roundAtCentsSuperior(double price, double cents)
    {
        // Unlike roundAtCentsNearest, cents may equal 1, which gives the next integer: 121.15
        // gives 122.
        if((cents > 0)
        && (cents <= 1))
        {
            double priceAround = roundPriceWithNDecimalCeiling(NumberUtil.divide(price, cents), 0);
            price = NumberUtil.multiply(priceAround, cents);
        }
        return price;
    }

    public static void main(String[] argv)
    {
         System.out.println(Round.roundAtCentsSuperior(121.15, 1));
         System.out.println(Round.roundAtCentsSuperior(9.99, 0.5));
         System.out.println(Round.roundAtCentsSuperior(6.55957, 0.01));
         System.out.println(Round.roundAtCentsSuperior(3.1415, 0.5));
    }

}
