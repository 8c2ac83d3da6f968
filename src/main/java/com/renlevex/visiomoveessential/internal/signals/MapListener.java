/*
 * Signal named "MapListener" that pairs a map view with a map listener. Both are stored unchecked
 * in public, mutable fields for handlers to read.
 */
package com.renlevex.visiomoveessential.internal.signals;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;
import com.renlevex.visiomoveessential.VMEMapView;
import com.renlevex.visiomoveessential.listeners.VMEMapListener;

@Signal(name = "MapListener")
public class MapListener extends AbstractSignal {
    public VMEMapView mapView;
    public VMEMapListener listener;

    public MapListener(VMEMapView mapView, VMEMapListener listener)
    {
        super();
        this.mapView = mapView;
        this.listener = listener;
    }
}
