/*
 * Builds a filtered copy of a site's buildings as soon as it is constructed. It skips null or
 * unnamed buildings and copies each remaining building's fields into a new Building. Only floors
 * with a non-empty name are kept. Buildings left with no floors are dropped. The results sit in
 * entries, keyed by building id in the order the source map is iterated.
 */
package com.renlevex.visiomoveessential.internal.data;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class SceneBuilder {
    public LinkedHashMap<String, Building> entries = new LinkedHashMap<String, Building>();

    private Site source;

    public SceneBuilder(Site source) {
        this.source = source;
        this.buildEntries();
    }

    protected HashMap<String, FloorInfo> collectValidItems(Building input) {
        HashMap<String, FloorInfo> output = new HashMap<String, FloorInfo>();

        // input.floors must be non-null; each floor is checked only for its name.
        for (FloorInfo floor : input.floors.values()) {

            if ( (null == floor.name) || (floor.name.isEmpty()) ) {
                continue;
            }

            // Keyed by floor.key, so with duplicate keys the last floor read wins.
            output.put(floor.key, floor);
        }

        return output;
    }

    protected void buildEntries() {
        for (Building buildingInfo : this.source.buildings.values()) {

            if ( (null == buildingInfo || null == buildingInfo.name) || (buildingInfo.name.isEmpty()) ) {
                continue;
            }

            Building entry = new Building(buildingInfo.buildingId);
            entry.name = buildingInfo.name;
            entry.description = buildingInfo.description;
            entry.defaultFloor = buildingInfo.defaultFloor;
            entry.displayIndex = buildingInfo.displayIndex;
            entry.shortName = buildingInfo.shortName;
            entry.exploreFrom = buildingInfo.exploreFrom;
            entry.exploreTo = buildingInfo.exploreTo;

            entry.floors = this.collectValidItems(buildingInfo);

            // A building whose floors are all unnamed is left out entirely.
            if ( entry.floors.values().size() > 0 ) {
                // A repeated building id replaces the earlier entry but keeps its original place
                // in the order.
                this.entries.put(entry.buildingId, entry);
            }
        }
    }
}
