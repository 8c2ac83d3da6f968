// Stands in for the map engine (libVisioMove): a start or end of a route, a graph node or a point on an edge.
package com.renlevex.libVisioMove;

public class VgIRoutingNode {
    /** The graph node, or null for a point on an edge. */
    final VgIDatabase.Node node;
    final String layer;
    final VgPosition position;

    VgIRoutingNode(VgIDatabase.Node node, String layer, VgPosition position) {
        this.node = node;
        this.layer = layer;
        this.position = position;
    }
}
