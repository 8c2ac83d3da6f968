// Stands in for the map engine (libVisioMove): holder of any functor descriptor.
package com.renlevex.libVisioMove;

public class VgFunctorDescriptorRefPtr {
    private VgFunctorDescriptor functor;

    private VgFunctorDescriptorRefPtr() {
    }

    public VgFunctorDescriptorRefPtr(VgVectorInterpolationFunctorDescriptorRefPtr functor) {
        this.functor = functor.get();
    }

    public VgFunctorDescriptorRefPtr(VgQuaternionInterpolationFunctorDescriptorRefPtr functor) {
        this.functor = functor.get();
    }

    public VgFunctorDescriptorRefPtr(VgFloatInterpolationFunctorDescriptorRefPtr functor) {
        this.functor = functor.get();
    }

    public VgFunctorDescriptorRefPtr(VgSinusoidalVectorOffsetFunctorDescriptorRefPtr functor) {
        this.functor = functor.get();
    }

    public static VgFunctorDescriptorRefPtr getNull() { return new VgFunctorDescriptorRefPtr(); }

    public boolean isValid() { return functor != null; }

    public VgFunctorDescriptor get() { return functor; }

    public void set(VgFunctorDescriptor functor) { this.functor = functor; }
}
