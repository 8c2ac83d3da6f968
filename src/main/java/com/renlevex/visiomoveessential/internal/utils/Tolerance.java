package com.renlevex.visiomoveessential.internal.utils;

/**
 * The tolerance within which two decimal values count as equal.
 */
public class Tolerance {
    /**
     * Two values count as equal when Math.abs(a - b) < epsilon; for example, 0.1 + 0.2 and 0.3
     * count as equal.
     */
    public static final double epsilon = 1e-6;
}
