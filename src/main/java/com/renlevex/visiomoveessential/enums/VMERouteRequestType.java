package com.renlevex.visiomoveessential.enums;

/**
 * An enum describing the possible types of a route request,
 * e.g. if the route result is the shortest or the fastest computed one.
 */
public enum VMERouteRequestType {
    /**
     * The computed route will be the shortest.
     */
    SHORTEST,

    /**
     * The computed route will be the fastest.
     */
    FASTEST
}
