/*
 * Signal named "PlaceListener" that pairs a map view with a place listener. Both are stored
 * unchecked in public, mutable fields for handlers to read.
 */
package com.renlevex.visiomoveessential.internal.signals;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;
import com.renlevex.visiomoveessential.VMEMapView;
import com.renlevex.visiomoveessential.listeners.VMEPlaceListener;

@Signal(name = "PlaceListener")
public class PlaceListener extends AbstractSignal {
    public VMEMapView mapView;
    public VMEPlaceListener listener;

    public PlaceListener(VMEMapView mapView, VMEPlaceListener listener)
    {
        super();
        this.mapView = mapView;
        this.listener = listener;
    }
}
