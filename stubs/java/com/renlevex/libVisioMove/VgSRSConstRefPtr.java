// Stands in for the map engine (libVisioMove): holder of a reference system; an empty holder means WGS84.
package com.renlevex.libVisioMove;

public class VgSRSConstRefPtr {
    private VgSRS srs;

    public VgSRSConstRefPtr() {
    }

    public VgSRSConstRefPtr(VgSRSConstRefPtr other) {
        srs = other == null ? null : other.srs;
    }

    public static VgSRSConstRefPtr getNull() { return new VgSRSConstRefPtr(); }

    public boolean isValid() { return srs != null; }

    public VgSRS get() { return srs; }

    public void set(VgSRS srs) { this.srs = srs; }
}
