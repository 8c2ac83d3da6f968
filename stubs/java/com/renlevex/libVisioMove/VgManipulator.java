// Stands in for the map engine (libVisioMove): a camera manipulator; gives the ground bounds the camera sees.
package com.renlevex.libVisioMove;

public class VgManipulator {
    private final VgICamera camera;

    VgManipulator(VgICamera camera) {
        this.camera = camera;
    }

    /** Fills the south-west and north-east corners of the ground seen at the screen corners; false if one sees the sky. */
    public boolean getBoundaries(VgPosition southWest, VgPosition northEast) {
        double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        VgPosition p = new VgPosition();
        for (int corner = 0; corner < 4; corner++) {
            if (!camera.pickGeographicPoint(corner % 2, corner / 2, p)) {
                return false;
            }
            minX = Math.min(minX, p.getMXOrLongitude());
            maxX = Math.max(maxX, p.getMXOrLongitude());
            minY = Math.min(minY, p.getMYOrLatitude());
            maxY = Math.max(maxY, p.getMYOrLatitude());
        }
        southWest.assign(new VgPosition(minX, minY, 0));
        northEast.assign(new VgPosition(maxX, maxY, 0));
        return true;
    }
}
