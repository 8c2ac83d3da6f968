// Stands in for the map engine (libVisioMove): the order in which a route visits its destinations.
package com.renlevex.libVisioMove;

public enum VgRouteDestinationsOrder {
    eInOrder,
    eOptimal,
    eOptimalFinishOnLast,
    eClosest
}
