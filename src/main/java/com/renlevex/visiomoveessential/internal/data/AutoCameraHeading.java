/*
 * Marks a camera heading as automatic; it holds no value, so it equals only another
 * AutoCameraHeading.
 */
package com.renlevex.visiomoveessential.internal.data;

import com.renlevex.visiomoveessential.models.VMECameraHeading;

public class AutoCameraHeading extends VMECameraHeading {
    @Override
    public boolean equals(VMECameraHeading value) {
        if (!(value instanceof AutoCameraHeading)) {
            return false;
        }

        return true;
    }
}
