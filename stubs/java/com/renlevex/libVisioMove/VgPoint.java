// Stands in for the map engine (libVisioMove): a point geometry (a place or a marker); keeps its id, place, layer, scale, markers and animations.
package com.renlevex.libVisioMove;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VgPoint {
    VgLayer layer;
    private final String id;
    private VgPosition position;
    private float scale;
    private final List<VgMarker> markers = new ArrayList<>();
    private final Map<String, VgAnimation> animations = new HashMap<>();
    private boolean drawOnTop;
    private int zIndex;
    private float geometryConstantSizeDistance;
    private VgOrientation orientation = new VgOrientation();
    private VgSizePolicy sizePolicy;
    private final List<VgIGeometryCallback> listeners = new ArrayList<>();

    VgPoint(VgPointDescriptor descriptor) {
        id = descriptor.id;
        position = new VgPosition(descriptor.position);
        scale = descriptor.scale;
        drawOnTop = descriptor.drawOnTop;
        zIndex = descriptor.zIndex;
        geometryConstantSizeDistance = descriptor.geometryConstantSizeDistance;
        for (VgMarkerDescriptor marker : descriptor.markers.markers) {
            markers.add(new VgIconMarker(((VgIconMarkerDescriptor) marker).icon));
        }
    }

    public String getID() { return id; }

    public VgPosition getPosition() { return new VgPosition(position); }

    public void setPosition(VgPosition position) { this.position = new VgPosition(position); }

    public VgLayerRefPtr getLayer() { return new VgLayerRefPtr(layer); }

    /** Puts the point in the scene on that layer; an empty holder takes it out. */
    public void setLayer(VgLayerRefPtr layer) {
        if (this.layer != null) {
            this.layer.points.remove(this);
        }
        this.layer = layer.get();
        if (this.layer != null) {
            this.layer.points.add(this);
        }
    }

    public float getScale() { return scale; }

    public void setScale(float scale) { this.scale = scale; }

    public void setGeometryConstantSizeDistance(float distance) { geometryConstantSizeDistance = distance; }

    public void setDrawOnTop(boolean drawOnTop) { this.drawOnTop = drawOnTop; }

    public void setZIndex(int zIndex) { this.zIndex = zIndex; }

    public void setOrientation(VgOrientation orientation) { this.orientation = new VgOrientation(orientation); }

    public void setSizePolicy(VgSizePolicy sizePolicy) { this.sizePolicy = sizePolicy; }

    public VgMarkerRefPtr editMarker(long index) {
        return new VgMarkerRefPtr(index < markers.size() ? markers.get((int) index) : null);
    }

    public VgAnimationRefPtr editAnimation(String name) {
        return new VgAnimationRefPtr(animations.get(name));
    }

    public void setAnimation(String name, VgAnimationRefPtr animation) {
        VgAnimation.bind(animations, name, animation.get(), this);
    }

    public void addListener(VgIGeometryCallbackRefPtr listener) {
        listeners.add(listener.get());
    }
}
