// Stands in for the map engine (libVisioMove): a texture, kept as its image bytes or its uniform colour (nothing is uploaded).
package com.renlevex.libVisioMove;

public class VgITexture {
    private final byte[] image;
    private final VgColor color;

    VgITexture(byte[] image, VgColor color) {
        this.image = image;
        this.color = color;
    }
}
