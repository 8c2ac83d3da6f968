/*
 * Builds one building's floor model from JSON keyed by floor ID and stacks the floors vertically.
 * The constructor parses each floor and takes the floor with the smallest non-negative levelIndex
 * as the reference. layoutFloors then gives every FloorInfo a stackBase measured from that
 * reference. Lookups scan the floors map, and updateFrom reapplies text overrides from a site-wide
 * JSON object to the building and its floors.
 */
package com.renlevex.visiomoveessential.internal.data;

import com.renlevex.visiomoveessential.models.VMESceneContext;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Represents the building information
 */
public class Building {

    public String name;
    public String shortName;
    public String buildingId;
    public String defaultFloor;
    public Boolean exploreTo;
    public Boolean exploreFrom;
    public HashMap<String, FloorInfo> floors = new HashMap<>();
    public int displayIndex;
    public String description;
    /**
     * Key of the floor with the smallest non-negative levelIndex; it stays null when no floor has
     * one, and then layoutFloors applies no shift.
     */
    private String lowestFloorId;

    /**
     * Name and short name fall back to the ID; floors stay empty, no default floor is set and no
     * layout runs.
     */
    public Building(String b_id) {
        this.buildingId = b_id;
        this.name = b_id;
        this.shortName = b_id;
    }

    /**
     * Parse the JSONObject and fill the fields
     *
     * @param json_building the JSON building to parse
     */
    public Building(String b_id, final JSONObject json_building) {

        this.buildingId = b_id;
        this.name = json_building.optString("name", "");
        this.shortName = json_building.optString("shortName", "");
        this.description = json_building.optString("description", "");

        // Default floor
        this.defaultFloor = json_building.optString("defaultFloor", null);

        // Display index
        this.displayIndex = json_building.optInt("displayIndex");

        // Default restriction properties
        this.exploreTo = json_building.optBoolean("exploreTo", true);
        this.exploreFrom = json_building.optBoolean("exploreFrom", true);

        // Parse floors
        FloorInfo lowestFloor = null;
        JSONObject djFloors = json_building.optJSONObject("floors");
        if (null != djFloors) {

            Iterator<String> floorIds = djFloors.keys();
            while (floorIds.hasNext()) {
                String f_id = floorIds.next();
                JSONObject djFloor = djFloors.optJSONObject(f_id);
                FloorInfo floorInfo = new FloorInfo(f_id, djFloor);
                this.floors.put(f_id, floorInfo);

                // Negative level indexes never become the reference floor, so a building whose
                // floors are all below zero keeps lowestFloorId null.
                if ((floorInfo.levelIndex >= 0) && ((null == lowestFloor)
                        || (floorInfo.levelIndex < lowestFloor.levelIndex))) {
                    lowestFloor = floorInfo;
                }
            }

            // If a floor is defined as the lowest floor of the building, memorize it.
            // It will be used to set the elevations
            if (lowestFloor != null) {
                this.lowestFloorId = lowestFloor.key;
                // If defaultFloor is not defined, set it to the lowest floor
                if (this.defaultFloor == null) {
                    this.defaultFloor = this.lowestFloorId;
                }
            }
        }
        this.layoutFloors();
    }

    /**
     * Walks the floors from lowest to highest levelIndex, lowering each floor after the first by
     * its stackHeightMin and advancing by stackHeightMax plus stackGap, then shifts every base so
     * the reference floor sits at 0. For level -1 and level 0, each with max 4, gap 1 and min 2:
     * level -1 gets 0 and y becomes 5; level 0 gets 5-2=3, which becomes baseY; after the shift
     * the bases are -3 and 0.
     */
    private void layoutFloors() {
        List<FloorInfo> floors = this.sortedFloors();

        double y = 0;
        double baseY = 0;
        boolean firstFloor = true;

        for (FloorInfo floor : floors) {
            if (!firstFloor) {
                y -= floor.stackHeightMin;
            }
            firstFloor = false;

            floor.stackBase = y;
            if (floor.key.equals(this.lowestFloorId)) {
                baseY = y;
            }
            y += floor.stackHeightMax + floor.stackGap;
        }

        for (FloorInfo fl : floors) {
            fl.stackBase -= baseY;
        }
    }

    /**
     * Orders by ascending levelIndex; Collections.sort is stable, so floors sharing a level keep
     * the HashMap's iteration order.
     */
    private List<FloorInfo> sortedFloors() {
        LinkedList<FloorInfo> floors = new LinkedList();

        for (Map.Entry<String, FloorInfo> entry : this.floors.entrySet()) {
            floors.add(entry.getValue());
        }

        Collections.sort(floors, new Comparator<FloorInfo>() {
            @Override
            public int compare(FloorInfo lfs, FloorInfo rfs) {
                if (lfs.levelIndex < rfs.levelIndex) {
                    return -1;
                }
                if (lfs.levelIndex > rfs.levelIndex) {
                    return 1;
                }
                return 0;
            }
        });

        return floors;

    }

    /**
     * Returns the first floor with that levelIndex in HashMap iteration order, or null; with
     * duplicate levels, which one wins is not fixed.
     */
    public FloorInfo findFloorByOrder(final int order) {
        for (Map.Entry<String, FloorInfo> entry : this.floors.entrySet()) {
            if (entry.getValue().levelIndex == order) {
                return entry.getValue();
            }
        }

        return null;
    }

    /**
     * Matches on each FloorInfo's own key field rather than the map key, scanning every entry.
     */
    public FloorInfo findFloor(final String key) {
        for (Map.Entry<String, FloorInfo> entry : this.floors.entrySet()) {
            if (entry.getValue().key.equals(key)) {
                return entry.getValue();
            }
        }

        return null;
    }

    /**
     * A non-empty defaultFloor wins even if no such floor exists; the constructor has already set
     * it to the reference floor when the JSON gave none and a reference floor exists.
     */
    public VMESceneContext defaultContext() {

        String floorID;
        if ((this.defaultFloor != null) && !this.defaultFloor.isEmpty()) {
            floorID = this.defaultFloor;
        } else {
            FloorInfo flrInfo = this.findFloorByOrder(0);
            // Without a floor at level 0, the first floor in level order is taken, the one
            // layoutFloors then keeps at base 0; a building without floors gets no floor ID.
            if (flrInfo == null && !this.floors.isEmpty()) {
                flrInfo = this.sortedFloors().get(0);
            }
            floorID = flrInfo != null ? flrInfo.key : "";
        }
        return new VMESceneContext(this.buildingId, floorID);
    }

    /**
     * optString with the current value as fallback leaves any field the override omits unchanged.
     * Floors receive the whole site object and are updated even when no entry exists for this
     * building.
     */
    public void updateFrom(final JSONObject json_site) {

        // Update the building itself
        JSONObject djBuilding = json_site.optJSONObject(this.buildingId);
        if (djBuilding != null) {
            this.name = djBuilding.optString("name", this.name);
            this.shortName = djBuilding.optString("shortName", this.shortName);
            this.description = djBuilding.optString("description", this.description);
        }

        // Now, update all the building's floors.
        for (Map.Entry<String, FloorInfo> entry : this.floors.entrySet()) {
            entry.getValue().applyOverrides(json_site);
        }
    }

}
