// Stands in for the map engine (libVisioMove): what a route is asked for.
package com.renlevex.libVisioMove;

public class VgIRouteRequestParameters {
    private VgIRoutingNodeRefPtr origin;
    private VgIRoutingNodeRefPtrVector destinations = new VgIRoutingNodeRefPtrVector();
    /**
     * Defaults the solver stub reads: destinations are visited in the given order, and routes are
     * weighed by length; neither field has a getter here.
     */
    VgRouteDestinationsOrder destinationsOrder = VgRouteDestinationsOrder.eInOrder;
    VgRouteRequestType requestType = VgRouteRequestType.eShortest;
    private final VgStringSet excludedAttributes = new VgStringSet();
    private final VgStringSet excludedModalities = new VgStringSet();

    public void setMOrigin(VgIRoutingNodeRefPtr origin) {
        this.origin = origin;
    }

    public VgIRoutingNodeRefPtr getMOrigin() {
        return origin;
    }

    public void setMDestinations(VgIRoutingNodeRefPtrVector destinations) {
        this.destinations = destinations;
    }

    public VgIRoutingNodeRefPtrVector getMDestinations() {
        return destinations;
    }

    public void setMDestinationsOrder(VgRouteDestinationsOrder destinationsOrder) {
        this.destinationsOrder = destinationsOrder;
    }

    public void setMRequestType(VgRouteRequestType requestType) {
        this.requestType = requestType;
    }

    public VgStringSet getMExcludedAttributes() {
        return excludedAttributes;
    }

    public VgStringSet getMExcludedModalities() {
        return excludedModalities;
    }
}
