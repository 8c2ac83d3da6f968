/*
 * An "ExploreRequest" signal that moves the view by either a camera update or a scene update. Each
 * of the two payload constructors sets one of cameraUpdate and sceneUpdate and leaves the other
 * null. The no-argument constructor leaves both null.
 */
package com.renlevex.visiomoveessential.internal.signals;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;
import com.renlevex.visiomoveessential.callbacks.VMEAnimationCallback;
import com.renlevex.visiomoveessential.enums.VMECameraMoveReason;
import com.renlevex.visiomoveessential.models.VMECameraUpdate;
import com.renlevex.visiomoveessential.models.VMESceneUpdate;

@Signal(name = "ExploreRequest")
public class ExploreRequestSignal extends AbstractSignal {

    public ExploreRequestSignal() {
    }

    public ExploreRequestSignal(VMECameraUpdate cameraUpdate,
                                boolean animated) {
        this.cameraUpdate = cameraUpdate;
        this.sceneUpdate = null;
        this.animated = animated;
    }

    public ExploreRequestSignal(VMESceneUpdate sceneUpdate,
                                boolean animated) {
        this.cameraUpdate = null;
        this.sceneUpdate = sceneUpdate;
        this.animated = animated;
    }

    public VMECameraUpdate cameraUpdate;
    public VMESceneUpdate sceneUpdate;

    /**
     * These defaults apply whichever constructor runs. Animated starts true and reason starts as
     * ANIMATION, while duration stays 0 and callback stays null until a sender sets them.
     */
    public boolean animated = true;
    public VMECameraMoveReason reason = VMECameraMoveReason.ANIMATION;
    public float duration;
    public VMEAnimationCallback callback;
}
