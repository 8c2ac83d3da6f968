package com.renlevex.visiomoveessential.callbacks;

import com.renlevex.visiomoveessential.VMEMapView;

/**
 *  Callback handling the events triggered by the map SearchView use.
 */

public interface VMESearchViewCallback {

    /**
     * Implement this method to keep track of the user cancellation of the search view.
     *
     * @param mapView The {@link VMEMapView} on which searchView is displayed.
     */
    void searchViewDidCancel(VMEMapView mapView);

    /**
     * Implement this method to keep track of the user validation of the search view.
     *
     * @param mapView The {@link VMEMapView} on which search view is displayed.
     * @param searchString The entered characters that wasn't canceled.
     */
    void searchView(VMEMapView mapView,String searchString);
}
