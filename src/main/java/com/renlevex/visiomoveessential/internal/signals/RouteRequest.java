/*
 * Signal named "RouteRequest" that bundles a route request, its result, and native route and
 * navigation pointers. The constructor fills this signal's own pointer holders from the arguments,
 * and dispose() releases them.
 */
package com.renlevex.visiomoveessential.internal.signals;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;
import com.renlevex.libVisioMove.VgINavigationRefPtr;
import com.renlevex.libVisioMove.VgIRouteRefPtr;
import com.renlevex.visiomoveessential.models.VMERouteRequest;
import com.renlevex.visiomoveessential.models.VMERouteResult;

@Signal(name = "RouteRequest")
public class RouteRequest extends AbstractSignal {
    public VgIRouteRefPtr routePtr = VgIRouteRefPtr.getNull();
    public VgINavigationRefPtr navigationPtr = VgINavigationRefPtr.getNull();
    public VMERouteRequest routeRequest ;
    public VMERouteResult routeResult;

    /**
     * Both pointer arguments must be non-null, because get() is called on each; a null holder
     * throws NullPointerException here.
     */
    public RouteRequest(VMERouteRequest routeRequest, VMERouteResult routeResult, VgIRouteRefPtr routePtr, VgINavigationRefPtr navigationPtr)
    {
        super();
        this.routeRequest = routeRequest;
        this.routePtr.set(routePtr.get());
        this.navigationPtr.set(navigationPtr.get());
        this.routeResult = routeResult;
    }

    @Override
    public  void dispose() {
        super.dispose();
        // After dispose, a pointer field is null if it held a valid target and otherwise remains a
        // holder. Code that runs afterwards must therefore check for null before calling
        // isValid().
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
