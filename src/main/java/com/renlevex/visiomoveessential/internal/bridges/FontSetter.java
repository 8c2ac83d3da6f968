package com.renlevex.visiomoveessential.internal.bridges;

/**
 * The map font that VMEMapView sets through the "styleAPIBridge" component.
 */
public interface FontSetter {

    /**
     * Takes the font as a path string rather than a loaded font.
     */
    public boolean setFont(String fontPath);
}
