package com.renlevex.visiomoveessential.internal.math;

/**
 * A 3D vector; the operations change the vector in place and return it, so calls can be chained.
 */
public class Vector3 {
    /**
     * Shared instances: pass them only as arguments, since an in-place operation on one would
     * change it for every user.
     */
    public static final Vector3 X_AXIS = new Vector3(1, 0, 0);
    public static final Vector3 Y_AXIS = new Vector3(0, 1, 0);
    public static final Vector3 Z_AXIS = new Vector3(0, 0, 1);

    public double[] values = new double[3];

    public Vector3() {
    }

    private Vector3(double x, double y, double z) {
        values[0] = x;
        values[1] = y;
        values[2] = z;
    }

    /**
     * Takes the first three floats, e.g. a sensor event's values.
     */
    public void setValues(float[] array) {
        // The array needs at least three values.
        values[0] = array[0];
        values[1] = array[1];
        values[2] = array[2];
    }

    public Vector3 set(Vector3 other) {
        System.arraycopy(other.values, 0, values, 0, 3);
        return this;
    }

    public double lengthSquared() {
        return values[0] * values[0] + values[1] * values[1] + values[2] * values[2];
    }

    /**
     * Dividing by zero gives infinities or NaN. normalize avoids this for a zero vector.
     */
    public Vector3 divide(double d) {
        values[0] /= d;
        values[1] /= d;
        values[2] /= d;
        return this;
    }

    public Vector3 multiply(float f) {
        values[0] *= f;
        values[1] *= f;
        values[2] *= f;
        return this;
    }

    public Vector3 add(Vector3 other) {
        values[0] += other.values[0];
        values[1] += other.values[1];
        values[2] += other.values[2];
        return this;
    }

    /**
     * A zero vector is left as it is.
     */
    public Vector3 normalize() {
        double length = Math.sqrt(lengthSquared());
        if (length > 0) {
            divide(length);
        }
        return this;
    }

    /**
     * Rotates this vector by the unit quaternion q (q v q*).
     */
    public Vector3 rotate(Quaternion q) {
        double w = q.values[0], qx = q.values[1], qy = q.values[2], qz = q.values[3];
        // All components are read before any is written, so no updated value feeds the others.
        double x = values[0], y = values[1], z = values[2];
        // t = 2 (q.xyz x v), v' = v + w t + q.xyz x t
        double tx = 2 * (qy * z - qz * y);
        double ty = 2 * (qz * x - qx * z);
        double tz = 2 * (qx * y - qy * x);
        // Rotating (1, 0, 0) by 90 degrees about Z gives (0, 1, 0).
        values[0] = x + w * tx + (qy * tz - qz * ty);
        values[1] = y + w * ty + (qz * tx - qx * tz);
        values[2] = z + w * tz + (qx * ty - qy * tx);
        return this;
    }

    /**
     * Writes a x b into result and returns result; result may be a or b.
     */
    public static Vector3 cross(Vector3 result, Vector3 a, Vector3 b) {
        // X_AXIS x Y_AXIS gives (0, 0, 1).
        double x = a.values[1] * b.values[2] - a.values[2] * b.values[1];
        double y = a.values[2] * b.values[0] - a.values[0] * b.values[2];
        double z = a.values[0] * b.values[1] - a.values[1] * b.values[0];
        result.values[0] = x;
        result.values[1] = y;
        result.values[2] = z;
        return result;
    }

    /**
     * A new vector with each value turned from radians to degrees.
     */
    public Vector3 toDegrees() {
        // This vector itself stays in radians.
        return new Vector3(Math.toDegrees(values[0]), Math.toDegrees(values[1]), Math.toDegrees(values[2]));
    }
}
