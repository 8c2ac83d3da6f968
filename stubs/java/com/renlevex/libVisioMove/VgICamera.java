// Stands in for the map engine (libVisioMove): the camera; keeps its viewpoint and frames positions with plain geometry.
package com.renlevex.libVisioMove;

public class VgICamera {
    private static final double DEFAULT_PITCH = -55;
    private static final double DEFAULT_DISTANCE = 300;

    private final VgIEngine engine;
    private VgIViewPoint viewpoint;
    private double fovX = 45;
    private int width;
    private int height;

    VgICamera(VgIEngine engine) {
        this.engine = engine;
    }

    public VgIViewPoint getViewpoint() {
        VgIViewPoint vp = current();
        return new VgIViewPoint(vp.getMPosition(), vp.getMHeading(), vp.getMPitch());
    }

    public void setViewpoint(VgIViewPoint vp) {
        viewpoint = new VgIViewPoint(vp.getMPosition(), vp.getMHeading(), vp.getMPitch());
        engine.requestRender();
    }

    public VgPosition getPosition() { return new VgPosition(current().getMPosition()); }

    public double getHeading() { return current().getMHeading(); }

    public double getPitch() { return current().getMPitch(); }

    public void setFovX(double fovX) { this.fovX = fovX; }

    void setSurfaceSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public VgIViewPoint getViewpointFromPositions(VgPositionVector positions, int top, int bottom, int left, int right,
                                                  double pitch, double heading) {
        return getViewpointFromPositions(positions, top, bottom, left, right, pitch, heading, Double.NaN, Double.NaN);
    }

    /** Looks at the centre of the positions from a distance that fits them in the view; a NaN bound is no bound. */
    public VgIViewPoint getViewpointFromPositions(VgPositionVector positions, int top, int bottom, int left, int right,
                                                  double pitch, double heading, double minDistance, double maxDistance) {
        VgPositionToolbox toolbox = engine.getPositionToolbox();
        VgPosition centre = positions.isEmpty() ? focus(current()) : centre(positions);
        double radius = 0;
        for (int i = 0; i < positions.size(); i++) {
            VgPosition p = new VgPosition(positions.get(i));
            p.setMZOrAltitude(0);
            radius = Math.max(radius, toolbox.computeDistance(centre, p));
        }
        double distance;
        if (radius > 0) {
            double tanX = Math.tan(Math.toRadians(fovX / 2));
            double fitX = width > 0 ? tanX * (width - left - right) / width : tanX;
            double fitY = width > 0 ? tanX * (height - top - bottom) / width : tanX;
            distance = radius / Math.min(fitX, fitY);
        } else {
            distance = groundDistance(current());
        }
        if (distance < minDistance) {
            distance = minDistance;
        }
        if (distance > maxDistance) {
            distance = maxDistance;
        }
        return new VgIViewPoint(toolbox.offsetPosition(centre, heading + 180, -pitch, distance), heading, pitch);
    }

    /** Fills out with the ground point seen at the screen point (0..1, 0..1 from the top left); false for the sky. */
    public boolean pickGeographicPoint(double x, double y, VgPosition out) {
        VgIViewPoint vp = current();
        double tanX = Math.tan(Math.toRadians(fovX / 2));
        double tanY = width > 0 ? tanX * height / width : tanX;
        // The ray through the screen point: forward, plus its share of the right and up directions.
        double rightward = (2 * x - 1) * tanX;
        double upward = (1 - 2 * y) * tanY;
        double cameraPitch = Math.toRadians(vp.getMPitch());
        double forward = Math.cos(cameraPitch) - upward * Math.sin(cameraPitch);
        double up = Math.sin(cameraPitch) + upward * Math.cos(cameraPitch);
        double pitch = Math.toDegrees(Math.atan2(up, Math.hypot(forward, rightward)));
        double heading = vp.getMHeading() + Math.toDegrees(Math.atan2(rightward, forward));
        if (pitch >= 0) {
            return false;
        }
        out.assign(engine.getPositionToolbox().offsetPosition(vp.getMPosition(), heading, pitch,
                vp.getMPosition().getMZOrAltitude() / Math.abs(Math.sin(Math.toRadians(pitch)))));
        return true;
    }

    private VgIViewPoint current() {
        if (viewpoint != null) {
            return viewpoint;
        }
        // Until a viewpoint is set the camera looks at the whole dataset.
        VgIDatabaseDatasetDescriptor dataset = engine.editDatabase().getCurrentDatasetDescriptor();
        VgPositionVector corners = new VgPositionVector();
        if (dataset != null) {
            corners.add(dataset.getMMinimum());
            corners.add(dataset.getMMaximum());
        }
        VgPosition centre = corners.isEmpty() ? new VgPosition() : centre(corners);
        double distance = corners.isEmpty() ? DEFAULT_DISTANCE
                : Math.max(engine.getPositionToolbox().computeDistance(centre, corners.get(0)), DEFAULT_DISTANCE);
        return new VgIViewPoint(engine.getPositionToolbox().offsetPosition(centre, 180, -DEFAULT_PITCH, distance), 0, DEFAULT_PITCH);
    }

    private static double groundDistance(VgIViewPoint vp) {
        return vp.getMPosition().getMZOrAltitude() / Math.abs(Math.sin(Math.toRadians(vp.getMPitch())));
    }

    private VgPosition focus(VgIViewPoint vp) {
        return engine.getPositionToolbox().offsetPosition(vp.getMPosition(), vp.getMHeading(), vp.getMPitch(), groundDistance(vp));
    }

    /** The centre of the bounding box of the positions, on the ground. */
    private static VgPosition centre(VgPositionVector positions) {
        double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (int i = 0; i < positions.size(); i++) {
            VgPosition p = positions.get(i);
            minX = Math.min(minX, p.getMXOrLongitude());
            maxX = Math.max(maxX, p.getMXOrLongitude());
            minY = Math.min(minY, p.getMYOrLatitude());
            maxY = Math.max(maxY, p.getMYOrLatitude());
        }
        return new VgPosition((minX + maxX) / 2, (minY + maxY) / 2, 0);
    }
}
