// Stands in for the map engine (libVisioMove): holder of a point descriptor, forwarding to it.
package com.renlevex.libVisioMove;

public class VgPointDescriptorRefPtr {
    private VgPointDescriptor descriptor;

    VgPointDescriptorRefPtr(VgPointDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    public static VgPointDescriptorRefPtr getNull() { return new VgPointDescriptorRefPtr(null); }

    public boolean isValid() { return descriptor != null; }

    public VgPointDescriptor get() { return descriptor; }

    public void set(VgPointDescriptor descriptor) { this.descriptor = descriptor; }

    public void setMID(String id) { descriptor.id = id; }

    public void setMPosition(VgPosition position) { descriptor.position = new VgPosition(position); }

    public void setMAnchorPosition(VgAnchorMode anchor) { descriptor.anchorPosition = anchor; }

    public void setMAltitudeMode(VgAltitudeMode mode) { descriptor.altitudeMode = mode; }

    public void setMDrawOnTop(boolean drawOnTop) { descriptor.drawOnTop = drawOnTop; }

    public void setMZIndex(int zIndex) { descriptor.zIndex = zIndex; }

    public void setMGeometryConstantSizeDistance(float distance) { descriptor.geometryConstantSizeDistance = distance; }

    public void setMScale(float scale) { descriptor.scale = scale; }

    public void setMVisibilityRampStartVisible(double distance) { descriptor.visibilityRampStartVisible = distance; }

    public void setMVisibilityRampFullyVisible(double distance) { descriptor.visibilityRampFullyVisible = distance; }

    public void setMVisibilityRampStartInvisible(double distance) { descriptor.visibilityRampStartInvisible = distance; }

    public void setMVisibilityRampFullyInvisible(double distance) { descriptor.visibilityRampFullyInvisible = distance; }

    public void setMHeading(float heading) { descriptor.heading = heading; }

    public void setMHeadingOrientationType(VgOrientationType type) { descriptor.headingOrientationType = type; }

    public void setMPitchOrientationType(VgOrientationType type) { descriptor.pitchOrientationType = type; }

    public void setMRollOrientationType(VgOrientationType type) { descriptor.rollOrientationType = type; }

    public VgMarkerDescriptorVector getMMarkerDescriptors() { return descriptor.markers; }
}
