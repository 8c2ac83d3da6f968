/*
 * Wraps one compass reading as a "CompassData" signal. It keeps its own copy of the samples and
 * turns the first sample into a heading in degrees.
 */
package com.renlevex.visiomoveessential.internal.signals;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;

@Signal(name = "CompassData")
public class CompassDataSignal extends AbstractSignal {

    public CompassDataSignal() {
    }

    public CompassDataSignal(double[] data) {
        samples = new double[data.length];
        System.arraycopy(data, 0, samples, 0, data.length);
        heading = (float)data[0];
        // Folds the heading into the range 0 to 360 inclusive, so -30 becomes 330 and 725 becomes
        // 5.
        while (heading < 0.0f){
            heading = heading + 360.0f;
        }
        while (heading > 360.0f){
            heading = heading - 360.0f;
        }
    }

    public double[] samples;
    public float heading;
}
