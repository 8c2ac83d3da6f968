package com.renlevex.visiomoveessential.internal.utils;

/**
 * Drawing order of the places added through the SDK, in the same z-index scale as
 * {@link MapLayers.MarkerZIndex}: above the route, below the selected place's marker.
 */
public class RenderOrder {
    public enum VisioMoveEssentialPlane {
        /**
         * 3500 lies between ROUTE_START_WAYPOINT_END_OVERLAY (3200) and MARKER_OVERLAY (4000).
         */
        DYNAMIC_PLACE_OVERLAY(3500);

        private final int zIndex;

        VisioMoveEssentialPlane(int zIndex) {
            this.zIndex = zIndex;
        }

        public int getZIndex() {
            return zIndex;
        }
    }
}
