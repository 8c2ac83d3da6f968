package com.renlevex.visiomoveessential.internal.utils;

import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;

/**
 * A rectangle with rounded corners, filled with the colour of the view's current state.
 */
public class RoundedDrawable extends GradientDrawable {
    public void setColorStateList(ColorStateList colors) {
        // GradientDrawable picks the colour from the list for the drawable's current state, for
        // example pressed.
        setColor(colors);
    }
}
