// Stands in for the map engine (libVisioMove): what navigation instructions are asked for, and for which route.
package com.renlevex.libVisioMove;

public class VgINavigationRequestParameters {
    final VgIRoute route;
    private boolean mergeFloorChangeInstructions;
    boolean firstNodeAsIntersection;
    VgNavigationAlgorithm algorithm = VgNavigationAlgorithm.eNavigationAlgorithmAuto;

    public VgINavigationRequestParameters(VgIRouteRefPtr route) {
        this.route = route == null ? null : route.get();
    }

    public void setMMergeFloorChangeInstructions(boolean merge) {
        mergeFloorChangeInstructions = merge;
    }

    public boolean getMMergeFloorChangeInstructions() {
        return mergeFloorChangeInstructions;
    }

    public void setMFirstNodeAsIntersection(boolean firstNodeAsIntersection) {
        this.firstNodeAsIntersection = firstNodeAsIntersection;
    }

    public void setMAlgorithm(VgNavigationAlgorithm algorithm) {
        this.algorithm = algorithm;
    }
}
