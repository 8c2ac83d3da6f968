// Stands in for the map engine (libVisioMove): holder of a point, forwarding to it.
package com.renlevex.libVisioMove;

public class VgPointRefPtr {
    private VgPoint point;

    public VgPointRefPtr(VgPoint point) {
        this.point = point;
    }

    public static VgPointRefPtr getNull() { return new VgPointRefPtr(null); }

    public boolean isValid() { return point != null; }

    public VgPoint get() { return point; }

    public void set(VgPoint point) { this.point = point; }

    public VgPosition getPosition() { return point.getPosition(); }

    public void setPosition(VgPosition position) { point.setPosition(position); }

    public VgLayerRefPtr getLayer() { return point.getLayer(); }

    public void setLayer(VgLayerRefPtr layer) { point.setLayer(layer); }

    public float getScale() { return point.getScale(); }

    public void setScale(float scale) { point.setScale(scale); }

    public void setGeometryConstantSizeDistance(float distance) { point.setGeometryConstantSizeDistance(distance); }

    public void setZIndex(int zIndex) { point.setZIndex(zIndex); }

    public void setOrientation(VgOrientation orientation) { point.setOrientation(orientation); }

    public VgMarkerRefPtr editMarker(long index) { return point.editMarker(index); }

    public VgAnimationRefPtr editAnimation(String name) { return point.editAnimation(name); }

    public void setAnimation(String name, VgAnimationRefPtr animation) { point.setAnimation(name, animation); }

    public void addListener(VgIGeometryCallbackRefPtr listener) { point.addListener(listener); }
}
