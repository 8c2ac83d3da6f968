package com.renlevex.visiomoveessential.internal.utils;

import com.renlevex.libVisioMove.VgPOIDescriptor;

/**
 * A POI descriptor source that doesn't return any POI descriptors
 */
public class NullPoiDescriptorSource implements PoiDescriptorSource {
    @Override
    public VgPOIDescriptor getDescriptor(String pPlaceID) {
        return null;
    }

    @Override
    public void removeDescriptor(String pPlaceID) {

    }
}
