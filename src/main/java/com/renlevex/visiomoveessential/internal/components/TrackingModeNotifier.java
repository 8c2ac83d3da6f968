package com.renlevex.visiomoveessential.internal.components;

import com.renlevex.abaf.runtime.VgAfComponent;
import com.renlevex.abaf.runtime.VgAfSignalHandler;
import com.renlevex.abaf.runtime.VgAfStateMachine;
import com.renlevex.visiomoveessential.VMEMapView;
import com.renlevex.visiomoveessential.internal.signals.LocationTrackingModeListener;
import com.renlevex.visiomoveessential.internal.signals.LocationTrackingModeState;
import com.renlevex.visiomoveessential.listeners.VMELocationTrackingModeListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passes confirmed tracking mode changes to the public listener registered through a
 * LocationTrackingModeListener signal.
 */
@com.renlevex.abaf.api.Component
public class TrackingModeNotifier extends VgAfComponent {

    private VMEMapView mapView;
    private VMELocationTrackingModeListener listener;

    public TrackingModeNotifier(VgAfStateMachine stateMachineRef, JSONObject recipe) throws JSONException {
        super(stateMachineRef, recipe);
    }

    /**
     * Signal handler used to notify the listener whenever the tracking mode is switched
     */
    @com.renlevex.abaf.api.SignalHandler(
            signal = LocationTrackingModeState.class
    )
    public class TrackingModeNotifySignalHandler extends VgAfSignalHandler {

        /**
         * Handles mode updates and notifies the listener
         * @param req Request object containing the mode to be notified
         */
        public void notifyModeChanged(LocationTrackingModeState req) {
            // Notify listener on requested mode
            if (listener != null) {
                // Mode changes broadcast before any listener is registered are dropped and not
                // replayed afterwards.
                listener.mapDidUpdateLocationTrackingMode(mapView, req.mode);
            }
        }

        @Override
        public void handleSignal(Object trackingSignal) {
            notifyModeChanged((LocationTrackingModeState) trackingSignal);
        }
    }

    /**
     * Signal handler used to update current mapview and listener internal variables
     */
    @com.renlevex.abaf.api.SignalHandler(
            signal = LocationTrackingModeListener.class
    )
    public class ListenerChangedSignalHandler extends VgAfSignalHandler {

        /**
         * Handles listener changes
         * @param req Request object containing the mapview and listener to be notified updates notification to
         */
        public void onListenerChanged(LocationTrackingModeListener req) {
            // Update mapview and listener
            mapView = req.mapView;
            // A later signal replaces both the map view and the listener. Passing a null listener
            // stops notifications.
            listener = req.listener;
        }

        @Override
        public void handleSignal(Object req) {
            onListenerChanged((LocationTrackingModeListener) req);
        }
    }
}
