package com.renlevex.visiomoveessential.internal.math;

/**
 * Rounds and compares decimal numbers.
 */
public class DecimalRounder {

    /**
     * Rounds half up to the given number of decimals, e.g. 12.345 with 2 decimals gives 12.35.
     */
    public static double round(double value, int decimals) {
        double factor = Math.pow(10, decimals);
        // Math.round sends halves toward positive infinity: -1.25 with 1 decimal gives -1.2.
        return Math.round(value * factor) / factor;
    }

    /**
     * True when the two values differ by no more than epsilon.
     */
    public static boolean isEqual(double a, double b, double epsilon) {
        // The bound is inclusive, and a NaN on either side gives false.
        return Math.abs(a - b) <= epsilon;
    }
}
