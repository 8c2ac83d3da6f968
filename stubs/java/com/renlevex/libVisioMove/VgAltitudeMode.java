// Stands in for the map engine (libVisioMove): how a point's altitude is read.
package com.renlevex.libVisioMove;

public enum VgAltitudeMode {
    eAbsolute, eRelative
}
