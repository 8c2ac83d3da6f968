/*
 * Draws a triangle pointing down. Its top edge spans the full width at y = 0, and its tip sits at
 * the horizontal center, three quarters of the way down. It is filled with the theme's primary
 * color and outlined with the dark primary color at a 1 dp stroke. The points and the path are
 * created once and updated on each draw. Until setTheme is called, both paints keep their default
 * color.
 */
package com.renlevex.visiomoveessential.internal.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.renlevex.visiomoveessential.internal.components.ThemeManager;

public class VMETriangleView extends View {

    private ThemeManager theme;

    private Paint strokePaint;
    private Paint fillPaint;
    private Path path;
    private Point startPoint;
    private Point endPoint;
    private Point tipPoint;

    public VMETriangleView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setFocusable(false);

        initPath();
        initStrokePaint();
        initFillPaint();
        initPoints();
    }

    private void initPath() {
        path = new Path();
    }

    private void initStrokePaint() {
        // Converts 1 dp to pixels, for example 2 px on a density-2 screen.
        final float strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources()
                .getDisplayMetrics());
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setStyle(Paint.Style.STROKE);
    }

    private void initFillPaint() {
        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
    }

    private void initPoints() {
        startPoint = new Point(0, 0);
        endPoint = new Point(0, 0);
        tipPoint = new Point(0, 0);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        // Only x changes here. endPoint.y stays 0, so the top edge lies along the top of the view.
        endPoint.x = canvas.getWidth();

        tipPoint.x = canvas.getWidth() / 2;
        // A height of 40 puts the tip at 40 - 10 = 30. A height of 41 also gives 41 - 10 = 31
        // through integer division.
        tipPoint.y = canvas.getHeight() - canvas.getHeight() / 4;

        // Clears the previous frame's segments, which would otherwise pile up on the reused path.
        path.reset();
        path.moveTo(startPoint.x, startPoint.y);
        path.lineTo(endPoint.x, endPoint.y);
        path.lineTo(tipPoint.x, tipPoint.y);
        path.lineTo(startPoint.x, startPoint.y);
        path.close();

        // Fill first, then stroke, so the outline is drawn on top of the fill.
        canvas.drawPath(path, fillPaint);
        canvas.drawPath(path, strokePaint);
    }

    /**
     * The theme to set on the view.
     *
     * @param t The new theme
     */
    public void setTheme(final ThemeManager t) {
        theme = t;
        fillPaint.setColor(theme.getPrimaryColor());
        strokePaint.setColor(theme.getPrimaryDarkColor());
    }
}
