/*
 * Holds a camera pitch clamped to the range -89 to -1 and compares pitches within a tolerance.
 */
package com.renlevex.visiomoveessential.internal.data;

import android.os.Build;

import com.renlevex.visiomoveessential.internal.math.DecimalRounder;
import com.renlevex.visiomoveessential.internal.utils.Tolerance;
import com.renlevex.visiomoveessential.models.VMECameraPitch;

public class ClampedCameraPitch extends VMECameraPitch{
    private double pitch;
    private static double minPitch = -89;
    private static double maxPitch = -1;

    public ClampedCameraPitch(double pitch) {
        super();
        boolean isFinite = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ?
                Double.isFinite(pitch) :
                !(Double.isInfinite(pitch) || Double.isNaN(pitch));
        // A NaN or infinite pitch becomes -55 before clamping, so it lands inside the range
        // unchanged.
        double p = isFinite ? pitch : -55;

        // Values above -1, such as 0 or 30, become -1. Values below -89, such as -120, become -89.
        if (p > maxPitch) {
            p = maxPitch;
        } else if (p < minPitch) {
            p = minPitch;
        }

        this.pitch = p;
    }

    public double getPitch() {
        return pitch;
    }

    @Override
    public boolean equals(VMECameraPitch value) {
        if (!(value instanceof ClampedCameraPitch)) {
            return false;
        }

        return DecimalRounder.isEqual(pitch, ((ClampedCameraPitch) value).getPitch(), Tolerance.epsilon);
    }
}
