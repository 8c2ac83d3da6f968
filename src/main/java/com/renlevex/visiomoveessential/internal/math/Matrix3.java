package com.renlevex.visiomoveessential.internal.math;

/**
 * A 3x3 matrix stored row-major in values.
 */
public class Matrix3 {
    /**
     * Index row * 3 + column, so values[5] is row 1, column 2.
     */
    public double[] values = new double[9];

    /**
     * Copies nine floats given row-major, as SensorManager.getRotationMatrix fills them.
     */
    public void setFromArray(float[] array) {
        // The array needs at least nine values, and only the first nine are read.
        for (int i = 0; i < 9; i++) {
            values[i] = array[i];
        }
    }

    public void set(double m00, double m01, double m02,
                    double m10, double m11, double m12,
                    double m20, double m21, double m22) {
        values[0] = m00; values[1] = m01; values[2] = m02;
        values[3] = m10; values[4] = m11; values[5] = m12;
        values[6] = m20; values[7] = m21; values[8] = m22;
    }
}
