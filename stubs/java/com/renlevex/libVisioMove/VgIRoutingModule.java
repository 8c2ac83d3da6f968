// Stands in for the map engine (libVisioMove): the routing graph's solver, modalities and attributes.
package com.renlevex.libVisioMove;

import java.util.LinkedHashSet;
import java.util.Set;

public class VgIRoutingModule {
    private final VgIDatabase database;
    private final VgIRoutingSolver solver;

    VgIRoutingModule(VgIDatabase database) {
        this.database = database;
        this.solver = new VgIRoutingSolver(database);
    }

    public VgIRoutingSolver getRoutingSolver() {
        return solver;
    }

    /** Every modality on an edge of the graph. */
    public void getAllModalityNames(VgStringVector out) {
        Set<String> names = new LinkedHashSet<>();
        VgIDatabase.Config config = database.config;
        if (config != null) {
            for (VgIDatabase.Edge edge : config.edges) {
                names.add(edge.modality);
            }
        }
        out.items.addAll(names);
    }

    /** Every attribute on an edge of the graph. */
    public void getAllAttributeNames(VgStringVector out) {
        Set<String> names = new LinkedHashSet<>();
        VgIDatabase.Config config = database.config;
        if (config != null) {
            for (VgIDatabase.Edge edge : config.edges) {
                names.addAll(edge.attributes);
            }
        }
        out.items.addAll(names);
    }
}
