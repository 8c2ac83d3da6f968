// Stands in for the map engine (libVisioMove): a pair of strings, equal by value.
package com.renlevex.libVisioMove;

import java.util.Objects;

public class VgStringPair {
    final String first;
    final String second;

    public VgStringPair(String first, String second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof VgStringPair && Objects.equals(first, ((VgStringPair) other).first)
                && Objects.equals(second, ((VgStringPair) other).second);
    }

    @Override
    public int hashCode() {
        return Objects.hash(first, second);
    }
}
