package com.renlevex.visiomoveessential.enums;

/**
 * An enum describing the anchor mode of a place.
 *
 * The default is CENTER.
 * It defines which point in the label's frame best matches
 * the geographic coordinates of the place.
 */
@SuppressWarnings("unused")
public enum VMEPlaceAnchorMode {

    /**
     * The top left corner of the label matches the place geographic coordinates.
     */
    TOP_LEFT,

    /**
     * The top center of the label matches the place geographic coordinates.
     */
    TOP_CENTER,

    /**
     * The top right corner of the label matches the place geographic coordinates.
     */
    TOP_RIGHT,

    /**
     * The left center of the label matches the place geographic coordinates.
     */
    CENTER_LEFT,

    /**
     * The center of the label matches the place geographic coordinates.
     */
    CENTER,

    /**
     * The right center of the label matches the place geographic coordinates.
     */
    CENTER_RIGHT,

    /**
     * The bottom left corner of the label matches the place geographic coordinates.
     */
    BOTTOM_LEFT,

    /**
     * The bottom center of the label matches the place geographic coordinates.
     */
    BOTTOM_CENTER,

    /**
     * The bottom right corner of the label matches the place geographic coordinates.
     */
    BOTTOM_RIGHT
}
