// Stands in for the map engine (libVisioMove): where a place is (layer, centre, footprint, heading, height).
package com.renlevex.libVisioMove;

public class VgPOIDescriptor {
    private VgPosition center = new VgPosition();
    private String layerName = "";
    private VgPositionVector boundingPositions = new VgPositionVector();
    private double heading;
    private double height;

    public VgPosition getMCenter() {
        return center;
    }

    public void setMCenter(VgPosition center) {
        this.center = center;
    }

    public String getMLayerName() {
        return layerName;
    }

    public void setMLayerName(String layerName) {
        this.layerName = layerName;
    }

    public VgPositionVector getMBoundingPositions() {
        return boundingPositions;
    }

    public void setMBoundingPositions(VgPositionVector boundingPositions) {
        this.boundingPositions = boundingPositions;
    }

    public double getMHeading() {
        return heading;
    }

    public void setMHeading(double heading) {
        this.heading = heading;
    }

    public double getMHeight() {
        return height;
    }

    public void setMHeight(double height) {
        this.height = height;
    }
}
