// Stands in for the map engine (libVisioMove): binds the camera's animation.
package com.renlevex.libVisioMove;

import java.util.HashMap;
import java.util.Map;

public class VgAnimationManager {
    private final VgICamera camera;
    private final Map<String, VgAnimation> cameraAnimation = new HashMap<>();

    VgAnimationManager(VgICamera camera) {
        this.camera = camera;
    }

    public void setCameraAnimation(VgAnimationRefPtr animation) {
        VgAnimation.bind(cameraAnimation, "camera", animation.get(), camera);
    }
}
