/*
 * Signal named "LocationTrackingModeListener" that pairs a map view with a tracking-mode listener
 * for handlers to read from its public fields.
 */
package com.renlevex.visiomoveessential.internal.signals;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;
import com.renlevex.visiomoveessential.VMEMapView;
import com.renlevex.visiomoveessential.listeners.VMELocationTrackingModeListener;

@Signal(name = "LocationTrackingModeListener")
public class LocationTrackingModeListener extends AbstractSignal {
    public VMEMapView mapView;
    public VMELocationTrackingModeListener listener;

    /**
     * Both arguments are stored without checks, so either one may arrive at a handler as null.
     */
    public LocationTrackingModeListener(VMEMapView mapView, VMELocationTrackingModeListener listener)
    {
        super();
        this.mapView = mapView;
        this.listener = listener;
    }
}
