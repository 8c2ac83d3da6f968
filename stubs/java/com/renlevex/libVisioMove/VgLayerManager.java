// Stands in for the map engine (libVisioMove): the layers, one per floor layer of the selected dataset, bottom to top.
package com.renlevex.libVisioMove;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class VgLayerManager {
    private final VgIDatabase database;
    private final Map<String, VgLayer> layers = new LinkedHashMap<>();

    VgLayerManager(VgIDatabase database) {
        this.database = database;
    }

    /** A holder of the named layer, empty for an unknown or null name. */
    public VgLayerRefPtr editLayer(String name) {
        sync();
        return new VgLayerRefPtr(layers.get(name));
    }

    public VgLayerVector getLayers() {
        sync();
        return new VgLayerVector(layers.values());
    }

    public VgLayerVector editLayers() {
        return getLayers();
    }

    /** Follows the database's selection; a layer that stays keeps its state. */
    private void sync() {
        List<String> names = database.selectedLayerNames();
        if (!names.equals(new ArrayList<>(layers.keySet()))) {
            Map<String, VgLayer> old = new LinkedHashMap<>(layers);
            layers.clear();
            for (String name : names) {
                layers.put(name, old.containsKey(name) ? old.get(name) : new VgLayer(name));
            }
        }
    }
}
