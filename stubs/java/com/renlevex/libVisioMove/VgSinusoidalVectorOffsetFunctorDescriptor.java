// Stands in for the map engine (libVisioMove): a sinusoidal offset of the local position (a hop); it leaves nothing behind.
package com.renlevex.libVisioMove;

public class VgSinusoidalVectorOffsetFunctorDescriptor extends VgFunctorDescriptor {
    double startPhase;
    double endPhase;
    float[] baseVector;
    float[] vector;

    public static VgSinusoidalVectorOffsetFunctorDescriptorRefPtr create() {
        return new VgSinusoidalVectorOffsetFunctorDescriptorRefPtr(new VgSinusoidalVectorOffsetFunctorDescriptor());
    }
}
