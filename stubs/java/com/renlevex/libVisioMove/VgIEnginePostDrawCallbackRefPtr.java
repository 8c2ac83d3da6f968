// Stands in for the map engine (libVisioMove): holder of a post-draw callback.
package com.renlevex.libVisioMove;

public class VgIEnginePostDrawCallbackRefPtr {
    private VgIEnginePostDrawCallback callback;

    public VgIEnginePostDrawCallbackRefPtr(VgIEnginePostDrawCallback callback) {
        this.callback = callback;
    }

    public static VgIEnginePostDrawCallbackRefPtr getNull() { return new VgIEnginePostDrawCallbackRefPtr(null); }

    public boolean isValid() { return callback != null; }

    public VgIEnginePostDrawCallback get() { return callback; }

    public void set(VgIEnginePostDrawCallback callback) { this.callback = callback; }
}
