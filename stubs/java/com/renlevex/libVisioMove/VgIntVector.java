// Stands in for the map engine (libVisioMove): a list of ints.
package com.renlevex.libVisioMove;

import java.util.ArrayList;
import java.util.List;

public class VgIntVector {
    final List<Integer> items = new ArrayList<>();

    public int size() {
        return items.size();
    }

    public int get(int index) {
        return items.get(index);
    }
}
