// Stands in for the map engine (libVisioMove): a holder of one spatial object (a point or a layer), or of none.
package com.renlevex.libVisioMove;

public class VgSpatialRefPtr {
    private Object spatial;

    VgSpatialRefPtr(Object spatial) {
        this.spatial = spatial;
    }

    public VgSpatialRefPtr(VgLayerRefPtr layer) {
        this.spatial = layer == null ? null : layer.get();
    }

    public Object get() {
        return spatial;
    }

    public void set(Object spatial) {
        this.spatial = spatial;
    }

    public boolean isValid() {
        return spatial != null;
    }

    /** Null when the object is not a point. */
    public VgPoint asPoint() {
        return spatial instanceof VgPoint ? (VgPoint) spatial : null;
    }
}
