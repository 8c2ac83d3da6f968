/*
 * Routes a selected place through a mediator request and reply. A DidSelectPlaceSignal for a place
 * the map view knows is resolved to a position, taken from the signal or else from the map view,
 * and sent out as a DidSelectPlaceMediatorRequestSignal. The matching reply is then turned into
 * either a PlaceConsumedMapRequest or a PlaceInfo carrying the id and position. mapView comes from
 * the MapView signal and must be set before any selection arrives, because handlePlaceSelect
 * dereferences it without a check.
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
import com.renlevex.visiomoveessential.internal.signals.DidSelectPlaceSignal;
import com.renlevex.visiomoveessential.internal.signals.MapView;
import com.renlevex.visiomoveessential.internal.signals.PlaceConsumedMapRequest;
import com.renlevex.visiomoveessential.internal.signals.PlaceInfo;
import com.renlevex.visiomoveessential.models.VMEPosition;

import org.json.JSONException;
import org.json.JSONObject;

@Component
public class PlaceSelectionRouter extends VgAfComponent {

    final static private String TAG = "VisioMoveEssential";

    /**
     * Assigned only by MapViewSignalHandler; it is never cleared here, not even in dispose.
     */
    private VMEMapView mapView;

    public PlaceSelectionRouter(VgAfStateMachine stateMachine, JSONObject description) throws JSONException {
        super(stateMachine, description);
    }

    public void dispose() {
        super.dispose();
    }

    // A place already consumed by a mediator is reported as consumed, otherwise its info is broadcast
    @SignalHandler(signal = DidSelectPlaceMediatorReplySignal.class)
    public class RouteModeSignalHandler extends VgAfSignalHandler {

        public void handleRouteMode(DidSelectPlaceMediatorReplySignal sig) {
            if (sig.found) {
                mStateMachine.sendBroadcast(new PlaceConsumedMapRequest());
            } else {
                // The id and position come from the reply signal, not from any state kept by this
                // component.
                mStateMachine.sendBroadcast(new PlaceInfo(sig.placeId, sig.position));
            }
        }

        @Override
        public void handleSignal(Object signal) {
            handleRouteMode((DidSelectPlaceMediatorReplySignal) signal);
        }
    }

    @SignalHandler(signal = DidSelectPlaceSignal.class)
    public class PlaceSelectHandler extends VgAfSignalHandler {

        public void handlePlaceSelect(DidSelectPlaceSignal signal) {
            String pId = signal.placeId;
            // Ids the map view does not know are ignored, and no request goes out for them.
            if (mapView.getPlace(pId) != null) {
                VMEPosition position;
                // A position carried by the signal wins; the map view's stored position is only
                // the fallback when the signal has none.
                if (signal.position != null) {
                    position = signal.position;
                } else {
                    position = mapView.getPlacePosition(pId);
                }
                // If neither source gives a position, the selection is dropped silently.
                if (position != null) {
                    mStateMachine.sendBroadcast(new DidSelectPlaceMediatorRequestSignal(pId, position));
                }
            }
        }

        @Override
        public void handleSignal(Object signal) {
            handlePlaceSelect((DidSelectPlaceSignal) signal);
        }
    }

    @SignalHandler(signal = MapView.class)
    public class MapViewSignalHandler extends VgAfSignalHandler {

        public void handleMapView(MapView signal) {
            mapView = signal.mapView;
        }

        @Override
        public void handleSignal(Object signal) {
            handleMapView((MapView) signal);
        }
    }
}
