/*
 * Draws a filled pill-shaped bar across the whole view. The corner radius is half the height, so
 * the short ends become semicircles. The color comes from the theme's disabled-button color, which
 * setTheme sets. Until then the paint keeps Paint's default color.
 */
package com.renlevex.visiomoveessential.internal.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.renlevex.visiomoveessential.internal.components.ThemeManager;

public class VMEDragIndicatorView extends View {

    private ThemeManager theme;
    private Paint paint;

    public VMEDragIndicatorView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setFocusable(false);

        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
    }


    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        // A height of 8 px gives a radius of 4, so each end is a full half circle. An odd height
        // loses its remainder to integer division.
        int roundnessValue = getHeight() / 2;

        RectF rectf = new RectF(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(rectf, roundnessValue, roundnessValue, paint);
    }

    /**
     * The theme to set on the view.
     *
     * @param t The new theme
     */
    public void setTheme(final ThemeManager t) {
        theme = t;
        // The paint color is set only here, so it changes on the next redraw after the theme
        // changes.
        paint.setColor(theme.getButtonDisabledColor());
    }
}
