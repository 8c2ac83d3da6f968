// Stands in for the map engine (libVisioMove): holder of a layer, forwarding to it.
package com.renlevex.libVisioMove;

public class VgLayerRefPtr {
    private VgLayer layer;

    public VgLayerRefPtr(VgLayerRefPtr other) {
        layer = other == null ? null : other.layer;
    }

    VgLayerRefPtr(VgLayer layer) {
        this.layer = layer;
    }

    public static VgLayerRefPtr getNull() { return new VgLayerRefPtr((VgLayer) null); }

    public boolean isValid() { return layer != null; }

    public VgLayer get() { return layer; }

    public void set(VgLayer layer) { this.layer = layer; }

    /**
     * Each forwarder calls the layer directly, so on an empty holder it throws
     * NullPointerException; check isValid first.
     */
    public String getName() { return layer.getName(); }

    public boolean isVisible() { return layer.isVisible(); }

    public void setVisible(boolean visible) { layer.setVisible(visible); }

    public void setHostedVisible(boolean hostedVisible) { layer.setHostedVisible(hostedVisible); }

    public VgPosition getPosition() { return layer.getPosition(); }

    public void setPosition(VgPosition position) { layer.setPosition(position); }

    public float getLODFactor() { return layer.getLODFactor(); }

    public void setLODFactor(float lodFactor) { layer.setLODFactor(lodFactor); }

    public void setLoadFactor(float loadFactor) { layer.setLoadFactor(loadFactor); }

    public VgAnimationChannelValue getAnimationChannelValue(String channel) { return layer.getAnimationChannelValue(channel); }

    public VgAnimationRefPtr editAnimation(String name) { return layer.editAnimation(name); }

    public void setAnimation(String name, VgAnimationRefPtr animation) { layer.setAnimation(name, animation); }

    public VgSRSConstRefPtr getSRS() { return layer.getSRS(); }
}
