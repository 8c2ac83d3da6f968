// Stands in for the map engine (libVisioMove): the colours of a place's top and bottom.
package com.renlevex.libVisioMove;

public class VgPlaceColorDescriptor {
    VgColor topColor;
    VgColor bottomColor;

    public void setMTopColor(VgColor color) {
        topColor = color;
    }

    public void setMBottomColor(VgColor color) {
        bottomColor = color;
    }
}
