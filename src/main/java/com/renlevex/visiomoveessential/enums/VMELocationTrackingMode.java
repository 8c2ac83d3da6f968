package com.renlevex.visiomoveessential.enums;

/**
 *  An enum used to describe the modes of location tracking.
 */
public enum VMELocationTrackingMode {

    /**
     * Stop tracking and set the current location marker invisible.
     */
    NONE,

    /**
     * Show the current location on the map, and transfers control of the camera to the user.
     * The user can freely move the map around the current location.
     */
    CUSTOM,

    /**
     * Follow the current location and rotate the camera according to bearing.
     */
    FOLLOW
}
