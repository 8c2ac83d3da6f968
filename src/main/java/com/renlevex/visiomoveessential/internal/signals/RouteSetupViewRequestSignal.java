/*
 * Asks for route view setup of a VMERouteRequest as a "RouteSetupViewRequest" signal, tagged with
 * the same kind of UUID requestId that RouteSetupViewFinishSignal carries.
 */
package com.renlevex.visiomoveessential.internal.signals;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;
import com.renlevex.visiomoveessential.models.VMERouteRequest;

import java.util.UUID;

@Signal(name = "RouteSetupViewRequest")
public class RouteSetupViewRequestSignal extends AbstractSignal {

    public UUID requestId;
    public VMERouteRequest request;

    public RouteSetupViewRequestSignal(UUID requestId, VMERouteRequest request) {
        this.requestId = requestId;
        this.request = request;
    }
}
