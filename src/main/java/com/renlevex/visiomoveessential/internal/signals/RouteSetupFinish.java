/*
 * Signal named "RouteSetupFinish" that reports a finished route setup under a request id, with the
 * route request, its result and native route and navigation pointers. Unlike RouteRequest, its
 * constructor accepts null or invalid pointer holders and then keeps its default null holder.
 */
package com.renlevex.visiomoveessential.internal.signals;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;
import com.renlevex.libVisioMove.VgINavigationRefPtr;
import com.renlevex.libVisioMove.VgIRouteRefPtr;
import com.renlevex.visiomoveessential.models.VMERouteRequest;
import com.renlevex.visiomoveessential.models.VMERouteResult;

import java.util.UUID;

@Signal(name = "RouteSetupFinish")
public class RouteSetupFinish extends AbstractSignal {
    public UUID requestId;
    /**
     * Defaults to a null holder, which is what remains if the constructor argument is null or not
     * valid.
     */
    public VgIRouteRefPtr routePtr = VgIRouteRefPtr.getNull();
    public VgINavigationRefPtr navigationPtr = VgINavigationRefPtr.getNull();
    public VMERouteRequest routeRequest ;
    public VMERouteResult routeResult;

    public RouteSetupFinish(UUID requestId, VMERouteRequest routeRequest, VMERouteResult routeResult, VgIRouteRefPtr routePtr, VgINavigationRefPtr navigationPtr)
    {
        super();
        this.requestId = requestId;
        // Copies the target only from a non-null, valid holder. Example: a null routePtr skips
        // both checks' body, so the field keeps the getNull() holder set above.
        if (routePtr != null) {
            if(routePtr.isValid())
                this.routePtr.set(routePtr.get());
        }
        if (navigationPtr != null) {
            if (navigationPtr.isValid())
                this.navigationPtr.set(navigationPtr.get());
        }
        this.routeRequest = routeRequest;
        this.routeResult = routeResult;
    }

    @Override
    public  void dispose() {
        super.dispose();
        // Only a valid pointer is cleared and its field set to null. A holder that never received
        // a target survives dispose as a non-null field, so readers must handle both cases.
        if ((routePtr != null) && routePtr.isValid()) {
            routePtr.set(null);
            routePtr = null;
        }
        if ((navigationPtr != null) && navigationPtr.isValid()) {
            navigationPtr.set(null);
            navigationPtr = null;
        }
    }

}
