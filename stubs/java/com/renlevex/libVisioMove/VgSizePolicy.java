// Stands in for the map engine (libVisioMove): how a point's marker is sized.
package com.renlevex.libVisioMove;

public enum VgSizePolicy {
    eVgSizePolicyFitRectangle
}
