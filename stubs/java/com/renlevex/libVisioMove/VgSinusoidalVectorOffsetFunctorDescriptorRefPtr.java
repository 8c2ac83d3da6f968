// Stands in for the map engine (libVisioMove): holder of a sinusoidal offset, forwarding to it.
package com.renlevex.libVisioMove;

public class VgSinusoidalVectorOffsetFunctorDescriptorRefPtr {
    private VgSinusoidalVectorOffsetFunctorDescriptor functor;

    VgSinusoidalVectorOffsetFunctorDescriptorRefPtr(VgSinusoidalVectorOffsetFunctorDescriptor functor) {
        this.functor = functor;
    }

    public static VgSinusoidalVectorOffsetFunctorDescriptorRefPtr getNull() { return new VgSinusoidalVectorOffsetFunctorDescriptorRefPtr(null); }

    public boolean isValid() { return functor != null; }

    public VgSinusoidalVectorOffsetFunctorDescriptor get() { return functor; }

    public void set(VgSinusoidalVectorOffsetFunctorDescriptor functor) { this.functor = functor; }

    public void setMStartPhase(double phase) { functor.startPhase = phase; }

    public void setMEndPhase(double phase) { functor.endPhase = phase; }

    public void setMBaseVector(float[] vector) { functor.baseVector = vector.clone(); }

    public void setMVector(float[] vector) { functor.vector = vector.clone(); }
}
