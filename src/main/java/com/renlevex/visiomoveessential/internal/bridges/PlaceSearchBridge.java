package com.renlevex.visiomoveessential.internal.bridges;

import com.renlevex.visiomoveessential.callbacks.VMESearchViewCallback;

/**
 * Opens the search view of the "locatePlaceAPIBridge" component.
 */
public interface PlaceSearchBridge {

    /**
     * Results come back through the callback, not a return value.
     */
    public void startSearch(String query, VMESearchViewCallback callback);
}
