// Stands in for the map engine (libVisioMove): what a route minimises, length or duration.
package com.renlevex.libVisioMove;

public enum VgRouteRequestType {
    eShortest,
    eFastest
}
