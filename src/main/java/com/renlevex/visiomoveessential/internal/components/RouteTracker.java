/*
 * Watches navigation and starts a new route computation when the user drifts off the current
 * route. Handlers collect the map view, routing solver, settings, floor resolver, position helper,
 * navigation and route request. Each location update with valid navigation records the distance
 * from the route and queues checkReroute on the map view's thread. Rerouting needs four things:
 * the ROUTE state, no pending computation, enough drift reported with good accuracy, and a routing
 * node clearly closer than the route. It then rewrites the origin, drops passed waypoints and
 * broadcasts a ComputeRouteRequestSignal tagged with mID.
 */
package com.renlevex.visiomoveessential.internal.components;

import com.renlevex.abaf.api.Component;
import com.renlevex.abaf.api.SignalHandler;
import com.renlevex.abaf.runtime.VgAfComponent;
import com.renlevex.abaf.runtime.VgAfSignalHandler;
import com.renlevex.abaf.runtime.VgAfStateMachine;
import com.renlevex.abaf.runtime.VgAfStateSignal;
import com.renlevex.libVisioMove.VgINavigationInstructionConstRefPtr;
import com.renlevex.libVisioMove.VgINavigationRefPtr;
import com.renlevex.libVisioMove.VgIRouteRefPtr;
import com.renlevex.libVisioMove.VgIRoutingModule;
import com.renlevex.libVisioMove.VgIRoutingNodeOption;
import com.renlevex.libVisioMove.VgIRoutingNodeParameters;
import com.renlevex.libVisioMove.VgIRoutingNodeRefPtr;
import com.renlevex.libVisioMove.VgIRoutingSolver;
import com.renlevex.libVisioMove.VgManeuverType;
import com.renlevex.libVisioMove.VgPosition;
import com.renlevex.visiomoveessential.internal.data.AppConfig;
import com.renlevex.visiomoveessential.internal.data.RequestType;
import com.renlevex.visiomoveessential.internal.data.Site;
import com.renlevex.visiomoveessential.internal.signals.ComputeRouteFinishSignal;
import com.renlevex.visiomoveessential.internal.signals.ComputeRouteRequestSignal;
import com.renlevex.visiomoveessential.internal.signals.InstructionSignal;
import com.renlevex.visiomoveessential.internal.signals.LocationData;
import com.renlevex.visiomoveessential.internal.signals.MapLoaded;
import com.renlevex.visiomoveessential.internal.signals.MapRequest;
import com.renlevex.visiomoveessential.internal.signals.NavigationDisplayRequest;
import com.renlevex.visiomoveessential.internal.signals.ParametersLoaded;
import com.renlevex.visiomoveessential.internal.signals.PositionUtilsReady;
import com.renlevex.visiomoveessential.internal.signals.RouteRequest;
import com.renlevex.visiomoveessential.internal.utils.ManeuverUtils;
import com.renlevex.visiomoveessential.internal.utils.PositionHelper;
import com.renlevex.visiomoveessential.internal.views.VMEMapSurfaceView;
import com.renlevex.visiomoveessential.models.VMELocation;
import com.renlevex.visiomoveessential.models.VMERouteRequest;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@Component
public class RouteTracker extends VgAfComponent {
    private static final String TAG = "VisioMoveEssential";

    private VMEMapSurfaceView mapView;

    /**
     * This is one holder that setNavigation repoints rather than replaces. It starts as the null
     * pointer, so isValid checks fail until a NavigationDisplayRequest arrives.
     */
    private VgINavigationRefPtr navigation = VgINavigationRefPtr.getNull();
    private AppConfig settings;
    private VgIRoutingModule routingModule;
    private VgIRoutingSolver routingSolver;
    /**
     * Also repointed in place when a RouteRequest arrives, and cleared on MapRequest or dispose.
     */
    private VgIRouteRefPtr route = VgIRouteRefPtr.getNull();
    /**
     * This is the request that reroute edits and resends. While it is null, checkReroute returns
     * at once.
     */
    private VMERouteRequest routeRequest;

