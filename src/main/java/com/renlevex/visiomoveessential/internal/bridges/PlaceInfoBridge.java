package com.renlevex.visiomoveessential.internal.bridges;

/**
 * Shows the place info view for a place, for the "placeInfoAPIBridge" component.
 */
public interface PlaceInfoBridge {

    /**
     * Takes the place id only; nothing is returned.
     */
    public void showPlaceInfo(String placeId);
}
