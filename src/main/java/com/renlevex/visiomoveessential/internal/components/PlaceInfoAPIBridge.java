/*
 * Lets callers ask for a place's info by ID. The map view arrives through a MapView signal, and
 * showPlaceInfo checks the place against that view before broadcasting a PlaceInfo signal with the
 * place's position.
 */
package com.renlevex.visiomoveessential.internal.components;

import com.renlevex.abaf.api.Component;
import com.renlevex.abaf.api.SignalHandler;
import com.renlevex.abaf.runtime.VgAfComponent;
import com.renlevex.abaf.runtime.VgAfSignalHandler;
import com.renlevex.abaf.runtime.VgAfStateMachine;
import com.renlevex.visiomoveessential.VMEMapView;
import com.renlevex.visiomoveessential.internal.bridges.PlaceInfoBridge;
import com.renlevex.visiomoveessential.internal.signals.MapView;
import com.renlevex.visiomoveessential.internal.signals.PlaceInfo;
import com.renlevex.visiomoveessential.models.VMEPosition;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the built-in place info for a place on request. Unlike a tap, this does not go through
 * the place listener.
 */
@Component
public class PlaceInfoAPIBridge extends VgAfComponent implements PlaceInfoBridge {

    /**
     * Null until the MapView signal arrives; requests made before then do nothing.
     */
    private VMEMapView mapView;

    public PlaceInfoAPIBridge(VgAfStateMachine stateMachine, JSONObject params) throws JSONException {
        super(stateMachine, params);
    }

    /**
     * Unknown places, and places without a position, are ignored.
     */
    @Override
    public void showPlaceInfo(String placeId) {
        // The broadcast is the only effect, so a failed check leaves no trace and the caller is
        // told nothing.
        if (mapView != null && mapView.getPlace(placeId) != null) {
            VMEPosition position = mapView.getPlacePosition(placeId);
            if (position != null) {
                mStateMachine.sendBroadcast(new PlaceInfo(placeId, position));
            }
        }
    }

    @SignalHandler(signal = MapView.class)
    public class MapViewSignalHandler extends VgAfSignalHandler {
        @Override
        public void handleSignal(Object signal) {
            // A newer MapView signal replaces the view used by later requests.
            mapView = ((MapView) signal).mapView;
        }
    }
}
