// Stands in for the map engine (libVisioMove): a holder of one route, or of none.
package com.renlevex.libVisioMove;

public class VgIRouteRefPtr {
    private VgIRoute route;

    VgIRouteRefPtr(VgIRoute route) {
        this.route = route;
    }

    public VgIRouteRefPtr(VgIRouteRefPtr other) {
        this(other == null ? null : other.route);
    }

    public static VgIRouteRefPtr getNull() {
        return new VgIRouteRefPtr((VgIRoute) null);
    }

    public VgIRoute get() {
        return route;
    }

    public void set(VgIRoute route) {
        this.route = route;
    }

    public boolean isValid() {
        return route != null;
    }

    /** Seconds. */
    public double getDuration() {
        return route.duration;
    }

    /** Metres. */
    public double getLength() {
        return route.length;
    }

    /** The requested destinations' indices, in the order the route visits them. */
    public VgIntVector getDestinationIndices() {
        VgIntVector indices = new VgIntVector();
        for (VgIRoute.Leg leg : route.legs) {
            indices.items.add(leg.destination);
        }
        return indices;
    }
}
