package com.renlevex.visiomoveessential.internal.math;

/**
 * A rotation quaternion; values holds w, x, y, z in that order.
 */
public class Quaternion {

    public static class AngleOrder {
        /**
         * Euler angle orders. ZXY gives the azimuth about -Z, the pitch about -X and the roll
         * about Y, like SensorManager.getOrientation.
         */
        public enum Order {
            cEO_ZXY
        }
    }

    /**
     * Starts as the identity rotation.
     */
    public double[] values = new double[]{1, 0, 0, 0};

    public Quaternion() {
    }

    /**
     * Sets this quaternion from a rotation matrix.
     */
    public void setFromMatrix(Matrix3 matrix) {
        // Expects a rotation matrix. The result is not normalised.
        double[] m = matrix.values;
        double trace = m[0] + m[4] + m[8];
        double w, x, y, z;
        // The branches keep the square root's argument large: the trace when it is above zero,
        // else the largest diagonal value. This keeps s away from zero.
        if (trace > 0) {
            // Identity: trace 3 gives s = 0.25, so w = 1 and x = y = z = 0.
            double s = 0.5 / Math.sqrt(trace + 1.0);
            w = 0.25 / s;
            x = (m[7] - m[5]) * s;
            y = (m[2] - m[6]) * s;
            z = (m[3] - m[1]) * s;
        } else if (m[0] > m[4] && m[0] > m[8]) {
            double s = 2.0 * Math.sqrt(1.0 + m[0] - m[4] - m[8]);
            w = (m[7] - m[5]) / s;
            x = 0.25 * s;
            y = (m[1] + m[3]) / s;
            z = (m[2] + m[6]) / s;
        } else if (m[4] > m[8]) {
            double s = 2.0 * Math.sqrt(1.0 + m[4] - m[0] - m[8]);
            w = (m[2] - m[6]) / s;
            x = (m[1] + m[3]) / s;
            y = 0.25 * s;
            z = (m[5] + m[7]) / s;
        } else {
            double s = 2.0 * Math.sqrt(1.0 + m[8] - m[0] - m[4]);
            w = (m[3] - m[1]) / s;
            x = (m[2] + m[6]) / s;
            y = (m[5] + m[7]) / s;
            z = 0.25 * s;
        }
        values[0] = w;
        values[1] = x;
        values[2] = y;
        values[3] = z;
    }

    /**
     * Sets this quaternion to a rotation of angle radians about the given unit axis.
     */
    public void fromAxisAngle(Vector3 axis, double angle) {
        // The axis must be unit length to give a unit quaternion. 90 degrees about Z gives
        // (0.7071, 0, 0, 0.7071).
        double s = Math.sin(angle / 2);
        values[0] = Math.cos(angle / 2);
        values[1] = axis.values[0] * s;
        values[2] = axis.values[1] * s;
        values[3] = axis.values[2] * s;
    }

    public void normalize() {
        double length = Math.sqrt(dot(this, this));
        // A zero quaternion is left as it is.
        if (length > 0) {
            for (int i = 0; i < 4; i++) {
                values[i] /= length;
            }
        }
    }

    /**
     * A factor of -1 keeps the same rotation. Any other factor breaks unit length.
     */
    public void multiply(float f) {
        for (int i = 0; i < 4; i++) {
            values[i] *= f;
        }
    }

    public Quaternion copy() {
        Quaternion q = new Quaternion();
        System.arraycopy(values, 0, q.values, 0, 4);
        return q;
    }

    /**
     * A new quaternion on the shortest arc from a (t = 0) to b (t = 1).
     */
    public static Quaternion slerp(Quaternion a, Quaternion b, double t) {
        double d = dot(a, b);
        double sign = 1;
        // q and -q are the same rotation, so flipping b keeps to the shorter arc.
        if (d < 0) {
            sign = -1;
            d = -d;
        }
        double wa, wb;
        // Above 0.9995, about 1.8 degrees apart, sin(theta) is too near zero to divide by.
        if (d > 0.9995) {
            // Nearly the same rotation: a straight blend, normalised below.
            wa = 1 - t;
            wb = t;
        } else {
            double theta = Math.acos(d);
            wa = Math.sin((1 - t) * theta) / Math.sin(theta);
            wb = Math.sin(t * theta) / Math.sin(theta);
        }
        Quaternion q = new Quaternion();
        for (int i = 0; i < 4; i++) {
            q.values[i] = wa * a.values[i] + sign * wb * b.values[i];
        }
        q.normalize();
        return q;
    }

    /**
     * Writes the Euler angles of this rotation, in radians, into result.
     */
    public void toEulerAngles(Vector3 result, AngleOrder.Order order) {
        // values[0] gets the azimuth, [1] the pitch, [2] the roll. The identity gives all three as
        // zero.
        double w = values[0], x = values[1], y = values[2], z = values[3];
        // Entries of this quaternion's rotation matrix, correct only for a unit quaternion.
        double m01 = 2 * (x * y - w * z);
        double m11 = 1 - 2 * (x * x + z * z);
        double m20 = 2 * (x * z - w * y);
        double m21 = 2 * (y * z + w * x);
        double m22 = 1 - 2 * (x * x + y * y);
        // cEO_ZXY is the only order
        result.values[0] = Math.atan2(m01, m11);
        // Clamped because rounding can push -m21 past 1 or -1, where asin gives NaN.
        result.values[1] = Math.asin(Math.max(-1, Math.min(1, -m21)));
        result.values[2] = Math.atan2(-m20, m22);
    }

    private static double dot(Quaternion a, Quaternion b) {
        return a.values[0] * b.values[0] + a.values[1] * b.values[1] + a.values[2] * b.values[2] + a.values[3] * b.values[3];
    }
}
