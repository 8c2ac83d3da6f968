// Stands in for the map engine (libVisioMove): where a marker is anchored on its point.
package com.renlevex.libVisioMove;

public enum VgAnchorMode {
    eVgTopLeft, eVgTopCenter, eVgTopRight, eVgCenterLeft, eVgCenter, eVgCenterRight, eVgBottomLeft, eVgBottomCenter, eVgBottomRight
}
