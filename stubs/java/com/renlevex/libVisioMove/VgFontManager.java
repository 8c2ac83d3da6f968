// Stands in for the map engine (libVisioMove): the font manager; keeps the font file and the screen density text is set for.
package com.renlevex.libVisioMove;

import java.io.File;

public class VgFontManager {
    private String font;
    private int fontDpi;

    /** Takes the font when its file exists. */
    public boolean setFont(String path) {
        if (path == null || !new File(path).isFile()) {
            return false;
        }
        font = path;
        return true;
    }

    public void setFontDpi(int dpi) { fontDpi = dpi; }
}
