package com.renlevex.visiomoveessential.callbacks;

import com.renlevex.visiomoveessential.VMEMapView;
import com.renlevex.visiomoveessential.models.VMERouteRequest;
import com.renlevex.visiomoveessential.models.VMERouteResult;

/**
 * Callback handling a route between two places.
 */
public interface VMEComputeRouteCallback {

    /**
     * Implement this method to get an answer from a successful route computation.
     *
     * @param mapView The mapview.
     * @param routeRequest The route request.
     * @param routeResult The route result (intermediate waypoints and does are specified between
     *        originPlaceID and destinationPlaceID of the returned RouteResult).
     * @return True if and only if the route is transmitted to the sdk (a route result without a
     *        route (no route place) is not transmitted to the sdk).
     */
    boolean computeRouteDidFinish(VMEMapView mapView,VMERouteRequest routeRequest,
                                  VMERouteResult routeResult);

    /**
     * Implement this method to get a failure when requesting a route.
     *
     * @param mapView
     *        The mapview.
     * @param routeRequest
     *        The route request.
     * @param error
     *        Indicates that an error occurred. */
    void computeRouteDidFail(VMEMapView mapView,VMERouteRequest routeRequest, String error);
}
