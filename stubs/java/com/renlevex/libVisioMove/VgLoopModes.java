// Stands in for the map engine (libVisioMove): the names of the animation loop modes.
package com.renlevex.libVisioMove;

public class VgLoopModes {
    public static String getMscNoLoop() { return "noLoop"; }
}
