/*
 * Pairs a VMEMapView with a VMELifeCycleListener in a "LifeCycleListener" signal, in the same
 * shape as CameraListenerSignal. The constructor sets both public fields.
 */
package com.renlevex.visiomoveessential.internal.signals;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;
import com.renlevex.visiomoveessential.VMEMapView;
import com.renlevex.visiomoveessential.listeners.VMELifeCycleListener;

@Signal(name = "LifeCycleListener")
public class LifeCycleListenerSignal extends AbstractSignal {

    public LifeCycleListenerSignal(VMEMapView mapView, VMELifeCycleListener listener) {
        this.mapView = mapView;
        this.listener = listener;
    }

    public VMEMapView mapView;

    public VMELifeCycleListener listener;
}
