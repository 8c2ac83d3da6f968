package com.renlevex.visiomoveessential.internal.utils;

import com.renlevex.libVisioMove.VgPOIDescriptor;
import com.renlevex.visiomoveessential.internal.data.Building;
import com.renlevex.visiomoveessential.internal.data.FloorInfo;
import com.renlevex.visiomoveessential.internal.data.Site;

import java.util.HashMap;
import java.util.Map;

/**
 * A POI descriptor source backed by another source
 */
public class ChainedPoiDescriptorSource implements PoiDescriptorSource {
    /**
     * Falls back to synthesising a floor descriptor from its building when the base cache has none
     * for the ID.
     */
    PoiDescriptorCache baseCache;
    Site site;
    Map<String, VgPOIDescriptor> descriptors = new HashMap<>();

    public ChainedPoiDescriptorSource(PoiDescriptorCache pBaseCache, Site pSite) {
        this.baseCache = pBaseCache;
        this.site = pSite;
    }

    /**
     * Gets the POI descriptor for the given place
     *
     * @param pPlaceID the place id
     * @return the POI descriptor, or null when no POI descriptor could be found
     */
    @Override
    public VgPOIDescriptor getDescriptor(String pPlaceID) {
        // The base cache wins, so a real descriptor for the ID is preferred over a synthesised
        // one.
        VgPOIDescriptor result = baseCache.getDescriptor(pPlaceID);
        if (result == null) {
            result = descriptors.get(pPlaceID);
            if (result == null) {

                // The ID is treated as a floor ID here; anything that is not a floor of a known
                // building yields null.
                Building building = site.findBuildingOfFloor(pPlaceID);
                if (building != null) {
                    VgPOIDescriptor buildingDescriptor = baseCache.getDescriptor(building.buildingId);
                    if (buildingDescriptor != null) {
                        FloorInfo floorInfo = building.findFloor(pPlaceID);
                        if (floorInfo != null) {
                            // Copies the building's footprint, centre, heading and height, but
                            // places it on the floor's own layer.
                            result = new VgPOIDescriptor();
                            result.setMBoundingPositions(buildingDescriptor.getMBoundingPositions());
                            result.setMCenter(buildingDescriptor.getMCenter());
                            result.setMHeading(buildingDescriptor.getMHeading());
                            result.setMHeight(buildingDescriptor.getMHeight());
                            result.setMLayerName(floorInfo.layer);
                            // Only successful syntheses are stored; a failed one is retried next
                            // time.
                            descriptors.put(pPlaceID, result);
                        }
                    }
                }

            }
        }

        return result;
    }

    /**
     * Removes a descriptor from the cache (when it is no longer needed)
     *
     * @param pPlaceID place ID of which no future descriptors are needed
     */
    @Override
    public void removeDescriptor(String pPlaceID) {
        // Both levels are cleared so neither returns a stale descriptor afterwards.
        baseCache.removeDescriptor(pPlaceID);
        descriptors.remove(pPlaceID);
    }
}
