// Stands in for the map engine (libVisioMove): turns the orientation channel from a start to an end orientation.
package com.renlevex.libVisioMove;

public class VgQuaternionInterpolationFunctorDescriptor extends VgFunctorDescriptor {
    final VgOrientation startOrientation = new VgOrientation();
    final VgOrientation endOrientation = new VgOrientation();
    boolean cubic;

    public static VgQuaternionInterpolationFunctorDescriptorRefPtr create() {
        return new VgQuaternionInterpolationFunctorDescriptorRefPtr(new VgQuaternionInterpolationFunctorDescriptor());
    }
}
