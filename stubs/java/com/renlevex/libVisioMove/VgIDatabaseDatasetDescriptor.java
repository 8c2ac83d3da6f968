// Stands in for the map engine (libVisioMove): the bounds of the selected dataset, in WGS84 degrees.
package com.renlevex.libVisioMove;

public class VgIDatabaseDatasetDescriptor {
    private final double[] minimum;
    private final double[] maximum;

    VgIDatabaseDatasetDescriptor(double[] minimum, double[] maximum) {
        this.minimum = minimum;
        this.maximum = maximum;
    }

    public VgPosition getMMinimum() {
        return new VgPosition(minimum[0], minimum[1], 0);
    }

    public VgPosition getMMaximum() {
        return new VgPosition(maximum[0], maximum[1], 0);
    }
}
