// Stands in for the map engine (libVisioMove): the spatial objects a query found.
package com.renlevex.libVisioMove;

import java.util.ArrayList;
import java.util.List;

public class VgSpatialList {
    final List<VgSpatialRefPtr> items = new ArrayList<>();

    public int size() {
        return items.size();
    }

    /** An empty holder past the end. */
    public VgSpatialRefPtr get(int index) {
        return index >= 0 && index < items.size() ? items.get(index) : new VgSpatialRefPtr((Object) null);
    }
}
