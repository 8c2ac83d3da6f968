/*
 * Connects the routing API to the state machine. Modality and attribute queries and exclusions go
 * straight to the component registered as "routeComputer". A route computation is instead
 * broadcast as a request tagged with this component's id. Results come back as
 * ComputeRouteFinishSignal, and only those carrying the same id are handled: the caller's success
 * or failure callback is called with the map view last received through a MapView signal. A
 * successful route is broadcast for display only when the success callback returns true.
 */
package com.renlevex.visiomoveessential.internal.components;

import com.renlevex.abaf.api.Component;
import com.renlevex.abaf.api.SignalHandler;
import com.renlevex.abaf.runtime.VgAfComponent;
import com.renlevex.abaf.runtime.VgAfSignalHandler;
import com.renlevex.abaf.runtime.VgAfStateMachine;
import com.renlevex.visiomoveessential.VMEMapView;
import com.renlevex.visiomoveessential.callbacks.VMEComputeRouteCallback;
import com.renlevex.visiomoveessential.internal.bridges.RouteBridge;
import com.renlevex.visiomoveessential.internal.signals.ComputeRouteFinishSignal;
import com.renlevex.visiomoveessential.internal.signals.ComputeRouteRequestSignal;
import com.renlevex.visiomoveessential.internal.signals.MapView;
import com.renlevex.visiomoveessential.internal.signals.RouteRequest;
import com.renlevex.visiomoveessential.models.VMERouteRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * RouteComputeComponent responds to route request signals spawned by the API
 */
@Component
public class RouteComputeComponent extends VgAfComponent implements RouteBridge {
    /**
     * Null until a MapView signal arrives, so callbacks fired before then receive null.
     */
    private VMEMapView mapView;

    public RouteComputeComponent(VgAfStateMachine stateMachine, JSONObject json) throws JSONException {
        super(stateMachine, json);
    }

    /**
     * Retrieves the list of modalities from the route computer
     */
    @Override
    public List<String> getModalityNames() {
        // Looked up on every call; if no routeComputer is registered, a new empty list is
        // returned.
        RoutingComponent routeComputer = (RoutingComponent) mStateMachine.getComponent("routeComputer");
        if (routeComputer != null) {
            return routeComputer.getModalityNames();
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Requests a route computation
     */
    @Override
    public void computeRoute(VMERouteRequest request, VMEComputeRouteCallback routeCallback) {
        // mID lets the result handler pick out the replies to this component; the callback travels
        // inside the signal instead of being stored here.
        mStateMachine.sendBroadcast(new ComputeRouteRequestSignal(mID, request, routeCallback));
    }

    @Override
    public void setExcludedModalities(List<String> modalities) {
        // Without a registered routeComputer, the exclusions are dropped.
        RoutingComponent routeComputer = (RoutingComponent) mStateMachine.getComponent("routeComputer");
        if (routeComputer != null) {
            routeComputer.setExcludedModalities(modalities);
        }
    }

    @Override
    public List<String> getAttributeNames() {
        // Same lookup as getModalityNames, with an empty list when the routeComputer is missing.
        RoutingComponent routeComputer = (RoutingComponent) mStateMachine.getComponent("routeComputer");
        if (routeComputer != null) {
            return routeComputer.getAttributeNames();
        } else {
            return new ArrayList<>();
        }
    }

    @Override
    public void setExcludedAttributes(List<String> attributes) {
        // Without a registered routeComputer, the exclusions are dropped.
        RoutingComponent routeComputer = (RoutingComponent) mStateMachine.getComponent("routeComputer");
        if (routeComputer != null) {
            routeComputer.setExcludedAttributes(attributes);
        }
    }

    /**
     * Handles computation results
     */
    @SignalHandler(signal = ComputeRouteFinishSignal.class)
    public class RouteResultSignalHandler extends VgAfSignalHandler {
        public void onRouteComputed(ComputeRouteFinishSignal signal) {
            // Results meant for other requesters are ignored.
            if (signal.requestId == mID) {
                // A missing or invalid route reference takes the failure path, which passes on the
                // signal's error message.
                if (signal.routeRef != null && signal.routeRef.isValid()) {
                    if (signal.callback != null) {
                        // The callback's return value decides display; for example, if it returns
                        // false, the route was computed but no RouteRequest is broadcast.
                        if (signal.callback.computeRouteDidFinish(mapView, signal.request, signal.result)) {
                            mStateMachine.sendBroadcast(new RouteRequest(
                                    signal.request, signal.result, signal.routeRef, signal.navigationRef));
                        }
                    }
                } else {
                    // With a null callback, a failure is dropped with no notice.
                    if (signal.callback != null) {
                        signal.callback.computeRouteDidFail(mapView, signal.request, signal.errorMessage);
                    }
                }
            }
        }

        @Override
        public void handleSignal(Object o) {
            onRouteComputed((ComputeRouteFinishSignal) o);
        }
    }

    /**
     * Handler to update the map view
     */
    @SignalHandler(signal = MapView.class)
    public class MapViewSignalHandler extends VgAfSignalHandler {
        public void onMapViewChanged(MapView mapView) {
            // The qualifier is needed because the parameter named mapView hides the field.
            RouteComputeComponent.this.mapView = mapView.mapView;
        }

        @Override
        public void handleSignal(Object o) {
            onMapViewChanged((MapView) o);
        }
    }
}
