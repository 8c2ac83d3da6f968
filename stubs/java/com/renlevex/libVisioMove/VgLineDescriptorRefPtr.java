// Stands in for the map engine (libVisioMove): holder of a line descriptor, forwarding to it.
package com.renlevex.libVisioMove;

public class VgLineDescriptorRefPtr {
    private VgLineDescriptor descriptor;

    VgLineDescriptorRefPtr(VgLineDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    public static VgLineDescriptorRefPtr getNull() { return new VgLineDescriptorRefPtr(null); }

    public boolean isValid() { return descriptor != null; }

    public VgLineDescriptor get() { return descriptor; }

    public void set(VgLineDescriptor descriptor) { this.descriptor = descriptor; }

    /** A new descriptor with copies of all the values. */
    public VgLineDescriptorRefPtr copy() { return new VgLineDescriptorRefPtr(descriptor.copy()); }

    public VgPositionVector getMPositions() { return descriptor.positions; }

    public void setMPositions(VgPositionVector positions) { descriptor.positions = new VgPositionVector(positions); }

    public VgFloatVector getMWidths() { return descriptor.widths; }

    public VgColorVector getMColors() { return descriptor.colors; }

    public void setMDrawOnTop(boolean drawOnTop) { descriptor.drawOnTop = drawOnTop; }

    public void setMHaveCaps(boolean haveCaps) { descriptor.haveCaps = haveCaps; }

    public void setMVisibilityRampStartVisible(double distance) { descriptor.visibilityRampStartVisible = distance; }

    public void setMVisibilityRampFullyVisible(double distance) { descriptor.visibilityRampFullyVisible = distance; }

    public void setMVisibilityRampStartInvisible(double distance) { descriptor.visibilityRampStartInvisible = distance; }

    public void setMVisibilityRampFullyInvisible(double distance) { descriptor.visibilityRampFullyInvisible = distance; }

    public void setMTextureAnimationSpeed(float speed) { descriptor.textureAnimationSpeed = speed; }

    public void setMLineType(VgLineType lineType) { descriptor.lineType = lineType; }

    public void setMTextureSize(float size) { descriptor.textureSize = size; }

    public void setMMaxCornerRadius(float radius) { descriptor.maxCornerRadius = radius; }

    public void setMMinTesselationDist(float distance) { descriptor.minTesselationDist = distance; }

    public void setMTexture(VgITextureRefPtr texture) { descriptor.texture = new VgITextureRefPtr(texture); }
}
