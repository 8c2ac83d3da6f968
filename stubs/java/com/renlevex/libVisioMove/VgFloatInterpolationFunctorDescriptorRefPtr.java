// Stands in for the map engine (libVisioMove): holder of a number interpolation, forwarding to it.
package com.renlevex.libVisioMove;

public class VgFloatInterpolationFunctorDescriptorRefPtr {
    private VgFloatInterpolationFunctorDescriptor functor;

    VgFloatInterpolationFunctorDescriptorRefPtr(VgFloatInterpolationFunctorDescriptor functor) {
        this.functor = functor;
    }

    public static VgFloatInterpolationFunctorDescriptorRefPtr getNull() { return new VgFloatInterpolationFunctorDescriptorRefPtr(null); }

    public boolean isValid() { return functor != null; }

    public VgFloatInterpolationFunctorDescriptor get() { return functor; }

    public void set(VgFloatInterpolationFunctorDescriptor functor) { this.functor = functor; }

    public void setMStartValue(float value) { functor.startValue = value; }

    public void setMEndValue(float value) { functor.endValue = value; }

    public void setMStartTime(float time) { functor.startTime = time; }

    public void setMEndTime(float time) { functor.endTime = time; }
}
