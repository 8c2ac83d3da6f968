package com.renlevex.visiomoveessential.internal.utils;

import com.renlevex.visiomoveessential.VMEMapView;
import com.renlevex.visiomoveessential.callbacks.VMEComputeRouteCallback;
import com.renlevex.visiomoveessential.models.VMERouteRequest;
import com.renlevex.visiomoveessential.models.VMERouteResult;

import java.util.LinkedList;
import java.util.List;

/**
 * Computes the routes of a batch one after the other through the map view. Each result goes to the
 * wrapper and is not displayed; a failed route is skipped. The wrapper finishes after the last.
 */
public class RouteBatchProcessor implements VMEComputeRouteCallback {
    private final LinkedList<VMERouteRequest> pending;
    private final VMEMapView mapView;
    private final PlaceFilterCallbackWrapper wrapper;

    public RouteBatchProcessor(List<VMERouteRequest> requests, VMEMapView mapView, PlaceFilterCallbackWrapper wrapper) {
        // The requests are copied, so the caller's list is left untouched and they are taken from
        // the front in order.
        this.pending = new LinkedList<>(requests);
        this.mapView = mapView;
        this.wrapper = wrapper;
    }

    public void start() {
        next();
    }

    private void next() {
        // poll gives null once the queue is empty, which ends the batch; an empty batch finishes
        // at once.
        VMERouteRequest request = pending.poll();
        if (request == null) {
            wrapper.finish();
        } else {
            // Only one request is in flight at a time. The next one is sent from the callback, so
            // results reach the wrapper in request order.
            mapView.computeRoute(request, this);
        }
    }

    @Override
    public boolean computeRouteDidFinish(VMEMapView mapView, VMERouteRequest routeRequest, VMERouteResult routeResult) {
        wrapper.add(routeResult);
        next();
        // false leaves the route off the map.
        return false;
    }

    @Override
    public void computeRouteDidFail(VMEMapView mapView, VMERouteRequest routeRequest, String error) {
        // A failed request never reaches the wrapper, but the batch still moves on, so finish is
        // still called.
        next();
    }
}
