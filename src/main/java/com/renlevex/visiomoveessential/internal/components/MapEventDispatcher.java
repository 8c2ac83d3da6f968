package com.renlevex.visiomoveessential.internal.components;

import android.os.Handler;

import com.renlevex.abaf.api.Component;
import com.renlevex.abaf.api.SignalHandler;
import com.renlevex.abaf.runtime.VgAfComponent;
import com.renlevex.abaf.runtime.VgAfSignalHandler;
import com.renlevex.abaf.runtime.VgAfStateMachine;
import com.renlevex.abaf.runtime.VgAfStateSignal;
import com.renlevex.visiomoveessential.VMEMapView;
import com.renlevex.visiomoveessential.internal.data.RequestType;
import com.renlevex.visiomoveessential.internal.signals.LifeCycleListenerSignal;
import com.renlevex.visiomoveessential.internal.signals.MapReadyForPlaceUpdate;
import com.renlevex.visiomoveessential.internal.signals.MapReadyForPlaceUpdateReply;
import com.renlevex.visiomoveessential.internal.signals.PlaceInfo;
import com.renlevex.visiomoveessential.internal.signals.RouteRequest;
import com.renlevex.visiomoveessential.listeners.VMELifeCycleListener;
import com.renlevex.visiomoveessential.models.VMERouteResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Forwards map-lifecycle and route-lifecycle signals from the state
 * machine to the user's {@link com.renlevex.visiomoveessential.listeners.VMELifeCycleListener}.
 *
 * <p>State changes of the runtime are converted into the matching
 * public listener callbacks.
 */
@Component
public class MapEventDispatcher extends VgAfComponent {

    // ------------------------------------------------------------------
    // State
    // ------------------------------------------------------------------

    /** Bound map view, forwarded to every listener callback. */
    private VMEMapView mapView;
    /** User lifecycle listener. */
    private VMELifeCycleListener listener;
    /** Last place name carried by a {@link PlaceInfo} signal. */
    private String placeId;
    /** Last route result carried by a {@link RouteRequest} signal. */
    private VMERouteResult routeResult;

    public MapEventDispatcher(VgAfStateMachine stateMachine, JSONObject jsonObject) throws JSONException {
        super(stateMachine, jsonObject);
    }

    // ------------------------------------------------------------------
    // State transition forwarding
    // ------------------------------------------------------------------

    /** Posts the state-change forwarding to the main thread. */
    private void postStateChange(final RequestType event) {
        // Listener callbacks always run on the main looper, whatever thread sent the state signal.
        new Handler(mStateMachine.getContext().getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                dispatchStateChange(event);
            }
        });
    }

    /** Invokes the matching listener callback for a state event. */
    private void dispatchStateChange(RequestType event) {
        // Only these request types reach the listener. Any other new state is dropped without a
        // callback.
        if (RequestType.SELECT_DATASET == event) {
            listener.mapDidLoad(mapView);
        } else if (RequestType.MAP == event) {
            listener.mapDidGainFocus(mapView);
        } else if (RequestType.ROUTE == event) {
            // The route result is whichever RouteRequest arrived last, and it is null if none has
            // arrived.
            listener.mapDidDisplayRoute(mapView, routeResult);
        } else if (RequestType.PLACE_INFO == event) {
            // The place name is whatever PlaceInfo last delivered before this post ran on the main
            // thread.
            listener.mapDidDisplayPlaceInfo(mapView, placeId);
        } else if (RequestType.LOCATE_PLACE == event) {
            listener.mapDidDisplaySearch(mapView);
        } else if (RequestType.ROUTE_SETUP == event) {
            listener.mapDidDisplayRouteSetup(mapView);
        }
    }

    // ------------------------------------------------------------------
    // Signal handlers
    // ------------------------------------------------------------------

    /** Binds the map view and listener supplied by the host. */
    @SignalHandler(signal = LifeCycleListenerSignal.class)
    public class MapBindingHandler extends VgAfSignalHandler {
        public void setMapAndListener(LifeCycleListenerSignal mapAndListener) {
            mapView = mapAndListener.mapView;
            listener = mapAndListener.listener;
        }

        @Override
        public void handleSignal(Object signal) {
            setMapAndListener((LifeCycleListenerSignal) signal);
        }
    }

    /**
     * Captures the place name broadcast during place-info display so
     * the dispatchStateChange path can forward it.
     */
    @SignalHandler(signal = PlaceInfo.class)
    public class PlaceInfoHandler extends VgAfSignalHandler {
        public void setPlaceInfo(PlaceInfo info) {
            placeId = info.placeId;
        }

        @Override
        public void handleSignal(Object signal) {
            setPlaceInfo((PlaceInfo) signal);
        }
    }

    /** Forwards state transitions to the dispatcher. */
    @SignalHandler(signal = VgAfStateSignal.class)
    public class StateHandler extends VgAfSignalHandler {
        public void onStateSignal(VgAfStateSignal stateSignal) {
            // State changes that arrive before a listener is bound are dropped, not queued.
            if (listener != null)
                postStateChange((RequestType) stateSignal.mNewState);
        }

        @Override
        public void handleSignal(Object signal) {
            onStateSignal((VgAfStateSignal) signal);
        }
    }

    /** Captures the latest route result for forwarding. */
    @SignalHandler(signal = RouteRequest.class)
    public class RouteHandler extends VgAfSignalHandler {
        public void setRouteResult(RouteRequest request) {
            routeResult = request.routeResult;
        }

        @Override
        public void handleSignal(Object signal) {
            setRouteResult((RouteRequest) signal);
        }
    }

    /**
     * Notifies the listener that the map view is ready for place
     * updates, then broadcasts a reply.
     */
    @SignalHandler(signal = MapReadyForPlaceUpdate.class)
    public class MapReadyHandler extends VgAfSignalHandler {
        public void onMapReady(MapReadyForPlaceUpdate place) {
            if (listener != null) {
                // The ready callback is followed by the engine-initialized callback. The reply
                // below is broadcast even when no listener is bound, so the requester is never
                // left waiting.
                listener.mapReadyForPlaceUpdate(mapView);
                listener.mapDidInitializeEngine(mapView);
            }
            mStateMachine.sendBroadcast(new MapReadyForPlaceUpdateReply());
        }

        @Override
        public void handleSignal(Object signal) {
            onMapReady((MapReadyForPlaceUpdate) signal);
        }
    }
}
