// Stands in for the map engine (libVisioMove): a marker drawn at a point.
package com.renlevex.libVisioMove;

public class VgMarker {
    public VgIconMarker asIconMarker() {
        return this instanceof VgIconMarker ? (VgIconMarker) this : null;
    }
}
