package com.renlevex.visiomoveessential.enums;

/**
 * An enum describing the possible anchor modes of a location image.
 * The default is CENTER.
 * It defines which point in the image's frame best matches
 * the geographic coordinates for the anchor point.
 */
public enum VMEAnchorMode {

    /**
     * The top left corner of the image matches the anchor point.
     */
    TOP_LEFT,

    /**
     * The top center of the image matches the anchor point.
     */
    TOP_CENTER,

    /**
     * The top right corner of the image matches the anchor point.
     */
    TOP_RIGHT,

    /**
     * The left center of the image matches the anchor point.
     */
    CENTER_LEFT,

    /**
     * The center of the image matches the anchor point.
     */
    CENTER,

    /**
     * The right center of the image matches the anchor point.
     */
    CENTER_RIGHT,

    /**
     * The bottom left corner of the image matches the anchor point.
     */
    BOTTOM_LEFT,

    /**
     * The bottom center of the image matches the anchor point.
     */
    BOTTOM_CENTER,

    /**
     * The bottom right corner of the image matches the anchor point.
     */
    BOTTOM_RIGHT
}
