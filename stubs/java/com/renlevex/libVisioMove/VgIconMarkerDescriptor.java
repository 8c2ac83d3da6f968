// Stands in for the map engine (libVisioMove): what an icon marker is made from.
package com.renlevex.libVisioMove;

public class VgIconMarkerDescriptor extends VgMarkerDescriptor {
    VgITextureRefPtr icon = VgITextureRefPtr.getNull();

    public static VgIconMarkerDescriptorRefPtr create() {
        return new VgIconMarkerDescriptorRefPtr(new VgIconMarkerDescriptor());
    }
}
