// Stands in for the map engine (libVisioMove): place colours by place id.
package com.renlevex.libVisioMove;

import java.util.LinkedHashMap;
import java.util.Map;

public class VgPlaceColorDescriptorMap {
    final Map<String, VgPlaceColorDescriptor> colors = new LinkedHashMap<>();

    public void set(String placeId, VgPlaceColorDescriptor descriptor) {
        colors.put(placeId, descriptor);
    }
}
