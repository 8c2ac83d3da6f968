/*
 * Signal named "RouteSetupRequest" that pairs a request id with a route request. Both are stored
 * unchecked and stay mutable after construction.
 */
package com.renlevex.visiomoveessential.internal.signals;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;
import com.renlevex.visiomoveessential.models.VMERouteRequest;

import java.util.UUID;

@Signal(name = "RouteSetupRequest")
public class RouteSetupRequest extends AbstractSignal {
    public UUID requestId;
    public VMERouteRequest routeRequest ;

    public RouteSetupRequest(UUID requestId, VMERouteRequest routeRequest)
    {
        super();
        this.requestId = requestId;
        this.routeRequest = routeRequest;
    }
}
