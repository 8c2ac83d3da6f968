/*
 * Signal named "BuildingListener" that pairs a map view with a building listener. Both are stored
 * as given and kept in public, mutable fields, so whichever code handles the signal reads them
 * directly.
 */
package com.renlevex.visiomoveessential.internal.signals;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;
import com.renlevex.visiomoveessential.VMEMapView;
import com.renlevex.visiomoveessential.listeners.VMEBuildingListener;

@Signal(name = "BuildingListener")
public class BuildingListener extends AbstractSignal {
    public VMEMapView mapView;
    public VMEBuildingListener listener;

    public BuildingListener(VMEMapView mapView, VMEBuildingListener listener)
    {
        super();
        this.mapView = mapView;
        this.listener = listener;
    }
}
