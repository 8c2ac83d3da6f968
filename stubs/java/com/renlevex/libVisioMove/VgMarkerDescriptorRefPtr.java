// Stands in for the map engine (libVisioMove): holder of any marker descriptor.
package com.renlevex.libVisioMove;

public class VgMarkerDescriptorRefPtr {
    private VgMarkerDescriptor descriptor;

    public VgMarkerDescriptorRefPtr(VgIconMarkerDescriptorRefPtr descriptor) {
        this.descriptor = descriptor == null ? null : descriptor.get();
    }

    public static VgMarkerDescriptorRefPtr getNull() { return new VgMarkerDescriptorRefPtr(null); }

    public boolean isValid() { return descriptor != null; }

    public VgMarkerDescriptor get() { return descriptor; }

    public void set(VgMarkerDescriptor descriptor) { this.descriptor = descriptor; }
}
