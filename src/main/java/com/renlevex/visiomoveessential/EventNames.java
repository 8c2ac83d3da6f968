/*
 * Builds, once at class load, a shared table from event name strings to RequestType values, which
 * VMEMapView passes to each state machine it creates, together with the component and signal
 * registries.
 */
package com.renlevex.visiomoveessential;

import com.renlevex.visiomoveessential.internal.data.RequestType;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Maps state machine event names to request types.
 */
public class EventNames {
    /**
     * The map is public and mutable, so any later put also changes what every machine built
     * afterwards receives.
     */
    static public HashMap<String,Serializable> eventNames = new HashMap<>();
    static
    {
        eventNames.put("loadPlaceData", RequestType.LOAD_PLACE_DATA);
        eventNames.put("map", RequestType.MAP);
        eventNames.put("route", RequestType.ROUTE);
        eventNames.put("locatePlace", RequestType.LOCATE_PLACE);
        eventNames.put("updateBundle", RequestType.UPDATE_BUNDLE);
        eventNames.put("loadMap", RequestType.LOAD_MAP);
        eventNames.put("placeInfo", RequestType.PLACE_INFO);
        eventNames.put("error", RequestType.ERROR);
        eventNames.put("routeSetup", RequestType.ROUTE_SETUP);
        eventNames.put("loadParameters", RequestType.LOAD_PARAMETERS);
        eventNames.put("selectDataset", RequestType.SELECT_DATASET);
        // A name not in the table gets null from get, not RequestType.UNKNOWN.
        eventNames.put("unknown", RequestType.UNKNOWN);
    }
}
