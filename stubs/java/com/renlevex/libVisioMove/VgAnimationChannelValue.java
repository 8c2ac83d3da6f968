// Stands in for the map engine (libVisioMove): the current value of an animation channel.
package com.renlevex.libVisioMove;

public class VgAnimationChannelValue {
    private final float value;

    VgAnimationChannelValue(float value) {
        this.value = value;
    }

    public void getFloat(float[] out) {
        out[0] = value;
    }
}
