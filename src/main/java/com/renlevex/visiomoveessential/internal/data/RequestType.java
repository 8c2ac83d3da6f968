/*
 * Closed set of request kinds, ending with the ERROR and UNKNOWN values.
 */
package com.renlevex.visiomoveessential.internal.data;

public enum RequestType {
    UPDATE_BUNDLE,
    LOAD_MAP,
    LOAD_PARAMETERS,
    LOAD_PLACE_DATA,
    SELECT_DATASET,
    MAP,
    PLACE_INFO,
    LOCATE_PLACE,
    ROUTE_SETUP,
    ROUTE,

    ERROR,

    UNKNOWN
}
