// Stands in for the map engine (libVisioMove): holder of an animation, forwarding to it.
package com.renlevex.libVisioMove;

public class VgAnimationRefPtr {
    private VgAnimation animation;

    VgAnimationRefPtr(VgAnimation animation) {
        this.animation = animation;
    }

    public static VgAnimationRefPtr getNull() { return new VgAnimationRefPtr(null); }

    public boolean isValid() { return animation != null; }

    public VgAnimation get() { return animation; }

    public void set(VgAnimation animation) { this.animation = animation; }

    public boolean isPlaying() { return animation.isPlaying(); }

    public void start() { animation.start(); }

    public void stop() { animation.stop(); }
}
