/*
 * Acts on one spatial object, given at construction, when the engine reports that an animation has
 * finished.
 */
package com.renlevex.visiomoveessential.internal.utils;

import com.renlevex.libVisioMove.VgAnimationRefPtr;
import com.renlevex.libVisioMove.VgIAnimationCallback;
import com.renlevex.libVisioMove.VgLayer;
import com.renlevex.libVisioMove.VgSpatialRefPtr;

/**
 * Hides a layer that has faded out when its animation ends.
 */
public class AnimationEndCallback extends VgIAnimationCallback {
    private final VgSpatialRefPtr spatial;

    public AnimationEndCallback(VgSpatialRefPtr spatial) {
        this.spatial = spatial;
    }

    @Override
    public void onFinish(VgAnimationRefPtr animation) {
        // Only a VgLayer can be hidden; any other spatial object is left untouched.
        if (spatial.get() instanceof VgLayer) {
            ((VgLayer) spatial.get()).setVisible(false);
        }
    }
}
