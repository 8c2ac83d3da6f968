// Stands in for the map engine (libVisioMove): a line geometry (a route track); keeps its positions, layer, texture and z-index.
package com.renlevex.libVisioMove;

public class VgLine {
    private final VgLineDescriptor descriptor;
    private VgLayer layer;
    private VgITextureRefPtr texture;
    private int zIndex;
    private float textureAnimationSpeed;

    VgLine(VgLineDescriptor descriptor) {
        this.descriptor = descriptor.copy();
        texture = this.descriptor.texture;
        textureAnimationSpeed = this.descriptor.textureAnimationSpeed;
    }

    public void setLayer(VgLayerRefPtr layer) { this.layer = layer.get(); }

    public void setTexture(VgITextureRefPtr texture) { this.texture = new VgITextureRefPtr(texture); }

    public void setZIndex(int zIndex) { this.zIndex = zIndex; }

    public void setTextureAnimationSpeed(float speed) { textureAnimationSpeed = speed; }
}
