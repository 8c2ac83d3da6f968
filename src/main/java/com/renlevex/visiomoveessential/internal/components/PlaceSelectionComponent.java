/*
 * Passes a place selection to the app's place listener and broadcasts the outcome. A
 * DidSelectPlaceMediatorRequestSignal calls the listener's mapDidSelectPlace with the stored map
 * view, and a reply signal carrying the same place ID, the position and the listener's result is
 * always broadcast. The map view and the listener come together from a PlaceListener signal, which
 * can replace them at any time.
 */
package com.renlevex.visiomoveessential.internal.components;

import com.renlevex.abaf.api.Component;
import com.renlevex.abaf.api.SignalHandler;
import com.renlevex.abaf.runtime.VgAfComponent;
import com.renlevex.abaf.runtime.VgAfSignalHandler;
import com.renlevex.abaf.runtime.VgAfStateMachine;
import com.renlevex.visiomoveessential.VMEMapView;
import com.renlevex.visiomoveessential.internal.signals.DidSelectPlaceMediatorReplySignal;
import com.renlevex.visiomoveessential.internal.signals.DidSelectPlaceMediatorRequestSignal;
import com.renlevex.visiomoveessential.internal.signals.PlaceListener;
import com.renlevex.visiomoveessential.listeners.VMEPlaceListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @exclude
 *
 * A component handling the place selection events in VisioMoveEssential.
 *
 */
@Component
public class PlaceSelectionComponent extends VgAfComponent {

    /**
     * Both are replaced together by each PlaceListener signal.
     */
    private VMEMapView mapView;
    private VMEPlaceListener listener;

    public PlaceSelectionComponent(VgAfStateMachine stateMachine,
                                   JSONObject description) throws JSONException {
        super(stateMachine, description);
    }

    @SignalHandler(signal = DidSelectPlaceMediatorRequestSignal.class)
    public class PlaceSelectedSignalHandler extends VgAfSignalHandler {
        public void onPlaceSelected(DidSelectPlaceMediatorRequestSignal signal) {
            // With no listener the reply reports false.
            boolean ret_val = false;
            if (listener != null) {
                ret_val = listener.mapDidSelectPlace(mapView, signal.placeId, signal.position);
            }
            // The reply is sent whether or not a listener exists, repeating the request's place ID
            // and position.
            mStateMachine.sendBroadcast(new DidSelectPlaceMediatorReplySignal(signal.placeId, signal.position, ret_val));
        }

        @Override
        public void handleSignal(Object signal) {
            onPlaceSelected((DidSelectPlaceMediatorRequestSignal) signal);
        }
    }

    @SignalHandler(signal = PlaceListener.class)
    public class MapViewHandler extends VgAfSignalHandler {
        public void onListenerChanged(PlaceListener signal) {
            mapView = signal.mapView;
            listener = signal.listener;
        }

        @Override
        public void handleSignal(Object signal) {
            onListenerChanged((PlaceListener) signal);
        }
    }
}
