// Stands in for the map engine (libVisioMove): makes textures from image bytes or a colour.
package com.renlevex.libVisioMove;

public class VgITextureManager {
    public VgITextureRefPtr createTexture(VgBinaryBufferConstRefPtr buffer) {
        return new VgITextureRefPtr(new VgITexture(buffer.get().data(), null));
    }

    public VgITextureRefPtr createTextureWithUniformColor(VgColor color) {
        return new VgITextureRefPtr(new VgITexture(null, color.copy()));
    }
}
