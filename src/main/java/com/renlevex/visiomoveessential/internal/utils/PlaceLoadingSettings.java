package com.renlevex.visiomoveessential.internal.utils;

/**
 * Whether places found only in the localized data are left out of the place store.
 */
public class PlaceLoadingSettings {
    /**
     * Static, so it is shared by every map in the process. false keeps those places.
     */
    public static boolean skipLocalizedPlaces = false;
}
