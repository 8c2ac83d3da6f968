// Stands in for the map engine (libVisioMove): called when an animation ends.
package com.renlevex.libVisioMove;

public abstract class VgIAnimationCallback {
    public abstract void onFinish(VgAnimationRefPtr animation);
}
