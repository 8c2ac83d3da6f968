package com.renlevex.visiomoveessential.enums;

/**
 * An enum describing the altitude mode of a place.
 */
public enum VMEPlaceAltitudeMode {
    /** The 3D position of the place is the place's position plus eventually the
     * floor altitude (if initially defined).
     */
    RELATIVE,

    /** The 3D position of the place is defined by its position and its altitude.
     */
    ABSOLUTE
}
