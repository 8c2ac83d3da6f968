// Stands in for the map engine (libVisioMove): a buffer of bytes (image files for textures).
package com.renlevex.libVisioMove;

public class VgBinaryBuffer {
    private final byte[] data;

    public VgBinaryBuffer(byte[] data, boolean owned) {
        this.data = data;
    }

    byte[] data() { return data; }
}
