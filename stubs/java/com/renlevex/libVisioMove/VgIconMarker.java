// Stands in for the map engine (libVisioMove): an icon marker; keeps its icon, colour and scale.
package com.renlevex.libVisioMove;

public class VgIconMarker extends VgMarker {
    private VgITextureRefPtr icon;
    private VgColor color;
    private float scale = 1;

    VgIconMarker(VgITextureRefPtr icon) {
        this.icon = new VgITextureRefPtr(icon);
    }

    public void setIcon(VgITextureRefPtr icon) { this.icon = new VgITextureRefPtr(icon); }

    public void setColor(VgColor color) { this.color = color; }

    public void setScale(float scale) { this.scale = scale; }
}