    /**
     * Starts true, so no reroute can happen until a NavigationDisplayRequest or a failed
     * computation clears it. reroute sets it again while its computation is pending.
     */
    private boolean routeBusy = true;
    /**
     * True only while the last state signal named RequestType.ROUTE.
     */
    private boolean routeActive = false;
    private PositionHelper mapper;
    private VMELocation location;
    /**
     * Holds destination indices of waypoint instructions already reached. The list is rebuilt on
     * each InstructionSignal and read by reroute under the same monitor.
     */
    private List<Object> passedWaypoints = new LinkedList<>();
    /**
     * This is the last distance from the route reported by navigation. It is reset to 0 when the
     * location is lost.
     */
    private double routeDistance = 0.0;
    private Site layerResolver;

    public RouteTracker(VgAfStateMachine aStateMachine, JSONObject jsonSettings) throws JSONException {
        super(aStateMachine, jsonSettings);
    }

    // -------------------------------------------------------------------------
    // public methods or overrides
    // -------------------------------------------------------------------------

    @SignalHandler(signal = MapLoaded.class)
    public class ModuleSignalHandler extends VgAfSignalHandler {

        public void apply(MapLoaded msg) {
            // This must be set before the first location update with valid navigation, because
            // queueRerouteCheck posts its work to it.
            mapView = msg.surfaceView;
            routingModule = msg.routingModule;
            // Without a routing module, any earlier solver is kept. If none was ever set,
            // isNearRoute returns false.
            if (routingModule != null) {
                routingSolver = msg.routingModule.getRoutingSolver();
            }
        }

        @Override
        public void handleSignal(Object o) {
            apply((MapLoaded) o);
        }
    }

    @SignalHandler(signal = ParametersLoaded.class)
    public class SolverSignalHandler extends VgAfSignalHandler {
        public void apply(ParametersLoaded msg) {
            // settings feeds isFarFromRoute, and layerResolver maps scenes to floor ids in
            // isNearRoute. Both must be loaded before a check gets past the earlier tests.
            settings = msg.parameters;
            layerResolver = msg.settings;
        }

        @Override
        public void handleSignal(Object o) {
            apply((ParametersLoaded) o);
        }
    }

    @SignalHandler(signal = RouteRequest.class)
    public class RouteRefSignalHandler extends VgAfSignalHandler {
        public void apply(RouteRequest msg) {
            // Copies the pointer into the existing holder, so the route field keeps the same
            // object.
            route.set(msg.routePtr.get());
            setRouteRequest(msg.routeRequest);
        }

        @Override
        public void handleSignal(Object o) {
            apply((RouteRequest) o);
        }
    }

    @SignalHandler(signal = MapRequest.class)
    public class ClearRouteSignalHandler extends VgAfSignalHandler {
        public void apply(MapRequest msg) {
            if (route != null && route.isValid()) {
                route.set(null);
            }

            // With routeRequest null and navigation empty, checkReroute returns at once until a
            // new route arrives.
            setRouteRequest(null);
            setNavigation(VgINavigationRefPtr.getNull());
        }

        @Override
        public void handleSignal(Object o) {
            apply((MapRequest) o);
        }
    }

    @SignalHandler(signal = NavigationDisplayRequest.class)
    public class LocationResetSignalHandler extends VgAfSignalHandler {
        public void apply(NavigationDisplayRequest msg) {
            setNavigation(msg.navigationPtr);
            // Displaying navigation ends any pending computation, so rerouting is allowed again.
            routeBusy = false;
        }

        @Override
        public void handleSignal(Object o) {
            apply((NavigationDisplayRequest) o);
        }
    }

    @SignalHandler(signal = LocationData.class)
    public class LocationChangedSignalHandler extends VgAfSignalHandler {
        public void apply(LocationData msg) {
            setLocation(msg.location);
            // Without valid navigation the location is still cached, but no distance is read and
            // no check is queued.
            if (navigation != null && navigation.isValid()) {
                if (msg.location != null) {
                    routeDistance = navigation.getDistanceFromRoute();
                    scheduleCheck();
                } else {
                    // Zeroing the drift keeps a stale distance from passing isFarFromRoute later,
                    // since 0 never exceeds a threshold.
                    routeDistance = 0.0;
                    location = null;
                }
            }
        }

