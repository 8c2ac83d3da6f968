package com.renlevex.visiomoveessential.internal.utils;

import com.renlevex.libVisioMove.VgIMapModule;
import com.renlevex.libVisioMove.VgPOIDescriptor;

import java.util.HashMap;
import java.util.Map;

/**
 * Simple POI descriptor cache backed by the map module
 */
public class PoiDescriptorCache implements PoiDescriptorSource {
    /**
     * Descriptors are cached per place ID and kept until removeDescriptor is called.
     */
    VgIMapModule mapModule;
    Map<String, VgPOIDescriptor> descriptors = new HashMap<>();

    /**
     * Constructs the POI descriptor cache
     * @param pMapModule map module
     */
    public PoiDescriptorCache(VgIMapModule pMapModule) {
        this.mapModule = pMapModule;
    }

    /**
     * Gets the POI descriptor for the given place
     *
     * @param pPlaceID the place id
     * @return the POI descriptor, or null when no POI descriptor could be found
     */
    @Override
    public VgPOIDescriptor getDescriptor(String pPlaceID) {
        VgPOIDescriptor result = descriptors.get(pPlaceID);
        // A miss asks the map module; failed lookups are not cached, so the same missing ID is
        // queried again on every call.
        if (result == null) {
            result = new VgPOIDescriptor();
            if (mapModule.queryPOIDescriptor(pPlaceID, result)) {
                descriptors.put(pPlaceID, result);
            } else {
                // Discards the partly filled descriptor so callers get null rather than an empty
                // object.
                result = null;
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
        descriptors.remove(pPlaceID);
    }
}
