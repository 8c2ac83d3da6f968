// Stands in for the map engine (libVisioMove): holder of a vector interpolation, forwarding to it.
package com.renlevex.libVisioMove;

public class VgVectorInterpolationFunctorDescriptorRefPtr {
    private VgVectorInterpolationFunctorDescriptor functor;

    VgVectorInterpolationFunctorDescriptorRefPtr(VgVectorInterpolationFunctorDescriptor functor) {
        this.functor = functor;
    }

    public static VgVectorInterpolationFunctorDescriptorRefPtr getNull() { return new VgVectorInterpolationFunctorDescriptorRefPtr(null); }

    public boolean isValid() { return functor != null; }

    public VgVectorInterpolationFunctorDescriptor get() { return functor; }

    public void set(VgVectorInterpolationFunctorDescriptor functor) { this.functor = functor; }

    public void setMStartPosition(VgPosition position) { functor.startPosition = new VgPosition(position); }

    public void setMEndPosition(VgPosition position) { functor.endPosition = new VgPosition(position); }

    public void setMCubic(boolean cubic) { functor.cubic = cubic; }

    public void setMStartTime(float time) { functor.startTime = time; }

    public void setMEndTime(float time) { functor.endTime = time; }
}
