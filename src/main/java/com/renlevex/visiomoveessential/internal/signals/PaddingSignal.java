/*
 * The four insets are fixed at construction, and each getter returns one of them unchanged under
 * one of several names.
 */
package com.renlevex.visiomoveessential.internal.signals;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;

/**
 * Carries the safe area insets of the map view, in pixels; the getter pairs read the same values.
 */
@Signal(name = "SafeArea")
public class PaddingSignal extends AbstractSignal {
    private int top;
    private int bottom;
    private int left;
    private int right;

    /**
     * The argument order is top, bottom, left, right, so swapping arguments silently moves the
     * insets.
     */
    public PaddingSignal(int top, int bottom, int left, int right)
    {
        super();
        this.top = top;
        this.bottom = bottom;
        this.left = left;
        this.right = right;
    }

    public int getTop() { return top; }
    public int getBottom() { return bottom; }
    public int getLeft() { return left; }
    public int getRight() { return right; }

    public int getBottomPadding() { return bottom; }
    public int getLeftPadding() { return left; }
    public int getRightPadding() { return right; }

    public int getLeftInset() { return left; }
    public int getRightInset() { return right; }
}
