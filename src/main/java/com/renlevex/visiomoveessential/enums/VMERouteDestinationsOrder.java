package com.renlevex.visiomoveessential.enums;

/**
 * Type used to define the way to manage order of waypoints and destinations in a route.
 *
 */

public enum VMERouteDestinationsOrder {
    /**
     * Follow the specified order.
     */
    IN_ORDER,
    /**
     * Optimize route (shortest distance).
     */
    OPTIMAL,
    /**
     * Optimize route but finishes on last waypoint.
     */
    OPTIMAL_FINISH_ON_LAST,
    /**
     * Closest destination first.
     */
    CLOSEST
}
