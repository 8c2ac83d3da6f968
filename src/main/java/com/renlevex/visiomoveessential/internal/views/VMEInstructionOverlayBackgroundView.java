package com.renlevex.visiomoveessential.internal.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.renlevex.visiomoveessential.internal.utils.DensityUtils;
import com.renlevex.visiomoveessential.internal.utils.LayoutDirectionUtils;

/**
 * This class constitutes the background of the InstructionOverlay view.
 * It has a pointed edge on one side, with rounded corners on the other.
 */
public class VMEInstructionOverlayBackgroundView extends View {

    private int fillColor;
    private int strokeColor;
    private Path path;
    private Paint fillPaint;
    protected int measuredWidth;
    protected int measuredHeight;

    /**
     * These sizes are in dp and are converted to px against the current density when used.
     */
    private static int minWidth = 100;
    private static int minHeight = 30;
    private static int arrowWidth = 15;
    private static int cornerRadius = 3;

    /**
     * The outline follows the same path as the fill, so shadows take the arrow shape;
     * setConvexPath needs that path to be convex.
     */
    private class PathOutlineProvider extends ViewOutlineProvider {
        @Override
        public void getOutline(View view, Outline outline) {
            outline.setConvexPath(getPath());
        }
    }

    public VMEInstructionOverlayBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Initialize the type of the view
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // These colors are only defaults; setFillColor replaces the fill color.
        fillColor = Color.parseColor("#0dc7e7");
        strokeColor = Color.parseColor("#aaaeb3");
        path = null;
        initPaint();
    }

    /**
     * Resolves the size of the view on one axis from the suggested size and the
     * measure spec given by the parent.
     * @param suggestedSize Min size of desired view when not big enough size is given on this axis
     * @param measureSpec    Given value as measuredSize of given axis of desired view size
     * @return the resolved size
     */
    private int resolveMeasuredSize(final int suggestedSize, final int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int parentSize = MeasureSpec.getSize(measureSpec);
        int selfSize;

        switch (mode) {
        case MeasureSpec.EXACTLY:
            //fixed size or match_parent style
            selfSize = parentSize;
            break;
        case MeasureSpec.AT_MOST:
            //wrap_content style
            selfSize = Math.min(suggestedSize, parentSize);
            break;
        case MeasureSpec.UNSPECIFIED:
        default:
            //no constraint from the parent, use the suggested size
            selfSize = suggestedSize;
            break;
        }

        // A size below the desired one is still returned as is; it is only logged.
        if (selfSize < suggestedSize) {
            Log.i("TAG", "The view is too small, the content might get cut");
        }
        return selfSize;
    }

    /**
     * Create the paint that will be used to draw the view
     */
    private void initPaint() {
        fillPaint = new Paint();
        fillPaint.setColor(fillColor);
        fillPaint.setAntiAlias(true);
        // The stroke width only takes effect in drawStroke, which switches this shared paint to
        // STROKE style.
        fillPaint.setStrokeWidth(1);
    }

    /**
     * Draw the background fill on the canvas
     *
     * @param canvas The canvas on which the background will be drawn
     */
    private void drawFill(Canvas canvas) {
        // drawFill and drawStroke share one Paint, so each sets its own color and style before
        // drawing.
        Path path = getPath();
        fillPaint.setColor(fillColor);
        fillPaint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, fillPaint);
    }

    /**
     * Draw the background stroke on the canvas
     *
     * @param canvas The canvas on which the background will be drawn
     */
    private void drawStroke(Canvas canvas) {
        fillPaint.setColor(strokeColor);
        fillPaint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(getPath(), fillPaint);
    }

    private boolean supportsOutline() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Returns the Path object associated with this view's outline
     */
    private Path getPath() {
        // The path is cached and depends on measuredWidth and measuredHeight; onSizeChanged clears
        // it so the next call rebuilds it at the new size.
        if (path == null) {
            int arrowWidthInPx = DensityUtils.dpToPx(arrowWidth, getContext());
            // Doubled because arcTo takes the bounding box of the corner: a 3 dp radius at density
            // 2 is 6 px, which gives a 12 px box.
            int cornerRadiusInPx = DensityUtils.dpToPx(cornerRadius, getContext()) * 2;
            Point a;
            Point b;
            Point c;
            Point d;
            Point e;
            // Left to right: the arrow tip sits at mid-height on the left, with the rounded
            // corners on the right, traced clockwise from the tip.
            if (!LayoutDirectionUtils.isRtl()) {
                a = new Point(0, measuredHeight / 2);
                b = new Point(arrowWidthInPx, 0);
                c = new Point(measuredWidth, 0);
                d = new Point(measuredWidth, measuredHeight);
                e = new Point(arrowWidthInPx, measuredHeight);

                path = new Path();
                path.moveTo(a.x, a.y);
                path.lineTo(b.x, b.y);
                // Sweeps 90 degrees from the top edge (270) to the right edge, rounding the
                // top-right corner.
                path.arcTo(new RectF(c.x - cornerRadiusInPx, c.y, c.x, c.y + cornerRadiusInPx), 270, 90);
                path.arcTo(new RectF(d.x - cornerRadiusInPx, d.y - cornerRadiusInPx, d.x, d.y), 0, 90);
                path.lineTo(e.x, e.y);
                path.close();
            } else {
                // Right to left mirrors the shape: the tip is on the right, with rounded corners
                // at the bottom-left and top-left.
                a = new Point(measuredWidth, measuredHeight / 2);
                b = new Point(measuredWidth - arrowWidthInPx, measuredHeight);
                c = new Point(0, measuredHeight);
                d = new Point(0, 0);
                e = new Point(measuredWidth - arrowWidthInPx, 0);

                path = new Path();
                path.moveTo(a.x, a.y);
                path.lineTo(b.x, b.y);
                path.arcTo(new RectF(c.x, c.y - cornerRadiusInPx, c.x + cornerRadiusInPx, c.y), 90, 90);
                path.arcTo(new RectF(d.x, d.y, d.x + cornerRadiusInPx, d.y + cornerRadiusInPx), 180, 90);
                path.lineTo(e.x, e.y);
                path.close();
            }
        }
        return path;
    }

    /**
     * Sets the fill color of the background
     *
     * @param color The fill color
     */
    public void setFillColor(int color) {
        // The view is not invalidated here, so the new color appears on the next redraw.
        fillColor = color;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawFill(canvas);

        // Only draw the stroke if we don't support outlines
        if (!supportsOutline()) {
            drawStroke(canvas);
        }
    }

    /**
     * Measure the view and its content to determine the measured width and the
     * measured height. This method is invoked by measure(int, int) and
     * should be overridden by subclasses to provide accurate and efficient
     * measurement of their contents.
     * When overriding this method, you must call setMeasuredDimension(int, int) to store the measured width and height of this view.
     *
     * @param widthMeasureSpec  horizontal space requirements as imposed by the parent.
     *               The requirements are encoded with View.MeasureSpec.
     * @param heightMeasureSpec vertical space requirements as imposed by the parent.
     *               The requirements are encoded with View.MeasureSpec.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Log.i("Chart onMeasure w", MeasureSpec.toString(widthMeasureSpec));
        Log.i("Chart onMeasure h", MeasureSpec.toString(heightMeasureSpec));

        int minWidthInPx = DensityUtils.dpToPx(minWidth, getContext());
        int minHeightInPx = DensityUtils.dpToPx(minHeight, getContext());

        int desiredContentWidth = minWidthInPx + getPaddingLeft() + getPaddingRight();
        int desiredContentHeight = minHeightInPx + getPaddingTop() + getPaddingBottom();
        // The results are stored because getPath builds the shape from these fields.
        measuredWidth = resolveMeasuredSize(desiredContentWidth, widthMeasureSpec);
        measuredHeight = resolveMeasuredSize(desiredContentHeight, heightMeasureSpec);

        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    /**
     * This is called during layout when the size of this view has changed. If
     * you were just added to the view hierarchy, you're called with the old
     * values of 0.
     *
     * @param w    Current width of this view.
     * @param h    Current height of this view.
     * @param oldw Old width of this view.
     * @param oldh Old height of this view.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The provider is set here, not in the constructor, so it reads the path once the size
            // is known.
            setOutlineProvider(new PathOutlineProvider());
        }
        measuredWidth = w;
        measuredHeight = h;
        // Clearing the path forces getPath to rebuild it at the new size.
        path = null;
    }
}
