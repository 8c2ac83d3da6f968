// Stands in for the map engine (libVisioMove): the license manager's version strings (the stand-in's own engine version).
package com.renlevex.libVisioMove;

public class VgILicenseManager {
    /** The data format version this engine reads. */
    public static String staticGetVersion() { return "2.1.3"; }

    /** The oldest data format version this engine still reads. */
    public static String staticGetMinimumDataSDKVersion() { return "2.1.3"; }
}
