// Stands in for the map engine (libVisioMove): plain geometry on WGS84 positions (x = longitude, y = latitude, z = metres).
package com.renlevex.libVisioMove;

public class VgPositionToolbox {
    private static final double EARTH_RADIUS = 6378137.0;

    /** All positions are WGS84 already: only the reference system of the position changes. */
    public void geoConvert(VgPosition position, VgSRSConstRefPtr target) {
        position.setMSRS(target);
    }

    /** Moves by distance along heading (degrees clockwise from north) and pitch (degrees, negative downwards). */
    public VgPosition offsetPosition(VgPosition p, double heading, double pitch, double distance) {
        double ground = distance * Math.cos(Math.toRadians(pitch));
        double east = ground * Math.sin(Math.toRadians(heading));
        double north = ground * Math.cos(Math.toRadians(heading));
        return new VgPosition(p.getMXOrLongitude() + Math.toDegrees(east / (EARTH_RADIUS * Math.cos(Math.toRadians(p.getMYOrLatitude())))),
                p.getMYOrLatitude() + Math.toDegrees(north / EARTH_RADIUS),
                p.getMZOrAltitude() + distance * Math.sin(Math.toRadians(pitch)), p.getMSRS());
    }

    /** Distance in metres, horizontal and vertical together. */
    public double computeDistance(VgPosition a, VgPosition b) {
        double[] d = eastNorth(a, b);
        double up = b.getMZOrAltitude() - a.getMZOrAltitude();
        return Math.sqrt(d[0] * d[0] + d[1] * d[1] + up * up);
    }

    /** Angle in degrees, clockwise, from the direction origin to a to the direction origin to b, in [0, 360). */
    public double computeHeadingAngle(VgPosition origin, VgPosition a, VgPosition b) {
        double angle = bearing(origin, b) - bearing(origin, a);
        return ((angle % 360) + 360) % 360;
    }

    /** Whether the position lies inside the polygon, on x and y. */
    public boolean isInside2D(VgPosition p, VgPositionVector polygon) {
        boolean inside = false;
        double x = p.getMXOrLongitude();
        double y = p.getMYOrLatitude();
        for (int i = 0, j = polygon.size() - 1; i < polygon.size(); j = i++) {
            VgPosition a = polygon.get(i);
            VgPosition b = polygon.get(j);
            if ((a.getMYOrLatitude() > y) != (b.getMYOrLatitude() > y)
                    && x < (b.getMXOrLongitude() - a.getMXOrLongitude()) * (y - a.getMYOrLatitude())
                    / (b.getMYOrLatitude() - a.getMYOrLatitude()) + a.getMXOrLongitude()) {
                inside = !inside;
            }
        }
        return inside;
    }

    public VgSRSConstRefPtr getSceneSRS() {
        return VgSRSConstRefPtr.getNull();
    }

    /** Bearing in degrees, clockwise from north, from a to b. */
    static double bearing(VgPosition a, VgPosition b) {
        double[] d = eastNorth(a, b);
        return Math.toDegrees(Math.atan2(d[0], d[1]));
    }

    /** East and north offsets in metres from a to b. */
    static double[] eastNorth(VgPosition a, VgPosition b) {
        double lat = Math.toRadians((a.getMYOrLatitude() + b.getMYOrLatitude()) / 2);
        return new double[] {
                Math.toRadians(b.getMXOrLongitude() - a.getMXOrLongitude()) * EARTH_RADIUS * Math.cos(lat),
                Math.toRadians(b.getMYOrLatitude() - a.getMYOrLatitude()) * EARTH_RADIUS };
    }
}
