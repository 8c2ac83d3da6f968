/*
 * Marks a camera pitch as fixed; it holds no value, so all instances compare equal to each other.
 */
package com.renlevex.visiomoveessential.internal.data;

import com.renlevex.visiomoveessential.models.VMECameraPitch;

public class FixedCameraPitch extends VMECameraPitch{
    @Override
    public boolean equals(VMECameraPitch value) {
        if (!(value instanceof FixedCameraPitch)) {
            return false;
        }

        return true;
    }
}
