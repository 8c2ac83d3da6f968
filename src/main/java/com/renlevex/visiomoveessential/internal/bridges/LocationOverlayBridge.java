package com.renlevex.visiomoveessential.internal.bridges;

/**
 * The visibility of the compass heading marker drawn by the "locationOverlay" component.
 */
public interface LocationOverlayBridge {

    /**
     * Setter and getter for the same visibility flag.
     */
    public void setHeadingMarkerVisible(boolean visible);

    public boolean isHeadingMarkerVisible();
}
