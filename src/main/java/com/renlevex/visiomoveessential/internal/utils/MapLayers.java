package com.renlevex.visiomoveessential.internal.utils;

/**
 * Drawing order of the markers the SDK puts on the map; a higher z-index is drawn on top. The
 * gaps leave room for the per-item offsets the route overlays subtract.
 */
public class MapLayers {
    /**
     * The engine draws a higher value on top. For example, LOCATION_MARKER_OVERLAY (5100) draws
     * over MARKER_OVERLAY (4000), and the heading (5200) draws over both.
     */
    public enum MarkerZIndex {
        ROUTE_TRACK_TRACK(1000),
        ROUTE_TRACK_CURRENT_OVERLAY(1100),
        ROUTE_MANEUVRE_OVERLAY(3000),
        ROUTE_MANEUVRE_CURRENT_OVERLAY(3100),
        ROUTE_START_WAYPOINT_END_OVERLAY(3200),
        MARKER_OVERLAY(4000),
        LOCATION_MARKER_ACCURACY_OVERLAY(5000),
        LOCATION_MARKER_OVERLAY(5100),
        LOCATION_MARKER_HEADING_OVERLAY(5200);

        private final int value;

        MarkerZIndex(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
