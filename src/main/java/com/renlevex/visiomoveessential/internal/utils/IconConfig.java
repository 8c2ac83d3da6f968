package com.renlevex.visiomoveessential.internal.utils;

/**
 * Whether place icons are drawn on the map for places that have no name.
 */
public class IconConfig {
    /**
     * Static, so one setting holds for every map in the process.
     */
    public static boolean renderIcons = true;
}
