// Stands in for the map engine (libVisioMove): holder of a binary buffer.
package com.renlevex.libVisioMove;

public class VgBinaryBufferConstRefPtr {
    private VgBinaryBuffer buffer;

    public VgBinaryBufferConstRefPtr() {
    }

    public static VgBinaryBufferConstRefPtr getNull() { return new VgBinaryBufferConstRefPtr(); }

    public boolean isValid() { return buffer != null; }

    public VgBinaryBuffer get() { return buffer; }

    public void set(VgBinaryBuffer buffer) { this.buffer = buffer; }
}
