// Stands in for the map engine (libVisioMove): what an animation is made from.
package com.renlevex.libVisioMove;

public class VgAnimationDescriptor {
    float duration;
    String loopMode;
    VgIAnimationCallbackRefPtr callback = VgIAnimationCallbackRefPtr.getNull();
    final VgFunctorDescriptorMap functors = new VgFunctorDescriptorMap();

    public static VgAnimationDescriptorRefPtr create() {
        return new VgAnimationDescriptorRefPtr(new VgAnimationDescriptor());
    }
}
