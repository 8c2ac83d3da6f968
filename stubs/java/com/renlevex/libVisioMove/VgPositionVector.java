// Stands in for the map engine (libVisioMove): a vector of positions; add stores a copy, get returns the stored one.
package com.renlevex.libVisioMove;

import java.util.ArrayList;

public class VgPositionVector {
    private final ArrayList<VgPosition> items = new ArrayList<>();

    public VgPositionVector() {
    }

    public VgPositionVector(VgPositionVector other) {
        for (VgPosition p : other.items) {
            add(p);
        }
    }

    public int size() { return items.size(); }

    public boolean isEmpty() { return items.isEmpty(); }

    public VgPosition get(int i) { return items.get(i); }

    public void add(VgPosition p) { items.add(new VgPosition(p)); }

    public void clear() { items.clear(); }
}
