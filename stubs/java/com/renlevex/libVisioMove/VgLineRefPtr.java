// Stands in for the map engine (libVisioMove): holder of a line, forwarding to it.
package com.renlevex.libVisioMove;

public class VgLineRefPtr {
    private VgLine line;

    VgLineRefPtr(VgLine line) {
        this.line = line;
    }

    public static VgLineRefPtr getNull() { return new VgLineRefPtr(null); }

    public boolean isValid() { return line != null; }

    public VgLine get() { return line; }

    public void set(VgLine line) { this.line = line; }

    public void setLayer(VgLayerRefPtr layer) { line.setLayer(layer); }

    public void setTexture(VgITextureRefPtr texture) { line.setTexture(texture); }

    public void setZIndex(int zIndex) { line.setZIndex(zIndex); }

    public void setTextureAnimationSpeed(float speed) { line.setTextureAnimationSpeed(speed); }
}
