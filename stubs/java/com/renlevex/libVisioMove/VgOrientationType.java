// Stands in for the map engine (libVisioMove): how a point turns with the camera.
package com.renlevex.libVisioMove;

public enum VgOrientationType {
    eVgOrientationCameraFacing, eVgOrientationFixed, eVgOrientationFixedModulo180degrees
}