        @Override
        public void handleSignal(Object o) {
            apply((LocationData) o);
        }
    }

    @SignalHandler(signal = ComputeRouteFinishSignal.class)
    public class LocationUpdateSignalHandler extends VgAfSignalHandler {
        public void apply(ComputeRouteFinishSignal msg) {
            // Only replies to this tracker's own reroute count. Replies carrying other ids are
            // ignored.
            if (msg.requestId != null && msg.requestId.equals(mID)) {
                if (msg.routeRef != null && msg.routeRef.isValid()) {
                    // A valid route is re-announced as a RouteRequest, the signal
                    // RouteRefSignalHandler uses to update route and routeRequest. routeBusy stays
                    // true until a NavigationDisplayRequest arrives.
                    RouteRequest routeSignal = new RouteRequest(
                            msg.request,
                            msg.result,
                            msg.routeRef,
                            msg.navigationRef
                    );
                    mStateMachine.sendBroadcast(routeSignal);
                } else {
                    // A failed computation re-enables rerouting, so a later location update can
                    // try again.
                    routeBusy = false;
                }
            }
        }

        @Override
        public void handleSignal(Object o) {
            apply((ComputeRouteFinishSignal) o);
        }
    }

    @SignalHandler(signal = VgAfStateSignal.class)
    public class RouteStateSignalHandler extends VgAfSignalHandler {
        public void apply(VgAfStateSignal msg) {
            // Any other state turns checks off without touching the route or navigation.
            routeActive = msg.mNewState == RequestType.ROUTE;
        }

        @Override
        public void handleSignal(Object o) {
            apply((VgAfStateSignal) o);
        }
    }

