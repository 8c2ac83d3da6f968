// Stands in for the map engine (libVisioMove): called when a geometry is tapped.
package com.renlevex.libVisioMove;

public abstract class VgIGeometryCallback {
    public abstract void handleGeometryEvent(VgIGeometryEvent event);
}
