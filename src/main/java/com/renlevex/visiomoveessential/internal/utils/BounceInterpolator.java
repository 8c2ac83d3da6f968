package com.renlevex.visiomoveessential.internal.utils;

import android.animation.TimeInterpolator;

/**
 * Reaches the end at a third of the time, drops back by a third and bounces up to the end again:
 * 1 - |cos(1.5 pi t)| (1 - t).
 */
public class BounceInterpolator implements TimeInterpolator {
    @Override
    public float getInterpolation(float t) {
        // t = 0 gives 0, 1/3 gives 1, 2/3 gives 2/3 and 1 gives 1. The (1 - t) factor lowers each
        // bounce.
        return (float) (1 - Math.abs(Math.cos(t * Math.PI * 1.5)) * (1 - t));
    }
}
