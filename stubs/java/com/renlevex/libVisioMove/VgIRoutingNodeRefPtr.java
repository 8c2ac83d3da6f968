// Stands in for the map engine (libVisioMove): a holder of one routing node, or of none.
package com.renlevex.libVisioMove;

public class VgIRoutingNodeRefPtr {
    private VgIRoutingNode node;

    VgIRoutingNodeRefPtr(VgIRoutingNode node) {
        this.node = node;
    }

    public VgIRoutingNode get() {
        return node;
    }

    public void set(VgIRoutingNode node) {
        this.node = node;
    }

    public boolean isValid() {
        return node != null;
    }

    /** Where the node lies on the graph; (0, 0, 0) for an empty holder. */
    public VgPosition getRoutePosition() {
        return node == null ? new VgPosition() : new VgPosition(node.position);
    }
}
