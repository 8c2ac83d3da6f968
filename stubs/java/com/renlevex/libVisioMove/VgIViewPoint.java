// Stands in for the map engine (libVisioMove): a camera viewpoint, the eye position with heading and pitch in degrees.
package com.renlevex.libVisioMove;

public class VgIViewPoint {
    private VgPosition position = new VgPosition();
    private double heading;
    private double pitch;

    public VgIViewPoint() {
    }

    VgIViewPoint(VgPosition position, double heading, double pitch) {
        this.position = new VgPosition(position);
        this.heading = heading;
        this.pitch = pitch;
    }

    public VgPosition getMPosition() { return position; }

    public void setMPosition(VgPosition position) { this.position = new VgPosition(position); }

    public double getMHeading() { return heading; }

    public void setMHeading(double heading) { this.heading = heading; }

    public double getMPitch() { return pitch; }

    public void setMPitch(double pitch) { this.pitch = pitch; }
}
