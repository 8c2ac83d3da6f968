/*
 * Shows a row of page-indicator dots in a LinearLayout. setPageCount creates one ImageView per
 * page, giving the selected page the selected-dot drawable, and setSelectedPage later swaps
 * drawables on those same views. Each drawable reads the theme only when it is fetched, so
 * setTheme must come before the dots are built or changed for the theme colours to apply.
 */
package com.renlevex.visiomoveessential.internal.utils;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.renlevex.visiomoveessential.R;
import com.renlevex.visiomoveessential.internal.components.ThemeManager;

public class VMEPagerWidget extends LinearLayout {

    private ImageView[] dots;
    private ThemeManager theme;

    public VMEPagerWidget(Context context) {
        super(context);
    }

    public VMEPagerWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VMEPagerWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VMEPagerWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Fresh drawable per call, mutated before it is recoloured so that recolouring one dot never
     * tints the others; the theme colour is applied only once setTheme has been called.
     */
    private GradientDrawable getDefaultDot() {
        GradientDrawable dot = (GradientDrawable) ContextCompat.getDrawable(getContext(),
                R.drawable.vme_default_dot);

        if (dot != null && theme != null) {
            dot.mutate();
            dot.setColor(theme.getPrimaryDarkColor());
        }

        return dot;
    }

    /**
     * Works like the default dot, but uses the selected-dot resource tinted with the theme's
     * accent colour.
     */
    private GradientDrawable getSelectedDot() {
        GradientDrawable dot = (GradientDrawable) ContextCompat.getDrawable(getContext(),
                R.drawable.vme_selected_dot);

        if (dot != null && theme != null) {
            dot.mutate();
            dot.setColor(theme.getAccentColor());
        }

        return dot;
    }

    public void setPageCount(int pCount, int pSelectedPage) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margins are set in raw pixels (8 on each side), not converted from dp.
        params.setMarginEnd(8);
        params.setMarginStart(8);
        // Dots are created only for two or more pages, so a single page shows no indicator.
        if (pCount > 1) {
            dots = new ImageView[pCount];
            for (int i = 0; i < pCount; i++) {
                dots[i] = new ImageView(getContext());
                dots[i].setImageDrawable(i == pSelectedPage ? getSelectedDot() : getDefaultDot());
                // One params object is shared by every dot.
                dots[i].setLayoutParams(params);
                dots[i].requestLayout();
                dots[i].setAdjustViewBounds(true);
                addView(dots[i]);
            }
        }
    }

    public void setSelectedPage(int pSelected, int pCount) {
        // pCount must not exceed the dot count from setPageCount, and pSelected must lie below it.
        // Every dot is reset first and then the chosen one is marked; for example, pCount 3 and
        // pSelected 1 gives default, selected, default.
        if (pCount > 1) {
            for (int i = 0; i < pCount; i++) {
                dots[i].setImageDrawable(getDefaultDot());
            }
            dots[pSelected].setImageDrawable(getSelectedDot());
        }
    }


    public void setTheme(ThemeManager pTheme) {
        // Only affects drawables fetched after this call; dots already shown keep their current
        // colours.
        theme = pTheme;
    }
}
