// Stands in for the map engine (libVisioMove): holder of an orientation interpolation, forwarding to it.
package com.renlevex.libVisioMove;

public class VgQuaternionInterpolationFunctorDescriptorRefPtr {
    private VgQuaternionInterpolationFunctorDescriptor functor;

    VgQuaternionInterpolationFunctorDescriptorRefPtr(VgQuaternionInterpolationFunctorDescriptor functor) {
        this.functor = functor;
    }

    public static VgQuaternionInterpolationFunctorDescriptorRefPtr getNull() { return new VgQuaternionInterpolationFunctorDescriptorRefPtr(null); }

    public boolean isValid() { return functor != null; }

    public VgQuaternionInterpolationFunctorDescriptor get() { return functor; }

    public void set(VgQuaternionInterpolationFunctorDescriptor functor) { this.functor = functor; }

    public void setMCubic(boolean cubic) { functor.cubic = cubic; }

    public VgOrientation getMStartOrientation() { return functor.startOrientation; }

    public VgOrientation getMEndOrientation() { return functor.endOrientation; }
}
