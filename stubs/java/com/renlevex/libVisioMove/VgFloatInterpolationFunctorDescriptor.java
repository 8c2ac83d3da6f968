// Stands in for the map engine (libVisioMove): moves a number channel (alpha) from a start to an end value.
package com.renlevex.libVisioMove;

public class VgFloatInterpolationFunctorDescriptor extends VgFunctorDescriptor {
    float startValue;
    float endValue;
    float startTime;
    float endTime;

    public static VgFloatInterpolationFunctorDescriptorRefPtr create() {
        return new VgFloatInterpolationFunctorDescriptorRefPtr(new VgFloatInterpolationFunctorDescriptor());
    }
}
