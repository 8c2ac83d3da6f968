// Stands in for the map engine (libVisioMove): shortest paths (Dijkstra) over the routing graph of vg_config.xml.
package com.renlevex.libVisioMove;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class VgIRoutingSolver {
    private final VgIDatabase database;

    VgIRoutingSolver(VgIDatabase database) {
        this.database = database;
    }

    /** The graph node of the place; an empty holder if it has none. */
    public VgIRoutingNodeRefPtr getRoutingNode(String placeId) {
        VgIDatabase.Config config = database.config;
        if (config != null && placeId != null) {
            for (VgIDatabase.Node node : config.nodes.values()) {
                if (placeId.equals(node.place)) {
                    return new VgIRoutingNodeRefPtr(routingNode(config, node));
                }
            }
        }
        return new VgIRoutingNodeRefPtr(null);
    }

    /**
     * The nearest point on an edge of the layer (OnEdge) or its nearest node (AnyNode); an empty holder if the layer
     * has no graph.
     */
    public VgIRoutingNodeRefPtr getRoutingNode(VgPosition position, VgIRoutingNodeParameters parameters) {
        VgIDatabase.Config config = database.config;
        VgIRoutingNode result = null;
        if (config != null && parameters.layerName != null) {
            double[] lonLat = VgIDatabase.lonLat(position);
            if (parameters.option == VgIRoutingNodeOption.eRoutingNodeOptionsOnEdge) {
                Snap snap = snap(config.edges, lonLat, parameters.layerName);
                if (snap != null) {
                    result = snap.node != null ? routingNode(config, snap.node)
                            : new VgIRoutingNode(null, parameters.layerName, config.position(snap.lonLat, parameters.layerName));
                }
            }
            if (result == null) {
                VgIDatabase.Node nearest = null;
                for (VgIDatabase.Node node : config.nodes.values()) {
                    if (node.layer.equals(parameters.layerName) && (nearest == null
                            || VgIDatabase.distance(lonLat, node.position) < VgIDatabase.distance(lonLat, nearest.position))) {
                        nearest = node;
                    }
                }
                if (nearest != null) {
                    result = routingNode(config, nearest);
                }
            }
        }
        return new VgIRoutingNodeRefPtr(result);
    }

    /**
     * The shortest (length) or fastest (duration) route from the origin through every destination, over the edges
     * whose modality and attributes are not excluded; an empty holder when a destination cannot be reached.
     */
    public VgIRouteRefPtr computeRouteDirect(VgIRouteRequestParameters parameters) {
        VgIDatabase.Config config = database.config;
        VgIRoutingNodeRefPtr origin = parameters.getMOrigin();
        List<VgIRoutingNodeRefPtr> destinations = parameters.getMDestinations().items;
        // Returns an empty route rather than failing when no graph is loaded, the origin is
        // missing or empty, or there are no destinations.
        if (config == null || origin == null || !origin.isValid() || destinations.isEmpty()) {
            return VgIRouteRefPtr.getNull();
        }
        List<VgIDatabase.Edge> edges = new ArrayList<>();
        for (VgIDatabase.Edge edge : config.edges) {
            if (!parameters.getMExcludedModalities().items.contains(edge.modality)
                    && Collections.disjoint(edge.attributes, parameters.getMExcludedAttributes().items)) {
                edges.add(edge);
            }
        }
        // point 0 is the origin, point i the destination i - 1
        int count = destinations.size() + 1;
        VgIDatabase.Node[] points = new VgIDatabase.Node[count];
        for (int i = 0; i < count; i++) {
            VgIRoutingNodeRefPtr holder = i == 0 ? origin : destinations.get(i - 1);
            // A point inside an edge joins the graph by splitting that edge in the local copy
            // `edges`, so the config's edges stay whole, and later snaps see the split parts.
            points[i] = holder == null || !holder.isValid() ? null : attach(config, edges, holder.get());
            if (points[i] == null) {
                return VgIRouteRefPtr.getNull();
            }
        }
        boolean fastest = parameters.requestType == VgRouteRequestType.eFastest;
        List<Map<VgIDatabase.Node, VgIDatabase.Edge>> ways = new ArrayList<>();
        double[][] cost = new double[count][count];
        for (int i = 0; i < count; i++) {
            Map<VgIDatabase.Node, Double> costs = new HashMap<>();
            ways.add(shortestPaths(points[i], edges, fastest, costs));
            for (int j = 0; j < count; j++) {
                Double c = costs.get(points[j]);
                cost[i][j] = c == null ? Double.POSITIVE_INFINITY : c;
            }
        }
        // eInOrder keeps the given order, and eClosest goes greedily to the nearest unvisited
        // point. The other orders try every permutation, which grows factorially with the number
        // of destinations.
        int[] order = order(cost, parameters.destinationsOrder);
        VgIRoute route = new VgIRoute(config);
        int from = 0;
        for (int to : order) {
            // If any leg of the chosen order cannot be reached, the whole route is dropped rather
            // than that destination being skipped.
            if (Double.isInfinite(cost[from][to])) {
                return VgIRouteRefPtr.getNull();
            }
            VgIRoute.Leg leg = new VgIRoute.Leg();
            leg.destination = to - 1;
            leg.start = points[from].position;
            leg.startLayer = points[from].layer;
            List<VgIDatabase.Edge> path = new ArrayList<>();
            List<VgIDatabase.Node> starts = new ArrayList<>();
            for (VgIDatabase.Node node = points[to]; node != points[from]; ) {
                VgIDatabase.Edge edge = ways.get(from).get(node);
                node = edge.to == node ? edge.from : edge.to;
                path.add(0, edge);
                starts.add(0, node);
            }
            for (int k = 0; k < path.size(); k++) {
                VgIDatabase.Edge edge = path.get(k);
                VgIDatabase.Node start = starts.get(k);
                VgIDatabase.Node end = edge.from == start ? edge.to : edge.from;
                VgIRoute.Step step = new VgIRoute.Step();
                step.from = start.position;
                step.fromLayer = start.layer;
                step.to = end.position;
                step.toLayer = end.layer;
                step.modality = edge.modality;
                step.attributes = edge.attributes;
                step.length = edge.length;
                step.duration = edge.duration;
                leg.steps.add(step);
                route.length += edge.length;
                route.duration += edge.duration;
            }
            route.legs.add(leg);
            from = to;
        }
        return new VgIRouteRefPtr(route);
    }

    private static VgIRoutingNode routingNode(VgIDatabase.Config config, VgIDatabase.Node node) {
        return new VgIRoutingNode(node, node.layer, config.position(node.position, node.layer));
    }

    /** The graph node for a routing node; a point inside an edge splits that edge in two. */
    private static VgIDatabase.Node attach(VgIDatabase.Config config, List<VgIDatabase.Edge> edges, VgIRoutingNode routingNode) {
        if (routingNode.node != null) {
            return routingNode.node;
        }
        Snap snap = snap(edges, VgIDatabase.lonLat(routingNode.position), routingNode.layer);
        if (snap == null || snap.node != null) {
            return snap == null ? null : snap.node;
        }
        VgIDatabase.Node node = new VgIDatabase.Node();
        node.id = "";
        node.layer = routingNode.layer;
        node.position = snap.lonLat;
        edges.remove(snap.edge);
        edges.add(part(snap.edge, snap.edge.from, node, snap.fraction));
        edges.add(part(snap.edge, node, snap.edge.to, 1 - snap.fraction));
        return node;
    }

    private static VgIDatabase.Edge part(VgIDatabase.Edge edge, VgIDatabase.Node from, VgIDatabase.Node to, double fraction) {
        VgIDatabase.Edge part = new VgIDatabase.Edge();
        part.from = from;
        part.to = to;
        part.modality = edge.modality;
        part.attributes = edge.attributes;
        part.oneway = edge.oneway;
        part.length = edge.length * fraction;
        part.duration = edge.duration * fraction;
        return part;
    }

    /** The point of an edge within the layer nearest to a position. */
    private static final class Snap {
        VgIDatabase.Edge edge;
        double fraction;
        double[] lonLat;
        /** The edge's end when the point is one. */
        VgIDatabase.Node node;
        double distance = Double.POSITIVE_INFINITY;
    }

    private static Snap snap(List<VgIDatabase.Edge> edges, double[] lonLat, String layer) {
        Snap best = null;
        for (VgIDatabase.Edge edge : edges) {
            if (!edge.from.layer.equals(layer) || !edge.to.layer.equals(layer)) {
                continue;
            }
            double[] a = VgIDatabase.local(edge.from.position, lonLat);
            double[] b = VgIDatabase.local(edge.to.position, lonLat);
            double dx = b[0] - a[0];
            double dy = b[1] - a[1];
            double squared = dx * dx + dy * dy;
            double t = squared == 0 ? 0 : Math.max(0, Math.min(1, -(a[0] * dx + a[1] * dy) / squared));
            double distance = Math.hypot(a[0] + t * dx, a[1] + t * dy);
            if (best == null || distance < best.distance) {
                best = new Snap();
                best.edge = edge;
                best.distance = distance;
                best.fraction = t;
                // An edge end lying within 0.01 of the projected point, in the units
                // VgIDatabase.local gives, is taken as that end node, so no near-zero split is
                // made.
                best.node = t * Math.sqrt(squared) < 0.01 ? edge.from : (1 - t) * Math.sqrt(squared) < 0.01 ? edge.to : null;
                best.lonLat = new double[] {edge.from.position[0] + t * (edge.to.position[0] - edge.from.position[0]),
                        edge.from.position[1] + t * (edge.to.position[1] - edge.from.position[1])};
            }
        }
        return best;
    }

    /** Dijkstra: fills the cost of every reachable node and returns the edge each one is reached by. */
    private static Map<VgIDatabase.Node, VgIDatabase.Edge> shortestPaths(VgIDatabase.Node source, List<VgIDatabase.Edge> edges,
            boolean fastest, Map<VgIDatabase.Node, Double> costs) {
        Map<VgIDatabase.Node, VgIDatabase.Edge> reachedBy = new HashMap<>();
        Set<VgIDatabase.Node> done = new HashSet<>();
        costs.put(source, 0.0);
        while (true) {
            VgIDatabase.Node current = null;
            for (Map.Entry<VgIDatabase.Node, Double> entry : costs.entrySet()) {
                if (!done.contains(entry.getKey()) && (current == null || entry.getValue() < costs.get(current))) {
                    current = entry.getKey();
                }
            }
            if (current == null) {
                return reachedBy;
            }
            done.add(current);
            for (VgIDatabase.Edge edge : edges) {
                VgIDatabase.Node next = edge.from == current ? edge.to : !edge.oneway && edge.to == current ? edge.from : null;
                if (next == null || done.contains(next)) {
                    continue;
                }
                double cost = costs.get(current) + (fastest ? edge.duration : edge.length);
                Double known = costs.get(next);
                if (known == null || cost < known) {
                    costs.put(next, cost);
                    reachedBy.put(next, edge);
                }
            }
        }
    }

    /** The destinations (points 1..n) in visiting order. */
    private static int[] order(double[][] cost, VgRouteDestinationsOrder destinationsOrder) {
        int count = cost.length - 1;
        int[] order = new int[count];
        for (int i = 0; i < count; i++) {
            order[i] = i + 1;
        }
        if (destinationsOrder == VgRouteDestinationsOrder.eClosest) {
            boolean[] visited = new boolean[count + 1];
            int current = 0;
            for (int k = 0; k < count; k++) {
                int next = -1;
                for (int j = 1; j <= count; j++) {
                    if (!visited[j] && (next < 0 || cost[current][j] < cost[current][next])) {
                        next = j;
                    }
                }
                visited[next] = true;
                order[k] = next;
                current = next;
            }
        } else if (destinationsOrder != VgRouteDestinationsOrder.eInOrder) {
            int[] best = order.clone();
            permute(cost, order, 0, 0, destinationsOrder == VgRouteDestinationsOrder.eOptimalFinishOnLast,
                    new double[] {Double.POSITIVE_INFINITY}, best);
            return best;
        }
        return order;
    }

    /** Tries the orders of order[depth..] after order[0..depth-1], keeping the cheapest in best. */
    private static void permute(double[][] cost, int[] order, int depth, double sum, boolean finishOnLast,
            double[] bestCost, int[] best) {
        // Cuts off a partial order once its running cost already matches or exceeds the cheapest
        // complete order found so far.
        if (sum >= bestCost[0]) {
            return;
        }
        if (depth == order.length) {
            bestCost[0] = sum;
            System.arraycopy(order, 0, best, 0, order.length);
            return;
        }
        for (int i = depth; i < order.length; i++) {
            // For eOptimalFinishOnLast, the last destination (numbered order.length) may only take
            // the final slot.
            if (finishOnLast && order[i] == order.length && depth < order.length - 1) {
                continue;
            }
            int swap = order[depth];
            order[depth] = order[i];
            order[i] = swap;
            permute(cost, order, depth + 1, sum + cost[depth == 0 ? 0 : order[depth - 1]][order[depth]], finishOnLast,
                    bestCost, best);
            order[i] = order[depth];
            order[depth] = swap;
        }
    }
}
