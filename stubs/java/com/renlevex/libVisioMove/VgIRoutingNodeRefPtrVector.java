// Stands in for the map engine (libVisioMove): a list of routing node holders.
package com.renlevex.libVisioMove;

import java.util.ArrayList;
import java.util.List;

public class VgIRoutingNodeRefPtrVector {
    final List<VgIRoutingNodeRefPtr> items = new ArrayList<>();

    public void add(VgIRoutingNodeRefPtr node) {
        items.add(node);
    }

    public int size() {
        return items.size();
    }

    public VgIRoutingNodeRefPtr get(int index) {
        return items.get(index);
    }
}
