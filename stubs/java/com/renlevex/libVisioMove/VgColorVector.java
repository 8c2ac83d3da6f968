// Stands in for the map engine (libVisioMove): a vector of colours; add stores a copy, get returns the stored one.
package com.renlevex.libVisioMove;

import java.util.ArrayList;
import java.util.List;

public class VgColorVector {
    private final List<VgColor> items = new ArrayList<>();

    public int size() { return items.size(); }

    public VgColor get(int i) { return items.get(i); }

    public void clear() { items.clear(); }

    public void add(VgColor color) { items.add(color.copy()); }

    void addAll(VgColorVector other) {
        for (VgColor color : other.items) {
            add(color);
        }
    }
}
