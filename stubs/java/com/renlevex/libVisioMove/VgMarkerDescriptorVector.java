// Stands in for the map engine (libVisioMove): the marker descriptors of a point descriptor.
package com.renlevex.libVisioMove;

import java.util.ArrayList;
import java.util.List;

public class VgMarkerDescriptorVector {
    final List<VgMarkerDescriptor> markers = new ArrayList<>();

    public void add(VgMarkerDescriptorRefPtr marker) {
        markers.add(marker.get());
    }
}
