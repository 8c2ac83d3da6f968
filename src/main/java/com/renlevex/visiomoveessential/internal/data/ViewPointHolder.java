/*
 * Holds a single ViewPointSnapshot, given at construction and read back through getViewPoint.
 */
package com.renlevex.visiomoveessential.internal.data;

public class ViewPointHolder {
    private ViewPointSnapshot viewPoint;

    public ViewPointHolder(ViewPointSnapshot viewPoint) {
        this.viewPoint = viewPoint;
    }

    public ViewPointSnapshot getViewPoint() {
        return viewPoint;
    }
}
