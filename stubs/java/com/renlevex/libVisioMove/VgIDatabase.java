// Stands in for the map engine (libVisioMove): reads the map data (layers, places, routing graph) from vg_config.xml.
package com.renlevex.libVisioMove;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * vg_config.xml holds one dataset, all positions "longitude latitude" in WGS84:
 * <pre>
 * &lt;dataset minLon=".." minLat=".." maxLon=".." maxLat=".."&gt;
 *   &lt;layer name=".." minHeight=".." maxHeight=".."/&gt;                  heights in metres, the altitude is minHeight
 *   &lt;place id=".." layer=".." center="lon lat" bounds="lon lat, lon lat, .." heading=".." height=".." geofence="true"/&gt;
 *   &lt;modality name=".." speed=".."/&gt;                                     speed in metres per second
 *   &lt;node id=".." layer=".." position="lon lat" place=".."/&gt;
 *   &lt;edge from=".." to=".." modality=".." attributes="a b" oneway="true" length=".." duration=".."/&gt;
 * &lt;/dataset&gt;
 * </pre>
 * An area's bounds are a closed ring; a place without bounds is a point. place, heading, height, geofence, attributes,
 * oneway, length and duration are optional; an edge's length defaults to the distance between its nodes (heights
 * included), its duration to length / speed.
 */
public class VgIDatabase {
    static final double METRES_PER_DEGREE = 111319.49;

    static final class Layer {
        String name;
        float minHeight;
        float maxHeight;
    }

    static final class Place {
        String id;
        String layer;
        double[] center;
        List<double[]> bounds = new ArrayList<>();
        double heading;
        double height;
        boolean geofence;
    }

    static final class Node {
        String id;
        String layer;
        String place;
        double[] position;
    }

    static final class Edge {
        Node from;
        Node to;
        String modality;
        List<String> attributes;
        boolean oneway;
        double length;
        double duration;
    }

    /** One loaded file; never changed after loading, so it may be read from any thread. */
    static final class Config {
        double[] minimum;
        double[] maximum;
        final Map<String, Layer> layers = new LinkedHashMap<>();
        final Map<String, Place> places = new LinkedHashMap<>();
        final Map<String, Node> nodes = new LinkedHashMap<>();
        final List<Edge> edges = new ArrayList<>();

        VgPosition position(double[] lonLat, String layer) {
            return new VgPosition(lonLat[0], lonLat[1], layers.get(layer).minHeight);
        }
    }

    volatile Config config;
    private volatile boolean selected;
    private volatile String error = "";

    public boolean loadConfiguration(String configPath, int version, String key) {
        unloadConfiguration();
        try {
            if (configPath == null || configPath.isEmpty()) {
                throw new IllegalArgumentException("no vg_config.xml in the map bundle");
            }
            config = parse(new File(configPath));
            error = "";
            return true;
        } catch (Exception e) {
            error = configPath + ": " + e.getMessage();
            return false;
        }
    }

    public boolean selectDataset(int index) {
        selected = config != null && index == 0;
        if (!selected) {
            error = "no dataset " + index;
        }
        return selected;
    }

    public void unloadConfiguration() {
        config = null;
        selected = false;
    }

    public VgIDatabaseDatasetDescriptor getCurrentDatasetDescriptor() {
        Config current = config;
        if (current == null || !selected) {
            return null;
        }
        return new VgIDatabaseDatasetDescriptor(current.minimum, current.maximum);
    }

    List<String> selectedLayerNames() {
        Config current = config;
        List<String> names = new ArrayList<>();
        if (current != null && selected) {
            List<Layer> layers = new ArrayList<>(current.layers.values());
            Collections.sort(layers, new Comparator<Layer>() {
                @Override
                public int compare(Layer a, Layer b) {
                    return Float.compare(a.minHeight, b.minHeight);
                }
            });
            for (Layer layer : layers) {
                names.add(layer.name);
            }
        }
        return names;
    }

    float layerAltitude(String layerName) {
        Config current = config;
        Layer layer = current == null ? null : current.layers.get(layerName);
        return layer == null ? 0f : layer.minHeight;
    }

    /** The reason the last loadConfiguration or selectDataset failed, "" if it did not. */
    String errorString() {
        return error;
    }

