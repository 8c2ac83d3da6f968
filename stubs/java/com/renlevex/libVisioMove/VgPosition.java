// Stands in for the map engine (libVisioMove): a position, x = longitude, y = latitude (degrees), z = altitude (metres).
package com.renlevex.libVisioMove;

public class VgPosition {
    private double x;
    private double y;
    private double z;
    private VgSRSConstRefPtr srs;

    public VgPosition() {
        this(0, 0, 0);
    }

    public VgPosition(VgPosition other) {
        this(other.x, other.y, other.z, other.srs);
    }

    public VgPosition(double x, double y, double z) {
        this(x, y, z, VgSRSConstRefPtr.getNull());
    }

    public VgPosition(double x, double y, double z, VgSRSConstRefPtr srs) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.srs = new VgSRSConstRefPtr(srs);
    }

    public double getMXOrLongitude() { return x; }

    public double getMYOrLatitude() { return y; }

    public double getMZOrAltitude() { return z; }

    public void setMZOrAltitude(double z) { this.z = z; }

    public VgSRSConstRefPtr getMSRS() { return srs; }

    void setMSRS(VgSRSConstRefPtr srs) { this.srs = new VgSRSConstRefPtr(srs); }

    /** Fills this position in place, for out-parameters. */
    void assign(VgPosition other) {
        x = other.x;
        y = other.y;
        z = other.z;
        srs = new VgSRSConstRefPtr(other.srs);
    }
}
