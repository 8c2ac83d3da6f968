// Stands in for the map engine (libVisioMove): the icon shown on a place; none when unset.
package com.renlevex.libVisioMove;

public class VgPlaceIconDescriptor {
    VgITextureRefPtr icon;

    public void setMIcon(VgITextureRefPtr icon) {
        this.icon = icon;
    }
}
