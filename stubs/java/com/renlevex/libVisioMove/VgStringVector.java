// Stands in for the map engine (libVisioMove): a list of strings that callees append to.
package com.renlevex.libVisioMove;

import java.util.ArrayList;
import java.util.List;

public class VgStringVector {
    final List<String> items = new ArrayList<>();

    public void add(String value) {
        items.add(value);
    }

    public int size() {
        return items.size();
    }

    public String get(int index) {
        return items.get(index);
    }
}
