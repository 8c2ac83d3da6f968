// Stands in for the map engine (libVisioMove): holder of an animation callback.
package com.renlevex.libVisioMove;

public class VgIAnimationCallbackRefPtr {
    private VgIAnimationCallback callback;

    public VgIAnimationCallbackRefPtr(VgIAnimationCallback callback) {
        this.callback = callback;
    }

    public static VgIAnimationCallbackRefPtr getNull() { return new VgIAnimationCallbackRefPtr(null); }

    public boolean isValid() { return callback != null; }

    public VgIAnimationCallback get() { return callback; }

    public void set(VgIAnimationCallback callback) { this.callback = callback; }
}
