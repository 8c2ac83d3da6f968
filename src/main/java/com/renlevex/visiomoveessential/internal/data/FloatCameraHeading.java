/*
 * Holds a camera heading as a float angle, keeping 0 when given NaN or infinity, and compares
 * headings within a tolerance.
 */
package com.renlevex.visiomoveessential.internal.data;

import android.os.Build;

import com.renlevex.visiomoveessential.internal.math.DecimalRounder;
import com.renlevex.visiomoveessential.internal.utils.Tolerance;
import com.renlevex.visiomoveessential.models.VMECameraHeading;

public class FloatCameraHeading extends VMECameraHeading{
    private float angle = 0;

    public FloatCameraHeading(float angle) {
        // Float.isFinite needs API 24, so earlier versions use isInfinite and isNaN instead. A
        // finite angle is stored as given, with no wrapping into a range.
        boolean isFinite = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ?
                Float.isFinite(angle) :
                !(Float.isInfinite(angle) || Float.isNaN(angle));
        if (isFinite) {
            this.angle = angle;
        }
    }

    public float getAngle() {
        return angle;
    }

    @Override
    public boolean equals(VMECameraHeading value) {
        if (!(value instanceof FloatCameraHeading)) {
            return false;
        }

        // Only another FloatCameraHeading can match; the angles are compared with
        // DecimalRounder.isEqual against Tolerance.epsilon.
        return DecimalRounder.isEqual(angle, ((FloatCameraHeading) value).getAngle(), Tolerance.epsilon);
    }
}
