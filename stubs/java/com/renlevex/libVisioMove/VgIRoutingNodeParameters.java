// Stands in for the map engine (libVisioMove): on which layer, and how, a position is snapped onto the routing graph.
package com.renlevex.libVisioMove;

public class VgIRoutingNodeParameters {
    String layerName;
    VgIRoutingNodeOption option = VgIRoutingNodeOption.eRoutingNodeOptionsOnEdge;

    public void setMLayerName(String layerName) {
        this.layerName = layerName;
    }

    public void setMOption(VgIRoutingNodeOption option) {
        this.option = option;
    }
}