    private static Config parse(File file) throws Exception {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
        if (!root.getTagName().equals("dataset")) {
            throw new IllegalArgumentException("the root element is not <dataset>");
        }
        Config config = new Config();
        config.minimum = new double[] {number(root, "minLon", null), number(root, "minLat", null)};
        config.maximum = new double[] {number(root, "maxLon", null), number(root, "maxLat", null)};
        for (Element e : children(root, "layer")) {
            Layer layer = new Layer();
            layer.name = text(e, "name");
            layer.minHeight = (float) number(e, "minHeight", null);
            layer.maxHeight = (float) number(e, "maxHeight", null);
            config.layers.put(layer.name, layer);
        }
        for (Element e : children(root, "place")) {
            Place place = new Place();
            place.id = text(e, "id");
            place.layer = layer(config, e);
            place.center = lonLat(text(e, "center"));
            for (String position : e.getAttribute("bounds").split(",")) {
                if (!position.trim().isEmpty()) {
                    place.bounds.add(lonLat(position));
                }
            }
            if (place.bounds.isEmpty()) {
                place.bounds.add(place.center);
            }
            place.heading = number(e, "heading", 0.0);
            place.height = number(e, "height", 0.0);
            place.geofence = Boolean.parseBoolean(e.getAttribute("geofence"));
            config.places.put(place.id, place);
        }
        Map<String, Double> speeds = new HashMap<>();
        for (Element e : children(root, "modality")) {
            speeds.put(text(e, "name"), number(e, "speed", null));
        }
        for (Element e : children(root, "node")) {
            Node node = new Node();
            node.id = text(e, "id");
            node.layer = layer(config, e);
            node.position = lonLat(text(e, "position"));
            node.place = e.getAttribute("place");
            config.nodes.put(node.id, node);
        }
        for (Element e : children(root, "edge")) {
            Edge edge = new Edge();
            edge.from = node(config, text(e, "from"));
            edge.to = node(config, text(e, "to"));
            edge.modality = text(e, "modality");
            Double speed = speeds.get(edge.modality);
            if (speed == null) {
                throw new IllegalArgumentException("unknown modality " + edge.modality);
            }
            String attributes = e.getAttribute("attributes").trim();
            edge.attributes = attributes.isEmpty() ? Collections.<String>emptyList() : Arrays.asList(attributes.split("\\s+"));
            edge.oneway = Boolean.parseBoolean(e.getAttribute("oneway"));
            double height = config.layers.get(edge.to.layer).minHeight - config.layers.get(edge.from.layer).minHeight;
            edge.length = number(e, "length", Math.hypot(distance(edge.from.position, edge.to.position), height));
            edge.duration = number(e, "duration", edge.length / speed);
            config.edges.add(edge);
        }
        return config;
    }

    private static List<Element> children(Element parent, String tag) {
        List<Element> result = new ArrayList<>();
        NodeList list = parent.getElementsByTagName(tag);
        for (int i = 0; i < list.getLength(); i++) {
            result.add((Element) list.item(i));
        }
        return result;
    }

    private static String text(Element e, String attribute) {
        String value = e.getAttribute(attribute).trim();
        if (value.isEmpty()) {
            throw new IllegalArgumentException("<" + e.getTagName() + "> without " + attribute);
        }
        return value;
    }

    private static double number(Element e, String attribute, Double fallback) {
        String value = e.getAttribute(attribute).trim();
        if (value.isEmpty() && fallback != null) {
            return fallback;
        }
        return Double.parseDouble(text(e, attribute));
    }

    private static String layer(Config config, Element e) {
        String name = text(e, "layer");
        if (!config.layers.containsKey(name)) {
            throw new IllegalArgumentException("unknown layer " + name);
        }
        return name;
    }

    private static Node node(Config config, String id) {
        Node node = config.nodes.get(id);
        if (node == null) {
            throw new IllegalArgumentException("unknown node " + id);
        }
        return node;
    }

    private static double[] lonLat(String text) {
        String[] parts = text.trim().split("\\s+");
        if (parts.length != 2) {
            throw new IllegalArgumentException("not a \"longitude latitude\" position: " + text);
        }
        return new double[] {Double.parseDouble(parts[0]), Double.parseDouble(parts[1])};
    }

    /** Metres east and north of origin, on a plane tangent there (the map covers a few hundred metres at most). */
    static double[] local(double[] lonLat, double[] origin) {
        return new double[] {(lonLat[0] - origin[0]) * METRES_PER_DEGREE * Math.cos(Math.toRadians(origin[1])),
                (lonLat[1] - origin[1]) * METRES_PER_DEGREE};
    }

    static double distance(double[] a, double[] b) {
        double[] d = local(b, a);
        return Math.hypot(d[0], d[1]);
    }

    static double[] lonLat(VgPosition position) {
        return new double[] {position.getMXOrLongitude(), position.getMYOrLatitude()};
    }
}
