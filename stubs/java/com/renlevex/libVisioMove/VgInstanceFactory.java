// Stands in for the map engine (libVisioMove): makes points, lines and animations from their descriptors.
package com.renlevex.libVisioMove;

public class VgInstanceFactory {
    private final VgIEngine engine;

    VgInstanceFactory(VgIEngine engine) {
        this.engine = engine;
    }

    public VgPointRefPtr instantiate(VgPointDescriptorRefPtr descriptor) {
        return new VgPointRefPtr(new VgPoint(descriptor.get()));
    }

    public VgLineRefPtr instantiate(VgLineDescriptorRefPtr descriptor) {
        return new VgLineRefPtr(new VgLine(descriptor.get()));
    }

    public VgAnimationRefPtr instantiate(VgAnimationDescriptorRefPtr descriptor) {
        return new VgAnimationRefPtr(new VgAnimation(engine, descriptor.get()));
    }
}
