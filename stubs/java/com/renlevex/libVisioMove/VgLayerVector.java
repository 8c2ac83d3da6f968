// Stands in for the map engine (libVisioMove): a vector of layer holders.
package com.renlevex.libVisioMove;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class VgLayerVector {
    private final List<VgLayer> layers;

    VgLayerVector(Collection<VgLayer> layers) {
        this.layers = new ArrayList<>(layers);
    }

    public int size() { return layers.size(); }

    public VgLayerRefPtr get(int i) { return new VgLayerRefPtr(layers.get(i)); }
}
