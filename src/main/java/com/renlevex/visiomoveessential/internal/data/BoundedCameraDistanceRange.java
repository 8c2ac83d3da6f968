/*
 * Holds a camera distance range whose bounds default to 10 and 100. Either default is replaced
 * only by a finite value. Ranges are compared by both bounds within a tolerance.
 */
package com.renlevex.visiomoveessential.internal.data;

import android.os.Build;

import com.renlevex.visiomoveessential.internal.math.DecimalRounder;
import com.renlevex.visiomoveessential.internal.utils.Tolerance;
import com.renlevex.visiomoveessential.models.VMECameraDistanceRange;

public class BoundedCameraDistanceRange extends VMECameraDistanceRange {
    private double minDistance = 10;
    private double maxDistance = 100;

    public BoundedCameraDistanceRange(double min, double max) {
        super();

        // Double.isFinite needs API level 24 (N), so older devices run the same test with
        // isInfinite and isNaN. A NaN or infinite bound keeps its default, so (NaN, 50) gives
        // 10..50.
        boolean isFinite = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ?
                Double.isFinite(min) :
                !(Double.isInfinite(min) || Double.isNaN(min));
        if (isFinite) {
            minDistance = min;
        }

        isFinite = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ?
                Double.isFinite(max) :
                !(Double.isInfinite(max) || Double.isNaN(max));
        if (isFinite) {
            maxDistance = max;
        }
    }

    public double getMinDistance() {
        return minDistance;
    }

    public double getMaxDistance() {
        return maxDistance;
    }

    @Override
    public boolean equals(VMECameraDistanceRange value) {
        if (!(value instanceof BoundedCameraDistanceRange)) {
            return false;
        }

        BoundedCameraDistanceRange v = (BoundedCameraDistanceRange) value;
        // Both bounds are compared with DecimalRounder.isEqual within Tolerance.epsilon rather
        // than with ==, and both must match.
        return DecimalRounder.isEqual(maxDistance, v.maxDistance, Tolerance.epsilon) &&
                DecimalRounder.isEqual(minDistance, v.minDistance, Tolerance.epsilon);
    }
}
