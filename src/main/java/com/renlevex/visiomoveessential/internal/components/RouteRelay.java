/*
 * Decides whether a route setup request goes straight to route computation or to the setup view,
 * then answers the original requester. The requester's requestId is stored, and outgoing signals
 * carry this component's own mID instead. Replies carrying mID come back as a
 * ComputeRouteFinishSignal or a RouteSetupViewFinishSignal. A successful reply is rebroadcast as
 * RouteSetupFinish under the stored id. A failed computation is handed on to the setup view.
 * Location updates only refresh the cached position that the next request reads.
 */
package com.renlevex.visiomoveessential.internal.components;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Component;
import com.renlevex.abaf.api.SignalHandler;
import com.renlevex.abaf.runtime.VgAfComponent;
import com.renlevex.abaf.runtime.VgAfSignalHandler;
import com.renlevex.abaf.runtime.VgAfStateMachine;
import com.renlevex.visiomoveessential.internal.signals.ComputeRouteFinishSignal;
import com.renlevex.visiomoveessential.internal.signals.ComputeRouteRequestSignal;
import com.renlevex.visiomoveessential.internal.signals.LocationData;
import com.renlevex.visiomoveessential.internal.signals.RouteSetupFinish;
import com.renlevex.visiomoveessential.internal.signals.RouteSetupRequest;
import com.renlevex.visiomoveessential.internal.signals.RouteSetupViewFinishSignal;
import com.renlevex.visiomoveessential.internal.signals.RouteSetupViewRequestSignal;
import com.renlevex.visiomoveessential.models.VMELocation;
import com.renlevex.visiomoveessential.models.VMERouteRequest;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

@Component
public class RouteRelay extends VgAfComponent {
    /**
     * Only one id is held. A new RouteSetupRequest replaces it, and every later finish signal
     * reports the latest id.
     */
    private UUID setupRequestId;
    /**
     * This is null until a LocationData arrives, and again whenever one carries no location. While
     * it is null, every request goes to the setup view.
     */
    private VMELocation location;

    public RouteRelay(VgAfStateMachine aStateMachine, JSONObject jsonSettings) throws JSONException {
        super(aStateMachine, jsonSettings);
    }

    @SignalHandler(signal = RouteSetupRequest.class)
    public class RouteRequestSignalHandler extends VgAfSignalHandler {
        public void apply(RouteSetupRequest msg) {
            setupRequestId = msg.requestId;
            VMERouteRequest request = msg.routeRequest;
            AbstractSignal outSig;

            // An origin supplied by the caller is kept, and the request goes to the view. Only a
            // missing origin with a known location goes straight to computation, and the origin is
            // then written into the caller's own request object.
            if (location != null && request.getOrigin() == null) {
                // Set current location as departure point if not user defined
                request.setOrigin(location.getPosition());
                // Try to compute if we have location and departure point :
                outSig = new ComputeRouteRequestSignal(mID, request);
            } else {
                // Otherwise let the UI set up the route
                outSig = new RouteSetupViewRequestSignal(mID, request);
            }

            // The outgoing signal carries mID rather than setupRequestId, so the handlers below
            // can pick out replies meant for this component.
            mStateMachine.sendBroadcast(outSig);
        }

        @Override
        public void handleSignal(Object o) {
            apply((RouteSetupRequest) o);
        }
    }

    @SignalHandler(signal = RouteSetupViewFinishSignal.class)
    public class RouteUpdateSignalHandler extends VgAfSignalHandler {
        public void apply(RouteSetupViewFinishSignal msg) {
            // Replies with a null id or any other id are dropped without a response.
            if (msg.requestId != null && msg.requestId.equals(mID)) {
                // Maps the reply back to the caller's id and passes result, route and navigation
                // references through unchanged.
                RouteSetupFinish update = new RouteSetupFinish(setupRequestId, msg.request, msg.result, msg.routeRef, msg.navigationRef);
                mStateMachine.sendBroadcast(update);
            }
        }

        @Override
        public void handleSignal(Object o) {
            apply((RouteSetupViewFinishSignal) o);
        }
    }

    @SignalHandler(signal = ComputeRouteFinishSignal.class)
    public class RerouteSignalHandler extends VgAfSignalHandler {
        public void apply(ComputeRouteFinishSignal msg) {
            if (msg.requestId != null && msg.requestId.equals(mID)) {
                AbstractSignal update;

                // A missing or invalid route reference sends the same request object to the setup
                // view, including any origin filled in by RouteRequestSignalHandler. Its later
                // RouteSetupViewFinishSignal then completes the request.
                if (msg.routeRef != null && msg.routeRef.isValid()) {
                    // Route computation was a success
                    update = new RouteSetupFinish(setupRequestId, msg.request, msg.result, msg.routeRef, msg.navigationRef);
                } else {
                    // request UI to update
                    update = new RouteSetupViewRequestSignal(mID, msg.request);
                }

                mStateMachine.sendBroadcast(update);
            }
        }

        @Override
        public void handleSignal(Object o) {
            apply((ComputeRouteFinishSignal) o);
        }
    }

    @SignalHandler(signal = LocationData.class)
    public class LocationHandler extends VgAfSignalHandler {
        public void apply(LocationData msg) {
            // Storing null here makes the next request skip computation.
            location = msg.location;
        }

        @Override
        public void handleSignal(Object o) {
            apply((LocationData) o);
        }
    }
}
