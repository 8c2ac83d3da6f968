// Stands in for the map engine (libVisioMove): moves a vector channel (position, local scale) from a start to an end value.
package com.renlevex.libVisioMove;

public class VgVectorInterpolationFunctorDescriptor extends VgFunctorDescriptor {
    VgPosition startPosition = new VgPosition();
    VgPosition endPosition = new VgPosition();
    boolean cubic;
    float startTime;
    float endTime;

    public static VgVectorInterpolationFunctorDescriptorRefPtr create() {
        return new VgVectorInterpolationFunctorDescriptorRefPtr(new VgVectorInterpolationFunctorDescriptor());
    }
}