    @SignalHandler(signal = InstructionSignal.class)
    public class WaypointSignalHandler extends VgAfSignalHandler {
        public void apply(InstructionSignal msg) {
            // Locks the same monitor as the synchronized setters and checkReroute, so reroute
            // never reads a half-built list.
            synchronized (RouteTracker.this) {
                passedWaypoints.clear();
                if (navigation != null && navigation.isValid()) {
                    // Walks every instruction, but only indices up to and including msg.startId
                    // count as passed. For example, with startId 3, waypoint instructions 0 to 3
                    // are recorded.
                    for (long i = 0; i < navigation.getNumInstructions(); ++i) {
                        VgINavigationInstructionConstRefPtr instruction = navigation.getInstruction(i);
                        if (instruction != null && instruction.isValid()) {
                            if (i <= msg.startId) {
                                if (ManeuverUtils.getManeuverType(navigation, (int) i) == VgManeuverType.eVgManeuverTypeWaypoint) {
                                    // Records the destination index of the waypoint, which reroute
                                    // compares against positions in the destination list.
                                    passedWaypoints.add(instruction.getDestinationIndex());
                                }
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void handleSignal(Object o) {
            apply((InstructionSignal) o);
        }
    }

    @SignalHandler(signal = PositionUtilsReady.class)
    public class MapperSignalHandler extends VgAfSignalHandler {
        public void apply(PositionUtilsReady msg) {
            mapper = msg.positionUtils;
        }

        @Override
        public void handleSignal(Object o) {
            apply((PositionUtilsReady) o);
        }
    }

    @Override
    public void dispose() {
        super.dispose();

        // Releases the held route before dropping the field.
        if (route != null && route.isValid()) {
            route.set(null);
            route = null;
        }

        // Repointing to the null pointer releases the navigation while keeping the holder.
        setNavigation(VgINavigationRefPtr.getNull());
    }

    // -------------------------------------------------------------------------
    // non public methods
    // -------------------------------------------------------------------------

    private void scheduleCheck() {
        queueRerouteCheck();
    }

    private synchronized void setNavigation(VgINavigationRefPtr ref) {
        // Don't create a new Navigation. It's a field we hold to use in getDistanceFromRoute
        navigation.set(ref.get());
    }

    private synchronized void setLocation(VMELocation pos) {
        if (pos != null) {
            // Stores a new VMELocation built from the incoming one, not the signal's own object.
            location = new VMELocation(pos);
        } else {
            location = null;
        }
    }

    private synchronized void setRouteRequest(VMERouteRequest request) {
        routeRequest = request;
    }

    private void queueRerouteCheck() {
        // Run the check on the map view's thread
        mapView.queueEvent(new Runnable() {
            @Override
            public void run() {
                checkReroute();
            }
        });
    }

    private synchronized void checkReroute() {
        if (routeRequest == null) {
            return;
        }

        // routeBusy keeps a second reroute from starting while a computation is pending.
        if (navigation == null || !navigation.isValid() || routeRequest == null || location == null || routeBusy) {
            return;
        }

        if (shouldReroute()) {
            reroute();
        }
    }

    private boolean shouldReroute() {
        // 1- check routeactive
        if (!routeActive) {
            return false;
        }
        // 2- check distance from route
        if (!isFarFromRoute()) {
            return false;
        }
        // 3- check we're not that far from the routenode
        if (!isNearRoute()) {
            return false;
        }
        return true;
    }

    private boolean isFarFromRoute() {
        // A lost distance of 0 disables rerouting. With a threshold of 10, a drift of 15 with
        // accuracy 5 passes. Accuracy 12 fails because it is not below the threshold.
        return settings.routingParams.recomputeWhenLostDistance != 0.0
                && routeDistance > settings.routingParams.recomputeWhenLostDistance
                && location.getAccuracy() < settings.routingParams.recomputeWhenLostDistance;
    }

    private boolean isNearRoute() {
        if (routingSolver == null || location == null) {
            return false;
        }

        VgIRoutingNodeParameters config = new VgIRoutingNodeParameters();
        // A scene with no floor id fails the check, so no reroute happens there.
        String layerName = layerResolver.resolveFloorId(location.getPosition().getScene());
        if (layerName != null) {
            config.setMLayerName(layerName);
            // Asks the solver for a node lying on a network edge of that floor.
            config.setMOption(VgIRoutingNodeOption.eRoutingNodeOptionsOnEdge);

            // A location the helper cannot convert also fails the check.
            VgPosition position = mapper.toVgPosition(location.getPosition());
            if (position != null) {
                VgIRoutingNodeRefPtr routingNode = routingSolver.getRoutingNode(position, config);
                if (routingNode == null || !routingNode.isValid()) {
                    return false;
                }
                double distance = mapper.distanceBetween(position, routingNode.getRoutePosition());
                // The node must be closer than 80% of the drift. For example, with routeDistance
                // 20 it must lie within 16.
                if (distance < (routeDistance * 0.8)) {
                    return true;
                }
            }
        }


        return false;
    }

    private void reroute() {
        // Blocks further reroutes until the reply to this request clears the flag or a
        // NavigationDisplayRequest arrives.
        routeBusy = true;

        // Update source and destinations
        routeRequest.setOrigin(location.getPosition());

        // clear passed waypoints
        List<Object> remainingDestinations = new LinkedList<>();
        // The current position has just become the origin. Here, destinations whose index i, boxed
        // as a Long, equals an entry of passedWaypoints are left out. For example, destinations A,
        // B, C with index 0 recorded leave B, C.
        long count = routeRequest.getDestinations().size();
        for (long i = 0; i < count; i++) {
            if (!passedWaypoints.contains(i)) {
                remainingDestinations.add(
                        routeRequest.getDestinations().get((int) i)
                );
            }
        }
        // The request object is edited in place, so routeRequest already holds the trimmed list
        // before any reply arrives.
        routeRequest.removeAllDestinations();
        routeRequest.addDestinations(remainingDestinations);

        // Tagged with mID, so LocationUpdateSignalHandler recognises the reply as its own.
        ComputeRouteRequestSignal signal = new ComputeRouteRequestSignal(mID, routeRequest);
        mStateMachine.sendBroadcast(signal);
    }
}
