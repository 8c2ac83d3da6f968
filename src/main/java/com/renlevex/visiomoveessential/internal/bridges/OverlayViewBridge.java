/*
 * Each overlay view is registered under a string id, which removeOverlayView and setOverlayAnchor
 * later use. It is anchored either to a place id or to a position, optionally with an anchor mode,
 * and every call returns a boolean.
 */
package com.renlevex.visiomoveessential.internal.bridges;

import android.view.View;

import com.renlevex.visiomoveessential.enums.VMEAnchorMode;
import com.renlevex.visiomoveessential.models.VMEPosition;

/**
 * Views kept in step with a place or a position, for the "overlayViewManager" component.
 */
public interface OverlayViewBridge {

    public boolean addOverlayView(String id, View view, String placeId);

    public boolean addOverlayView(String id, View view, String placeId, VMEAnchorMode mode);

    public boolean addOverlayView(String id, View view, VMEPosition position);

    public boolean addOverlayView(String id, View view, VMEPosition position, VMEAnchorMode mode);

    public boolean removeOverlayView(String id);

    public boolean setOverlayAnchor(String id, VMEPosition anchor);

    public boolean setOverlayAnchor(String id, String placeId);
}
