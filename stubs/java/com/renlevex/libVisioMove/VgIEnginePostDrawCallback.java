// Stands in for the map engine (libVisioMove): a callback run after each frame.
package com.renlevex.libVisioMove;

public abstract class VgIEnginePostDrawCallback {
    public abstract void postDraw(VgIEngineContext context);
}
