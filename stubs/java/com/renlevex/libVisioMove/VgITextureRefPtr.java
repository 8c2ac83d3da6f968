// Stands in for the map engine (libVisioMove): holder of a texture.
package com.renlevex.libVisioMove;

public class VgITextureRefPtr {
    private VgITexture texture;

    public VgITextureRefPtr(VgITextureRefPtr other) {
        // Shares the other holder's texture; a null argument gives an empty holder.
        texture = other == null ? null : other.texture;
    }

    VgITextureRefPtr(VgITexture texture) {
        this.texture = texture;
    }

    public static VgITextureRefPtr getNull() { return new VgITextureRefPtr((VgITexture) null); }

    public boolean isValid() { return texture != null; }

    public VgITexture get() { return texture; }

    public void set(VgITexture texture) { this.texture = texture; }
}
