// Stands in for the map engine (libVisioMove): holder of an animation descriptor, forwarding to it.
package com.renlevex.libVisioMove;

public class VgAnimationDescriptorRefPtr {
    private VgAnimationDescriptor descriptor;

    VgAnimationDescriptorRefPtr(VgAnimationDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    public static VgAnimationDescriptorRefPtr getNull() { return new VgAnimationDescriptorRefPtr(null); }

    public boolean isValid() { return descriptor != null; }

    public VgAnimationDescriptor get() { return descriptor; }

    public void set(VgAnimationDescriptor descriptor) { this.descriptor = descriptor; }

    public void setMDuration(float seconds) { descriptor.duration = seconds; }

    public void setMLoopMode(String loopMode) { descriptor.loopMode = loopMode; }

    public void setMCallback(VgIAnimationCallbackRefPtr callback) { descriptor.callback = new VgIAnimationCallbackRefPtr(callback.get()); }

    public VgFunctorDescriptorMap getMFunctorDescriptors() { return descriptor.functors; }
}
