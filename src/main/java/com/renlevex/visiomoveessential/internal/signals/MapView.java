/*
 * Signal named "MapView" that wraps one VMEMapView reference, stored unchecked in a public,
 * mutable field.
 */
package com.renlevex.visiomoveessential.internal.signals;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;
import com.renlevex.visiomoveessential.VMEMapView;

@Signal(name = "MapView")
public class MapView extends AbstractSignal {
    public VMEMapView mapView;

    public MapView(VMEMapView mapView)
    {
        super();
        this.mapView = mapView;
    }
}
