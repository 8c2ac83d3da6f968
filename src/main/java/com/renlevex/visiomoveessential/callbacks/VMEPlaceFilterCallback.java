package com.renlevex.visiomoveessential.callbacks;

import com.renlevex.visiomoveessential.VMEMapView;
import com.renlevex.visiomoveessential.models.VMEPlaceFilter;
import com.renlevex.visiomoveessential.models.VMERouteResult;

import java.util.List;

/**
 * Callback handling a filter performed on the map.
 */
public interface VMEPlaceFilterCallback {

    /**
     * Called when a place filter has finished.
     *
     * @param   mapView
     *          The mapView on which the filter operation was performed.
     * @param   placeFilter
     *          The place filter.
     * @param   routeResults
     *          The list of route results corresponding to the places that meet the filter
     *          conditions.
     */
    void placeFilterDidFinish(VMEMapView mapView,VMEPlaceFilter placeFilter,
                              List<VMERouteResult> routeResults);
}
