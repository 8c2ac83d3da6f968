// Stands in for the map engine (libVisioMove): holder of a geometry callback.
package com.renlevex.libVisioMove;

public class VgIGeometryCallbackRefPtr {
    private VgIGeometryCallback callback;

    public VgIGeometryCallbackRefPtr(VgIGeometryCallback callback) {
        this.callback = callback;
    }

    public static VgIGeometryCallbackRefPtr getNull() { return new VgIGeometryCallbackRefPtr(null); }

    public boolean isValid() { return callback != null; }

    public VgIGeometryCallback get() { return callback; }

    public void set(VgIGeometryCallback callback) { this.callback = callback; }
}
