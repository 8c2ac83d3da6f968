package com.renlevex.visiomoveessential.internal.utils;

import com.renlevex.libVisioMove.VgPOIDescriptor;

/**
 * An object containing POI descriptors
 */
public interface PoiDescriptorSource {
    /**
     * Gets the POI descriptor for the given place
     * @param pPlaceID the place id
     * @return the POI descriptor, or null when no POI descriptor could be found
     */
    VgPOIDescriptor getDescriptor(String pPlaceID);

    /**
     * Removes a descriptor from the cache (when it is no longer needed)
     * @param pPlaceID place ID of which no future descriptors are needed
     */
    void removeDescriptor(String pPlaceID);
}
