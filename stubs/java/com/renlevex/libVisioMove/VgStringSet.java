// Stands in for the map engine (libVisioMove): a set of strings kept in insertion order.
package com.renlevex.libVisioMove;

import java.util.ArrayList;
import java.util.List;

public class VgStringSet {
    final List<String> items = new ArrayList<>();

    public void insert(String value) {
        if (!items.contains(value)) {
            items.add(value);
        }
    }

    public int size() {
        return items.size();
    }

    public String get(int index) {
        return items.get(index);
    }
}
