package com.renlevex.visiomoveessential.internal.data;

import android.os.Build;

import com.renlevex.visiomoveessential.models.VMESceneContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Represents the entire site and the buildings
 */
public class Site {

    public String name;
    private String shortName;
    public LinkedHashMap<String, Building> buildings = new LinkedHashMap<>();
    public String defaultBuilding;
    public String layer;

    public Site() {
    }

    /**
     * Parse the JSONObject and fill the fields
     *
     * @param json_site the JSON site to parse
     */
    public Site(final JSONObject json_site) {
        this.name = json_site.optString("name");
        this.shortName = json_site.optString("shortName");
        this.layer = json_site.optString("layer");
        this.defaultBuilding = json_site.optString("defaultBuilding");

        JSONObject djBuildings = json_site.optJSONObject("buildings");
        if (null != djBuildings) {
            Iterator<String> it = djBuildings.keys();

            while (it.hasNext()) {
                String bd_id = it.next();
                JSONObject djBuilding = djBuildings.optJSONObject(bd_id);
                Building newBuilding = new Building(bd_id, djBuilding);
                this.buildings.put(bd_id, newBuilding);
            }

            // JSON key order is not guaranteed, so buildings are reordered by displayIndex.
            this.buildings = this.sortBuildings(this.buildings);
        }
    }

    /**
     * Returns the VMEScene context based on a layer name.
     * If it's the site layer the context will be outside.
     * If not we'll iterate in the different floors until we found the correct one.
     *
     * @param layerId the layer ID to find.
     * @return the Context link to the layer ID if found
     */
    public VMESceneContext findContext(final String layerId) {

        // A null layerId would throw here when the site has a layer.
        if (this.hasLayer() && this.layer.contentEquals(layerId)) {
            return new VMESceneContext();
        }

        for (Map.Entry<String, Building> e : this.buildings.entrySet()) {
            for (Map.Entry<String, FloorInfo> fl : e.getValue().floors.entrySet()) {
                // Look for specific layer
                if (fl.getValue().layer.equals(layerId)) {
                    return new VMESceneContext(e.getValue().buildingId, fl.getValue().key);
                }
            }
        }
        return null;
    }

    /**
     * We resolve the floor ID specified in the context by going through
     * the buildings list.
     *
     * @param vmSceneCtx the context to resolve in order to get the Floor ID
     * @return the floor ID layer name
     */
    public String resolveFloorId(final VMESceneContext vmSceneCtx) {

        // Returns null for an outside context on a site without a layer.
        if (vmSceneCtx.isOutside()) {
            if (this.hasLayer()) {
                return this.layer;
            }
        } else {
            Building bd = this.buildings.get(vmSceneCtx.getBuildingID());
            if (null != bd) {
                FloorInfo fl = bd.floors.get(vmSceneCtx.getFloorID());
                if (null != fl) {
                    return fl.layer;
                }
            }
        }

        return null;
    }

