// Stands in for the map engine (libVisioMove): a layer; keeps visibility, position offset, factors, alpha, animations and its points.
package com.renlevex.libVisioMove;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VgLayer {
    final List<VgPoint> points = new ArrayList<>();
    private final String name;
    private final Map<String, VgAnimation> animations = new HashMap<>();
    private boolean visible = true;
    private boolean hostedVisible = true;
    private VgPosition position = new VgPosition();
    private float lodFactor = 1;
    private float loadFactor = 1;
    private float alpha = 1;

    VgLayer(String name) {
        this.name = name;
    }

    public String getName() { return name; }

    public boolean isVisible() { return visible; }

    public void setVisible(boolean visible) { this.visible = visible; }

    public void setHostedVisible(boolean hostedVisible) { this.hostedVisible = hostedVisible; }

    public VgPosition getPosition() { return new VgPosition(position); }

    public void setPosition(VgPosition position) { this.position = new VgPosition(position); }

    public float getLODFactor() { return lodFactor; }

    public void setLODFactor(float lodFactor) { this.lodFactor = lodFactor; }

    public void setLoadFactor(float loadFactor) { this.loadFactor = loadFactor; }

    public VgAnimationChannelValue getAnimationChannelValue(String channel) {
        // Only the alpha channel reads a stored value in this stub; every other channel gives 0.
        return new VgAnimationChannelValue(VgAnimationChannels.getMscAlpha().equals(channel) ? alpha : 0);
    }

    void setAlpha(float alpha) { this.alpha = alpha; }

    public VgAnimationRefPtr editAnimation(String name) {
        return new VgAnimationRefPtr(animations.get(name));
    }

    public void setAnimation(String name, VgAnimationRefPtr animation) {
        VgAnimation.bind(animations, name, animation.get(), this);
    }

    /**
     * Always returns an empty reference system in this stub.
     */
    public VgSRSConstRefPtr getSRS() { return VgSRSConstRefPtr.getNull(); }
}
