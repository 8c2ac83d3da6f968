package com.renlevex.visiomoveessential.enums;

/**
 * An enum describing the display mode of a place.
 */
@SuppressWarnings("unused")
public enum VMEPlaceDisplayMode {
    /** The place is inlaid in the scene, relative to the floor's angle. */
    INLAY,
    /** The place is overlaid on top of the scene. */
    OVERLAY
}
