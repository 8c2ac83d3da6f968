// Stands in for the map engine (libVisioMove): an orientation in degrees.
package com.renlevex.libVisioMove;

public class VgOrientation {
    private float azimuth;
    private float pitch;
    private float roll;

    public VgOrientation() {
    }

    VgOrientation(VgOrientation other) {
        azimuth = other.azimuth;
        pitch = other.pitch;
        roll = other.roll;
    }

    public float getMAzimuth() { return azimuth; }

    public void setMAzimuth(float azimuth) { this.azimuth = azimuth; }

    public float getMPitch() { return pitch; }

    public void setMPitch(float pitch) { this.pitch = pitch; }

    public void setMRoll(float roll) { this.roll = roll; }
}
