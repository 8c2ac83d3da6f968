// Stands in for the map engine (libVisioMove): holder of a marker, forwarding to it.
package com.renlevex.libVisioMove;

public class VgMarkerRefPtr {
    private VgMarker marker;

    VgMarkerRefPtr(VgMarker marker) {
        this.marker = marker;
    }

    public static VgMarkerRefPtr getNull() { return new VgMarkerRefPtr(null); }

    public boolean isValid() { return marker != null; }

    public VgMarker get() { return marker; }

    public void set(VgMarker marker) { this.marker = marker; }

    public VgIconMarker asIconMarker() { return marker.asIconMarker(); }
}
