// Stands in for the map engine (libVisioMove): the places of the loaded map, their colours, labels and geofences.
package com.renlevex.libVisioMove;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class VgIMapModule {
    private final VgIApplication application;
    private final VgIDatabase database;
    private final List<VgIPlaceListener> listeners = new CopyOnWriteArrayList<>();
    /** What the renderer would draw on each place; only kept. */
    final Map<String, VgPlaceColorDescriptor> placeColors = new ConcurrentHashMap<>();
    final Map<String, String> placeNames = new ConcurrentHashMap<>();
    final Map<String, VgITextureRefPtr> placeIcons = new ConcurrentHashMap<>();

    VgIMapModule(VgIApplication application, VgIDatabase database) {
        this.application = application;
        this.database = database;
    }

    private static VgIDatabase.Place place(VgIDatabase.Config config, String placeId) {
        return config == null || placeId == null ? null : config.places.get(placeId);
    }

    private VgIDatabase.Place place(String placeId) {
        return place(database.config, placeId);
    }

    public void queryAllPlaceIDs(VgStringVector out) {
        VgIDatabase.Config config = database.config;
        if (config != null) {
            for (String id : config.places.keySet()) {
                out.add(id);
            }
        }
    }

    public boolean queryPOIDescriptor(String placeId, VgPOIDescriptor out) {
        VgIDatabase.Config config = database.config;
        VgIDatabase.Place place = place(config, placeId);
        if (place == null) {
            return false;
        }
        out.setMCenter(config.position(place.center, place.layer));
        out.setMLayerName(place.layer);
        VgPositionVector bounds = new VgPositionVector();
        for (double[] position : place.bounds) {
            bounds.add(config.position(position, place.layer));
        }
        out.setMBoundingPositions(bounds);
        out.setMHeading(place.heading);
        out.setMHeight(place.height);
        return true;
    }

    public void setPlaceColor(String placeId, VgPlaceColorDescriptor descriptor) {
        if (place(placeId) != null) {
            placeColors.put(placeId, descriptor);
        }
    }

    public void setPlaceColor(VgPlaceColorDescriptorMap colors) {
        for (Map.Entry<String, VgPlaceColorDescriptor> entry : colors.colors.entrySet()) {
            setPlaceColor(entry.getKey(), entry.getValue());
        }
    }

    public void resetPlaceColor(String placeId) {
        if (placeId != null) {
            placeColors.remove(placeId);
        }
    }

    public void resetPlaceColor(VgStringVector placeIds) {
        for (String placeId : placeIds.items) {
            resetPlaceColor(placeId);
        }
    }

    /** The colour drawn on the top of the place, or null when it shows its own. */
    public VgColor getPlaceColor(String placeId) {
        VgPlaceColorDescriptor descriptor = placeColors.get(placeId);
        return descriptor != null ? descriptor.topColor : null;
    }

    /** The place's label on the map, or null when it has none. */
    public String getPlaceName(String placeId) {
        return placeNames.get(placeId);
    }

    /** An empty name removes the label. */
    public void setPlaceName(String placeId, String name) {
        if (place(placeId) != null) {
            if (name == null || name.isEmpty()) {
                placeNames.remove(placeId);
            } else {
                placeNames.put(placeId, name);
            }
        }
    }

    /** A descriptor without an icon removes the icon. */
    public void setPlaceIcon(String placeId, VgPlaceIconDescriptor descriptor) {
        if (place(placeId) != null) {
            if (descriptor.icon == null) {
                placeIcons.remove(placeId);
            } else {
                placeIcons.put(placeId, descriptor.icon);
            }
        }
    }

    public void addListener(VgIPlaceListenerRefPtr listener) {
        if (listener.isValid() && !listeners.contains(listener.get())) {
            listeners.add(listener.get());
        }
    }

    /** Tells the listeners that the place was tapped at position. */
    void notifyPlaceSelected(String placeId, VgPosition position) {
        for (VgIPlaceListener listener : listeners) {
            listener.notifyPlaceSelected(application, placeId, position);
        }
    }

    public boolean getHeightRangeForLayer(String layerName, float[] minHeight, float[] maxHeight) {
        VgIDatabase.Config config = database.config;
        VgIDatabase.Layer layer = config == null || layerName == null ? null : config.layers.get(layerName);
        if (layer == null) {
            return false;
        }
        minHeight[0] = layer.minHeight;
        maxHeight[0] = layer.maxHeight;
        return true;
    }

    /** The geofence places on any layer whose footprint holds the position. */
    public boolean getGeofences(VgPosition position, VgStringVector out) {
        return findGeofences(position, null, out);
    }

    /** The geofence places on the layer whose footprint holds the position; false for an unknown layer. */
    public boolean getGeofences(VgPosition position, String layerName, VgStringVector out) {
        VgIDatabase.Config config = database.config;
        if (config == null || layerName == null || !config.layers.containsKey(layerName)) {
            return false;
        }
        findGeofences(position, layerName, out);
        return true;
    }

    private boolean findGeofences(VgPosition position, String layerName, VgStringVector out) {
        VgIDatabase.Config config = database.config;
        boolean found = false;
        if (config != null) {
            for (VgIDatabase.Place place : config.places.values()) {
                if (place.geofence && (layerName == null || layerName.equals(place.layer))
                        && isInside(VgIDatabase.lonLat(position), place.bounds)) {
                    out.add(place.id);
                    found = true;
                }
            }
        }
        return found;
    }

    /** Even-odd rule on longitude and latitude. */
    private static boolean isInside(double[] p, List<double[]> ring) {
        boolean inside = false;
        for (int i = 0, j = ring.size() - 1; i < ring.size(); j = i++) {
            double[] a = ring.get(i);
            double[] b = ring.get(j);
            if ((a[1] > p[1]) != (b[1] > p[1]) && p[0] < (b[0] - a[0]) * (p[1] - a[1]) / (b[1] - a[1]) + a[0]) {
                inside = !inside;
            }
        }
        return inside;
    }

    /** The engine's points that meet every condition: "ID" is the point's id, "class" the point class. */
    VgSpatialList execute(VgQuery query) {
        VgSpatialList result = new VgSpatialList();
        for (VgPoint point : application.editEngine().points()) {
            boolean matches = true;
            for (String[] condition : query.conditions) {
                String value = condition[0].equals("ID") ? point.getID()
                        : condition[0].equals("class") ? "Vg3DModule::VgPoint" : null;
                matches &= condition[1].equals(value);
            }
            if (matches) {
                result.items.add(new VgSpatialRefPtr(point));
            }
        }
        return result;
    }
}
