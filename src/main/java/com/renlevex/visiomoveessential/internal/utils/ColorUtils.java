package com.renlevex.visiomoveessential.internal.utils;

import android.graphics.Color;

import com.renlevex.libVisioMove.VgColor;

/**
 * Converts Android colours for the map engine and derives darker shades from them.
 */
public class ColorUtils {

    /**
     * The engine takes each component from 0 to 1; -1 (opaque white) leaves a tinted icon as drawn.
     */
    public static VgColor toVgColor(int color) {
        // 0xFF336699 gives (0.2, 0.4, 0.6, 1).
        return new VgColor(Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f, Color.alpha(color) / 255f);
    }

    /**
     * The colour of a place's lower part, a darker shade of its top colour.
     */
    public static int toBottomColor(int color) {
        return darken(color, 0.7f);
    }

    /**
     * The outline colour drawn around a shape filled with the given colour.
     */
    public static int deriveStrokeColor(int color) {
        return darken(color, 0.8f);
    }

    private static int darken(int color, float factor) {
        // Alpha is kept and each channel is truncated: 255 * 0.7 gives 178. A factor below 1 keeps
        // every channel within 0 to 255.
        return Color.argb(Color.alpha(color), (int) (Color.red(color) * factor), (int) (Color.green(color) * factor), (int) (Color.blue(color) * factor));
    }
}
