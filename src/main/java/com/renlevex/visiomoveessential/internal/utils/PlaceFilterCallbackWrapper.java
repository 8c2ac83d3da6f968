package com.renlevex.visiomoveessential.internal.utils;

import com.renlevex.visiomoveessential.VMEMapView;
import com.renlevex.visiomoveessential.callbacks.VMEPlaceFilterCallback;
import com.renlevex.visiomoveessential.models.VMEPlaceFilter;
import com.renlevex.visiomoveessential.models.VMERouteResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the route results of a place filter and hands the places that meet it to the caller's
 * callback: only routes no longer than the filter's radius, in the order the filter's places were
 * routed.
 */
public class PlaceFilterCallbackWrapper {
    private final VMEPlaceFilter filter;
    private final VMEPlaceFilterCallback callback;
    private final VMEMapView mapView;
    /**
     * Results are kept in the order add is called.
     */
    private final List<VMERouteResult> results = new ArrayList<>();

    public PlaceFilterCallbackWrapper(VMEPlaceFilter filter, VMEPlaceFilterCallback callback, VMEMapView mapView) {
        this.filter = filter;
        this.callback = callback;
        this.mapView = mapView;
    }

    public void add(VMERouteResult result) {
        // A length equal to the radius counts as inside: a route of length 50 passes a radius of
        // 50.
        if (result.getLength() <= filter.getRadius()) {
            results.add(result);
        }
    }

    /**
     * Called once, after the last route. The list may be empty, and with no callback the results
     * are dropped.
     */
    public void finish() {
        if (callback != null) {
            callback.placeFilterDidFinish(mapView, filter, results);
        }
    }
}
