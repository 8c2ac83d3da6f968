/*
 * Marks the default camera distance range; it carries no bounds, so any two instances are equal
 * and no other range type is.
 */
package com.renlevex.visiomoveessential.internal.data;

import com.renlevex.visiomoveessential.models.VMECameraDistanceRange;

public class DefaultCameraDistanceRange extends VMECameraDistanceRange {
    @Override
    public boolean equals(VMECameraDistanceRange value) {
        if (!(value instanceof DefaultCameraDistanceRange)) {
            return false;
        }

        return true;
    }
}