    /**
     * Returns a new map ordered by ascending displayIndex; buildings with equal indexes keep their
     * original relative order because the sort is stable.
     */
    public LinkedHashMap<String, Building> sortBuildings(LinkedHashMap<String, Building> input) {

        List<String> listKeys = new ArrayList(input.keySet());
        List<Building> listValues = new ArrayList(input.values());
        Collections.sort(listValues, new Comparator<Building>() {
            @Override
            public int compare(Building c1, Building c2) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    return Integer.compare(c1.displayIndex, c2.displayIndex);
                } else {
                    if (c1.displayIndex == c2.displayIndex) return 0;
                    return c1.displayIndex < c2.displayIndex ? -1 : 1;
                }
            }
        });
        Collections.sort(listKeys);

        LinkedHashMap<String, Building> sortedMap = new LinkedHashMap<>();

        for (Building val : listValues) {

            Iterator<String> keyIter = listKeys.iterator();

            while (keyIter.hasNext()) {
                String key = keyIter.next();

                // Each value is matched back to its key by equals, and removing the key stops a
                // duplicate value from reusing it.
                if (input.get(key).equals(val)) {
                    keyIter.remove();
                    sortedMap.put(key, val);
                    break;
                }

            }
        }

        return sortedMap;
    }

    public List<Building> collectBuildings(Building building, FloorInfo floorInfo) {

        List<Building> relatedBuildings = new ArrayList<>();

        if (building != null) {
            relatedBuildings.add(building);
        }

        if (floorInfo != null) {
            // Connected floors whose building cannot be found are skipped, and duplicates are not
            // removed.
            for (String floorID : floorInfo.connectedFloors) {
                Building connected = this.findBuildingOfFloor(floorID);
                if (connected != null) {
                    relatedBuildings.add(connected);
                }
            }
        }

        return Collections.unmodifiableList(relatedBuildings);
    }

    public List<FloorInfo> collectFloors(FloorInfo floorInfo) {

        List<FloorInfo> relatedFloors = new ArrayList<>();
        if (floorInfo != null) {
            relatedFloors.add(floorInfo);

            for (String connectedFloorID : floorInfo.connectedFloors) {
                Building connectedBuilding = this.findBuildingOfFloor(connectedFloorID);
                if (connectedBuilding != null) {
                    FloorInfo connected = connectedBuilding.findFloor(connectedFloorID);
                    if (connected != null) {
                        relatedFloors.add(connected);
                    }
                }
            }
        }
        return Collections.unmodifiableList(relatedFloors);
    }

    public void updateFrom(JSONObject json_site) {
        // Update the site itself.
        JSONObject djSite = json_site.optJSONObject(this.layer);
        if (djSite != null) {
            this.name = djSite.optString("name", this.name);
            this.shortName = djSite.optString("shortName", this.shortName);
        }

        // Now, update the buildings and their floors.
        for (Map.Entry<String, Building> entry : this.buildings.entrySet()) {
            entry.getValue().updateFrom(json_site);
        }
    }

    public boolean hasLayer() {
        return this.layer != null && !this.layer.isEmpty();
    }

    /**
     * Results are written into slot 0 of the caller's arrays. Returns true when the selection
     * resolves, including the case where both ids are empty on a layered site, which means
     * outside.
     */
    public boolean resolveSelection(String buildingID, String floorID, Building[] buildings_array, FloorInfo[] floors_array) {
        // If buildingID or floorID are missing, no building or floor is selected.
        if (((null == buildingID) || buildingID.isEmpty()) && ((null == floorID) || floorID.isEmpty())) {
            // With the exception of non-layered sites
            if ((this.layer != null) && (!this.layer.isEmpty())) {
                buildings_array[0] = null;
                floors_array[0] = null;
                return true;
            }
        }

        if ((buildingID != null) && (!buildingID.isEmpty())) {
            // Lookup a building by ID. Fail if not found.
            buildings_array[0] = this.buildings.get(buildingID);
            if (buildings_array[0] == null) {
                return false;
            }

            // If a floorID is specified, lookup for it. Fail if not found.
            if ((floorID != null) && !floorID.isEmpty()) {
                floors_array[0] = buildings_array[0].findFloor(floorID);
                // With an explicit floor, a missing floor fails instead of falling back to the
                // default.
                return floors_array[0] != null;
            }
            // If no floorID is specified, check for a default floor.
            else if ((buildings_array[0].defaultFloor != null) && !buildings_array[0].defaultFloor.isEmpty()) {
                floors_array[0] = buildings_array[0].findFloor(buildings_array[0].defaultFloor);
                if (floors_array[0] == null) {
                    // When the default floor is not found, take the base floor.
                    floors_array[0] = buildings_array[0].findFloorByOrder(0);
                }
                return floors_array[0] != null;
            }
        }
        // If there's no buildingID, only floorID is specified.
        else if ((floorID != null) && !floorID.isEmpty()) {
            // Look for the building containing the specified floor ID.
            // In this case. the floor defines the building, and we don't use the default building.
            Building bd = this.findBuildingOfFloor(floorID);
            buildings_array[0] = bd;
            if (bd == null) {
                return false;
            }
            FloorInfo fi = bd.findFloor(floorID);
            floors_array[0] = fi;
            return fi != null;
        }

        // Reached when only a buildingID is given and the building has no default floor, or when
        // neither id is given on a site without a layer.
        return false;
    }

    /**
     * Returns the building containing the given floor, or null.
     */
    public Building findBuildingOfFloor(String floorID) {
        for (Map.Entry<String, Building> entry : this.buildings.entrySet()) {
            for (Map.Entry<String, FloorInfo> fl : entry.getValue().floors.entrySet()) {
                // Search for the floor which description contains the floor ID searched
                if (fl.getValue().key.equals(floorID)) {
                    return entry.getValue();
                }
            }
        }
        return null;
    }

    public boolean hasBuildings() {
        return this.buildings.size() > 0;
    }

    public VMESceneContext getDefaultContext() {

        String b_id;
        VMESceneContext context = null;

        if (!this.hasBuildings()) {
            if (this.hasLayer()) {
                context = new VMESceneContext();
            }
        } else {
            if ((this.defaultBuilding == null) || this.defaultBuilding.isEmpty()) {
                /* We stop at the first item having the display index 0 */
                b_id = null;
                for (Building building : this.buildings.values()) {
                    if (building.displayIndex == 0) {
                        b_id = building.buildingId;
                        break;
                    }
                }
            } else {
                b_id = this.defaultBuilding;
            }

            if (b_id != null) {
                Building bd = this.buildings.get(b_id);
                if (bd != null) {
                    context = bd.defaultContext();
                }
            }
        }

        return context;
    }
    public String getFloorLabel(String layerId) {
        // Throws if layerId matches no layer, because findContext then returns null.
        VMESceneContext ctx = this.findContext(layerId);
        if (ctx.isOutside()) {
            return this.layer;
        }
        Building bd = this.findBuildingOfFloor(ctx.getFloorID());
        FloorInfo fi = bd.floors.get(ctx.getFloorID());
        return fi.name;
    }
}
