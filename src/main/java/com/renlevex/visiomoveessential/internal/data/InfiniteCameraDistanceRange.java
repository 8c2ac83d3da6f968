/*
 * Marks an unbounded camera distance range; it holds no bounds, so any two instances are equal and
 * no other range type is.
 */
package com.renlevex.visiomoveessential.internal.data;

import com.renlevex.visiomoveessential.models.VMECameraDistanceRange;

public class InfiniteCameraDistanceRange extends VMECameraDistanceRange {
    @Override
    public boolean equals(VMECameraDistanceRange value) {
        if (!(value instanceof InfiniteCameraDistanceRange)) {
            return false;
        }

        return true;
    }
}
