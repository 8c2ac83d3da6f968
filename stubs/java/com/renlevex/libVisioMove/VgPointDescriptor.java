// Stands in for the map engine (libVisioMove): what a point is made from.
package com.renlevex.libVisioMove;

public class VgPointDescriptor {
    String id = "";
    VgPosition position = new VgPosition();
    VgAnchorMode anchorPosition;
    VgAltitudeMode altitudeMode;
    boolean drawOnTop;
    int zIndex;
    float geometryConstantSizeDistance;
    float scale = 1;
    double visibilityRampStartVisible;
    double visibilityRampFullyVisible;
    double visibilityRampStartInvisible = Double.POSITIVE_INFINITY;
    double visibilityRampFullyInvisible = Double.POSITIVE_INFINITY;
    float heading;
    VgOrientationType headingOrientationType;
    VgOrientationType pitchOrientationType;
    VgOrientationType rollOrientationType;
    final VgMarkerDescriptorVector markers = new VgMarkerDescriptorVector();

    public static VgPointDescriptorRefPtr create() {
        return new VgPointDescriptorRefPtr(new VgPointDescriptor());
    }
}
