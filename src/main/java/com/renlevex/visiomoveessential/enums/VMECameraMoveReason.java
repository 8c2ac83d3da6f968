package com.renlevex.visiomoveessential.enums;

/**
 * An enum describing the possible reasons for the movement of the camera.
 */
public enum VMECameraMoveReason {

    /**
     * Due to an animation.
     */
    ANIMATION,

    /**
     * Due to a developer animation method (moveCamera/animateCameraWithCallback).
     */
    DEVELOPER_ANIMATION,

    /**
     * Due to a user gesture.
     */
    GESTURE
}
