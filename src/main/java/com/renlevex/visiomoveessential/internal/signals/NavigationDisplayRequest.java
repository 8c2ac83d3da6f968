/*
 * Signal named "NavigationDisplayRequest" that carries a native navigation pointer, an integer
 * display mode and a route request. dispose() releases the pointer target.
 */
package com.renlevex.visiomoveessential.internal.signals;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;
import com.renlevex.libVisioMove.VgINavigationRefPtr;
import com.renlevex.visiomoveessential.models.VMERouteRequest;

@Signal(name = "NavigationDisplayRequest")
public class NavigationDisplayRequest extends AbstractSignal {
    /**
     * Starts as this signal's own null holder, so the constructor fills a separate holder object
     * instead of keeping the caller's.
     */
    public VgINavigationRefPtr navigationPtr = VgINavigationRefPtr.getNull();
    public int displayMode;
    public VMERouteRequest routeRequest ;

    public NavigationDisplayRequest(VgINavigationRefPtr navigationPtr, int displayMode, VMERouteRequest routeRequest)
    {
        super();
        // Throws NullPointerException if the navigationPtr argument is null, because get() is
        // called on it.
        this.navigationPtr.set(navigationPtr.get());
        this.displayMode = displayMode;
        this.routeRequest = routeRequest;
    }

    @Override
    public  void dispose() {
        super.dispose();
        // Clears the target only when the holder is valid. The field itself is never set to null,
        // so it stays a non-null holder after dispose.
        if ((navigationPtr != null) && navigationPtr.isValid()) {
            navigationPtr.set(null);
        }
    }
}
