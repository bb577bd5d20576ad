/*
 * Rounds doubles to a set number of decimals through Commons Math Precision.round.
 */
package com.lannofen.common.tool;

import java.math.BigDecimal;

import org.apache.commons.math3.util.Precision;

public class NumberUtilV2 {

    public static double round(double v, int decimal, int mode) {
        return Precision.round(v, decimal, mode);
    }

    /**
     * ROUND_UP rounds away from zero, so roundUp(-1.231, 2) gives -1.24.
     */
    public static double roundUp(double v, int decimal) {
        return Precision.round(v, decimal, BigDecimal.ROUND_UP);
    }

}
