// Stands in for the map engine (libVisioMove): holder of an icon marker descriptor, forwarding to it.
package com.renlevex.libVisioMove;

public class VgIconMarkerDescriptorRefPtr {
    private VgIconMarkerDescriptor descriptor;

    VgIconMarkerDescriptorRefPtr(VgIconMarkerDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    public static VgIconMarkerDescriptorRefPtr getNull() { return new VgIconMarkerDescriptorRefPtr(null); }

    public boolean isValid() { return descriptor != null; }

    public VgIconMarkerDescriptor get() { return descriptor; }

    public void set(VgIconMarkerDescriptor descriptor) { this.descriptor = descriptor; }

    public void setMIcon(VgITextureRefPtr icon) { descriptor.icon = new VgITextureRefPtr(icon); }
}
