// Stands in for the map engine (libVisioMove): told when the map data is loaded and when a place is tapped.
package com.renlevex.libVisioMove;

public class VgIPlaceListener {
    public void notifyMapDatabaseLoaded(VgIApplication application) {
    }

    public void notifyPlaceSelected(VgIApplication application, String placeId, VgPosition position) {
    }
}
