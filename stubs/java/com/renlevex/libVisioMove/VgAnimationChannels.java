// Stands in for the map engine (libVisioMove): the names of the animation channels.
package com.renlevex.libVisioMove;

public class VgAnimationChannels {
    public static VgStringPair getMscPositionChannel() { return new VgStringPair("", "position"); }

    public static VgStringPair getMscOrientationChannel() { return new VgStringPair("", "orientation"); }

    public static VgStringPair getMscLocalPositionChannel() { return new VgStringPair("local", "position"); }

    public static VgStringPair getMscLocalScaleChannel() { return new VgStringPair("local", "scale"); }

    public static String getMscAlpha() { return "alpha"; }
}
