// Stands in for the map engine (libVisioMove): told when the position moves on to another instruction.
package com.renlevex.libVisioMove;

public class VgINavigationListener {
    public void notifyNewInstruction(VgINavigationConstRefPtr navigation, long instructionIndex) {
    }

    public void notifyPositionUpdated(VgINavigationConstRefPtr navigation, VgPosition position, double direction) {
    }
}
