/*
 * Pairs a VMEMapView with a VMECameraListener in a "CameraListener" signal. Both fields are public
 * and set by the constructor, so receivers read them directly without getters.
 */
package com.renlevex.visiomoveessential.internal.signals;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;
import com.renlevex.visiomoveessential.VMEMapView;
import com.renlevex.visiomoveessential.listeners.VMECameraListener;

@Signal(name = "CameraListener")
public class CameraListenerSignal extends AbstractSignal {

    public CameraListenerSignal(VMEMapView mapView, VMECameraListener listener) {
        this.mapView = mapView;
        this.listener = listener;
    }

    public VMEMapView mapView;

    public VMECameraListener listener;
}
