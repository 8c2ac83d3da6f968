/*
 * Passes camera movement on to a listener supplied by the app. A CameraListenerSignal stores the
 * map view and the listener. Each later CameraContextUpdateSignal then calls mapCameraDidMove with
 * that stored view.
 */
package com.renlevex.visiomoveessential.internal.components;

import com.renlevex.abaf.api.Component;
import com.renlevex.abaf.api.SignalHandler;
import com.renlevex.abaf.runtime.VgAfComponent;
import com.renlevex.abaf.runtime.VgAfSignalHandler;
import com.renlevex.abaf.runtime.VgAfStateMachine;
import com.renlevex.visiomoveessential.VMEMapView;
import com.renlevex.visiomoveessential.internal.signals.CameraContextUpdateSignal;
import com.renlevex.visiomoveessential.internal.signals.CameraListenerSignal;
import com.renlevex.visiomoveessential.listeners.VMECameraListener;

import org.json.JSONException;
import org.json.JSONObject;

@Component
public class CameraListenerBridge extends VgAfComponent {

    private VMEMapView mapView;
    private VMECameraListener cameraListener;

    public CameraListenerBridge(VgAfStateMachine fsm, JSONObject data) throws JSONException {
        super(fsm, data);
    }

    @SignalHandler(signal = CameraListenerSignal.class)
    public class CameraListenerSignalHandler extends VgAfSignalHandler {

        @Override
        public void handleSignal(final Object signal) {
            CameraListenerSignal tSignal = (CameraListenerSignal) signal;
            // A later signal replaces both values, so sending a null listener stops the
            // notifications.
            mapView = tSignal.mapView;
            cameraListener = tSignal.listener;
        }
    }

    @SignalHandler(signal = CameraContextUpdateSignal.class)
    public class CameraMovedSignalHandler extends VgAfSignalHandler {

        @Override
        public void handleSignal(final Object signal) {
            // Camera updates that arrive before a view and a listener are both registered are
            // dropped without being queued.
            if ((mapView != null) && (cameraListener != null)) {
                cameraListener.mapCameraDidMove(mapView);
            }
        }
    }
}
