/*
 * Holds a camera distance range whose bounds default to 0 and 100. Either default is replaced only
 * by a finite value. Ranges are compared by both bounds within a tolerance.
 */
package com.renlevex.visiomoveessential.internal.data;

import android.os.Build;

import com.renlevex.visiomoveessential.internal.math.DecimalRounder;
import com.renlevex.visiomoveessential.internal.utils.Tolerance;
import com.renlevex.visiomoveessential.models.VMECameraDistanceRange;

public class ZeroBasedCameraDistanceRange extends VMECameraDistanceRange {
    private double minDistance = 0;
    private double maxDistance = 100;

    public ZeroBasedCameraDistanceRange(double min, double max) {
        super();

        // API 24 and later use Double.isFinite; earlier versions test isInfinite and isNaN. So
        // (NaN, 40) yields 0..40, and (5, Infinity) yields 5..100.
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
        if (!(value instanceof ZeroBasedCameraDistanceRange)) {
            return false;
        }

        // Only another ZeroBasedCameraDistanceRange can match. A BoundedCameraDistanceRange with
        // the same bounds does not.
        ZeroBasedCameraDistanceRange v = (ZeroBasedCameraDistanceRange) value;
        return DecimalRounder.isEqual(maxDistance, v.maxDistance, Tolerance.epsilon) &&
                DecimalRounder.isEqual(minDistance, v.minDistance, Tolerance.epsilon);
    }
}
