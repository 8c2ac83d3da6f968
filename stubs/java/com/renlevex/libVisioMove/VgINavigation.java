// Stands in for the map engine (libVisioMove): the instructions of a route, and where the user is along them.
package com.renlevex.libVisioMove;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VgINavigation {
    final VgINavigationRequestParameters parameters;
    final List<VgINavigationInstruction> instructions;
    private final VgIDatabase.Config config;
    private final List<VgINavigationListener> listeners = new CopyOnWriteArrayList<>();
    private volatile double distanceFromRoute;
    private long currentInstruction = -1;

    VgINavigation(VgINavigationRequestParameters parameters, List<VgINavigationInstruction> instructions,
            VgIDatabase.Config config) {
        this.parameters = parameters;
        this.instructions = instructions;
        this.config = config;
    }

    void addListener(VgINavigationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    void removeListener(VgINavigationListener listener) {
        listeners.remove(listener);
    }

    /** Metres from the last updated position to the route; 0 before any update. */
    double getDistanceFromRoute() {
        return distanceFromRoute;
    }

    /**
     * Finds the nearest instruction on the layer whose height range holds the position's altitude, and tells the
     * listeners when it is another one than before.
     */
    synchronized void updateCurrentPosition(VgPosition position) {
        double[] p = VgIDatabase.lonLat(position);
        String layer = layerAt(position.getMZOrAltitude());
        int nearest = -1;
        double nearestDistance = Double.POSITIVE_INFINITY;
        double[] snapped = p;
        double heading = 0;
        for (VgINavigationInstruction instruction : instructions) {
            if (layer != null && !layer.equals(instruction.layer)) {
                continue;
            }
            List<VgPosition> positions = instruction.positions;
            for (int k = 0; k < Math.max(1, positions.size() - 1); k++) {
                double[] a = VgIDatabase.lonLat(positions.get(k));
                double[] b = VgIDatabase.lonLat(positions.get(Math.min(k + 1, positions.size() - 1)));
                double[] la = VgIDatabase.local(a, p);
                double[] lb = VgIDatabase.local(b, p);
                double dx = lb[0] - la[0];
                double dy = lb[1] - la[1];
                double squared = dx * dx + dy * dy;
                double t = squared == 0 ? 0 : Math.max(0, Math.min(1, -(la[0] * dx + la[1] * dy) / squared));
                double distance = Math.hypot(la[0] + t * dx, la[1] + t * dy);
                // "<=": at the point where one instruction ends and the next starts, the next one is current
                if (distance <= nearestDistance) {
                    nearest = instruction.index;
                    nearestDistance = distance;
                    snapped = new double[] {a[0] + t * (b[0] - a[0]), a[1] + t * (b[1] - a[1])};
                    heading = squared == 0 ? heading : Math.toDegrees(Math.atan2(dx, dy));
                }
            }
        }
        if (nearest < 0) {
            return;
        }
        distanceFromRoute = nearestDistance;
        VgINavigationConstRefPtr self = new VgINavigationConstRefPtr(this);
        if (nearest != currentInstruction) {
            currentInstruction = nearest;
            for (VgINavigationListener listener : listeners) {
                listener.notifyNewInstruction(self, nearest);
            }
        }
        VgPosition onRoute = new VgPosition(snapped[0], snapped[1], instructions.get(nearest).height);
        for (VgINavigationListener listener : listeners) {
            listener.notifyPositionUpdated(self, onRoute, heading);
        }
    }

    /** Of the layers the instructions are on, the one whose height range holds z, nearest its middle; else null. */
    private String layerAt(double z) {
        String best = null;
        double bestDistance = Double.POSITIVE_INFINITY;
        for (VgINavigationInstruction instruction : instructions) {
            VgIDatabase.Layer layer = config == null ? null : config.layers.get(instruction.layer);
            if (layer != null && z >= layer.minHeight && z <= layer.maxHeight
                    && Math.abs(z - (layer.minHeight + layer.maxHeight) / 2) < bestDistance) {
                best = layer.name;
                bestDistance = Math.abs(z - (layer.minHeight + layer.maxHeight) / 2);
            }
        }
        return best;
    }
}
