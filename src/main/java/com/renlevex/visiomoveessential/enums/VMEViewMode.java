package com.renlevex.visiomoveessential.enums;

/**
 * An enum describing the view modes the {@link VMEMapView} can use.
 */
public enum VMEViewMode {
    /**
     * Global mode. This mode doesn't allow to display overlays, default ground image, place labels
     * etc... It allows to see all buildings and floors at once.
     */
    GLOBAL,

    /**
     * Floor mode. This mode allows to display overlays, default ground image, place labels etc...
     */
    FLOOR,

    /**
     * Default view mode. For map edition, this mode is considered by the {@link VMEMapView} as both
     * floor and global mode.
     */
    UNKNOWN
}
