// Stands in for the map engine (libVisioMove): how a position is snapped onto the routing graph.
package com.renlevex.libVisioMove;

public enum VgIRoutingNodeOption {
    eRoutingNodeOptionsOnEdge,
    eRoutingNodeOptionsAnyNode
}
