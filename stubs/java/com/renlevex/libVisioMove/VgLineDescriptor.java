// Stands in for the map engine (libVisioMove): what a line is made from.
package com.renlevex.libVisioMove;

public class VgLineDescriptor {
    VgPositionVector positions = new VgPositionVector();
    final VgFloatVector widths = new VgFloatVector();
    final VgColorVector colors = new VgColorVector();
    boolean drawOnTop;
    boolean haveCaps;
    double visibilityRampStartVisible;
    double visibilityRampFullyVisible;
    double visibilityRampStartInvisible = Double.POSITIVE_INFINITY;
    double visibilityRampFullyInvisible = Double.POSITIVE_INFINITY;
    float textureAnimationSpeed;
    VgLineType lineType;
    float textureSize;
    float maxCornerRadius;
    float minTesselationDist;
    VgITextureRefPtr texture = VgITextureRefPtr.getNull();

    public static VgLineDescriptorRefPtr create() {
        return new VgLineDescriptorRefPtr(new VgLineDescriptor());
    }

    /**
     * Builds new lists and a new texture holder, so later additions to this descriptor's widths or
     * colours, or a change to its holder, leave an already made line unchanged.
     */
    VgLineDescriptor copy() {
        VgLineDescriptor copy = new VgLineDescriptor();
        copy.positions = new VgPositionVector(positions);
        copy.widths.addAll(widths);
        copy.colors.addAll(colors);
        copy.drawOnTop = drawOnTop;
        copy.haveCaps = haveCaps;
        copy.visibilityRampStartVisible = visibilityRampStartVisible;
        copy.visibilityRampFullyVisible = visibilityRampFullyVisible;
        copy.visibilityRampStartInvisible = visibilityRampStartInvisible;
        copy.visibilityRampFullyInvisible = visibilityRampFullyInvisible;
        copy.textureAnimationSpeed = textureAnimationSpeed;
        copy.lineType = lineType;
        copy.textureSize = textureSize;
        copy.maxCornerRadius = maxCornerRadius;
        copy.minTesselationDist = minTesselationDist;
        copy.texture = new VgITextureRefPtr(texture);
        return copy;
    }
}
