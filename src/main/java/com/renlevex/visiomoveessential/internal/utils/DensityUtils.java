/*
 * Multiplies dp by the display density and rounds to the nearest pixel: 3 dp at density 2.625
 * gives 7.875, which rounds to 8 px.
 */
package com.renlevex.visiomoveessential.internal.utils;

import android.content.Context;

/**
 * Converts density-independent pixels to pixels.
 */
public class DensityUtils {
    public static int dpToPx(int dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
