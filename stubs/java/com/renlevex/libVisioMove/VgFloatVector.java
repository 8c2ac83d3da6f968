// Stands in for the map engine (libVisioMove): a vector of numbers.
package com.renlevex.libVisioMove;

import java.util.ArrayList;
import java.util.List;

public class VgFloatVector {
    private final List<Float> items = new ArrayList<>();

    public void clear() { items.clear(); }

    public void add(float value) { items.add(value); }

    void addAll(VgFloatVector other) { items.addAll(other.items); }
}
