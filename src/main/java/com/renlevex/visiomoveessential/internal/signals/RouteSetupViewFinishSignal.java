/*
 * Reports the end of route view setup for a requestId as a "RouteSetupViewFinish" signal. The
 * id-only constructor nulls the request, the result and both refs. The full constructor copies the
 * native route and navigation pointers into refs owned by this signal, which dispose clears later.
 */
package com.renlevex.visiomoveessential.internal.signals;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;
import com.renlevex.libVisioMove.VgINavigationRefPtr;
import com.renlevex.libVisioMove.VgIRouteRefPtr;
import com.renlevex.visiomoveessential.models.VMERouteRequest;
import com.renlevex.visiomoveessential.models.VMERouteResult;

import java.util.UUID;

@Signal(name = "RouteSetupViewFinish")
public class RouteSetupViewFinishSignal extends AbstractSignal {

    public UUID requestId;
    public VgIRouteRefPtr routeRef = VgIRouteRefPtr.getNull();
    public VgINavigationRefPtr navigationRef = VgINavigationRefPtr.getNull();
    public final VMERouteRequest request;
    public final VMERouteResult result;

    public RouteSetupViewFinishSignal(UUID requestId) {
        this.requestId = requestId;
        this.request = null;
        // Here the refs become null references rather than null-pointer refs, so readers must
        // check for null before calling isValid or get.
        this.routeRef = null;
        this.result = null;
        this.navigationRef = null;
    }
    public RouteSetupViewFinishSignal(UUID requestId,
                                      VMERouteRequest request,
                                      VMERouteResult result,
                                      VgIRouteRefPtr route,
                                      VgINavigationRefPtr navigation) {
        this.requestId = requestId;
        this.request = request;
        this.routeRef.set(route.get());
        this.navigationRef.set(navigation.get());
        this.result = result;
    }
    @Override
    public void dispose() {
        super.dispose();
        if (routeRef != null && routeRef.isValid()) {
            routeRef.set(null);
            // Unlike ComputeRouteFinishSignal, this also drops the field, so a second dispose
            // finds null and does nothing.
            routeRef = null;
        }

        if (navigationRef != null && navigationRef.isValid()) {
            navigationRef.set(null);
            navigationRef = null;
        }
    }
}
