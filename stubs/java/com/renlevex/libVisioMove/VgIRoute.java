// Stands in for the map engine (libVisioMove): a computed route, leg by leg to each destination.
package com.renlevex.libVisioMove;

import java.util.ArrayList;
import java.util.List;

public class VgIRoute {
    /** One edge, or part of one, walked from "from" to "to". */
    static final class Step {
        double[] from;
        double[] to;
        String fromLayer;
        String toLayer;
        String modality;
        List<String> attributes;
        double length;
        double duration;
    }

    /** The way to one destination, given by its index in the requested destinations. */
    static final class Leg {
        int destination;
        double[] start;
        String startLayer;
        final List<Step> steps = new ArrayList<>();
    }

    final VgIDatabase.Config config;
    final List<Leg> legs = new ArrayList<>();
    double length;
    double duration;

    VgIRoute(VgIDatabase.Config config) {
        this.config = config;
    }
}
