// Stands in for the map engine (libVisioMove): turns a route into navigation instructions.
package com.renlevex.libVisioMove;

import java.util.ArrayList;
import java.util.List;

public class VgINavigationModule {
    /** Turns sharper than this, in degrees, end an instruction. */
    private static final double TURN = 30;

    private final VgIDatabase database;

    VgINavigationModule(VgIDatabase database) {
        this.database = database;
    }

    /**
     * One instruction per stretch that ends at a turn, a change of modality, a change of layer (the instruction
     * before it carries the transition) or a destination.
     */
    public VgINavigationRefPtr computeNavigationDirect(VgINavigationRequestParameters parameters) {
        VgIRoute route = parameters.route;
        if (route == null) {
            return VgINavigationRefPtr.getNull();
        }
        List<VgINavigationInstruction> instructions = new ArrayList<>();
        String modality = "";
        for (VgIRoute.Leg leg : route.legs) {
            if (!leg.steps.isEmpty()) {
                modality = leg.steps.get(0).modality;
                break;
            }
        }
        for (VgIRoute.Leg leg : route.legs) {
            VgINavigationInstruction current = null;
            if (leg.steps.isEmpty()) {
                start(route, instructions, leg.start, leg.startLayer, modality, leg.destination);
            }
            for (VgIRoute.Step step : leg.steps) {
                boolean sameLayer = step.fromLayer.equals(step.toLayer);
                if (current == null || !step.modality.equals(current.modality)
                        || sameLayer && Math.abs(turn(current.positions, step.from, step.to)) >= TURN) {
                    current = start(route, instructions, step.from, step.fromLayer, step.modality, leg.destination);
                }
                modality = step.modality;
                for (String attribute : step.attributes) {
                    current.attributes.insert(attribute);
                }
                current.length += step.length;
                current.duration += step.duration;
                if (sameLayer) {
                    VgPosition to = route.config.position(step.to, step.toLayer);
                    VgPosition last = current.positions.get(current.positions.size() - 1);
                    if (to.getMXOrLongitude() != last.getMXOrLongitude() || to.getMYOrLatitude() != last.getMYOrLatitude()) {
                        current.positions.add(to);
                    }
                } else {
                    current.attributes.insert(step.toLayer);
                    current = start(route, instructions, step.to, step.toLayer, step.modality, leg.destination);
                }
            }
        }
        for (int i = 0; i < instructions.size(); i++) {
            instructions.get(i).maneuverType = maneuver(instructions, i);
        }
        return new VgINavigationRefPtr(new VgINavigation(parameters, instructions, database.config));
    }

    private static VgINavigationInstruction start(VgIRoute route, List<VgINavigationInstruction> instructions,
            double[] lonLat, String layer, String modality, int destination) {
        VgINavigationInstruction instruction = new VgINavigationInstruction();
        instruction.index = instructions.size();
        instruction.positions.add(route.config.position(lonLat, layer));
        instruction.layer = layer;
        instruction.height = route.config.layers.get(layer).minHeight;
        instruction.modality = modality;
        instruction.destinationIndex = destination;
        instructions.add(instruction);
        return instruction;
    }

    private static VgManeuverType maneuver(List<VgINavigationInstruction> instructions, int i) {
        VgINavigationInstruction instruction = instructions.get(i);
        if (i == instructions.size() - 1) {
            return VgManeuverType.eVgManeuverTypeEnd;
        }
        VgINavigationInstruction next = instructions.get(i + 1);
        if (!instruction.modality.equals(next.modality)) {
            return VgManeuverType.eVgManeuverTypeChangeModality;
        }
        if (instruction.destinationIndex != next.destinationIndex) {
            return VgManeuverType.eVgManeuverTypeWaypoint;
        }
        if (!instruction.layer.equals(next.layer)) {
            return next.height > instruction.height ? VgManeuverType.eVgManeuverTypeGoUp
                    : next.height < instruction.height ? VgManeuverType.eVgManeuverTypeGoDown
                    : VgManeuverType.eVgManeuverTypeChangeLayer;
        }
        if (next.positions.size() < 2) {
            return VgManeuverType.eVgManeuverTypeGoStraight;
        }
        double angle = turn(instruction.positions, VgIDatabase.lonLat(next.positions.get(0)), VgIDatabase.lonLat(next.positions.get(1)));
        boolean right = angle > 0;
        angle = Math.abs(angle);
        if (angle < TURN) {
            return VgManeuverType.eVgManeuverTypeGoStraight;
        } else if (angle < 60) {
            return right ? VgManeuverType.eVgManeuverTypeTurnGentleRight : VgManeuverType.eVgManeuverTypeTurnGentleLeft;
        } else if (angle < 120) {
            return right ? VgManeuverType.eVgManeuverTypeTurnRight : VgManeuverType.eVgManeuverTypeTurnLeft;
        } else if (angle < 170) {
            return right ? VgManeuverType.eVgManeuverTypeTurnSharpRight : VgManeuverType.eVgManeuverTypeTurnSharpLeft;
        }
        return right ? VgManeuverType.eVgManeuverTypeUTurnRight : VgManeuverType.eVgManeuverTypeUTurnLeft;
    }

    /** Degrees turned, clockwise positive, from the last segment of positions onto from-to; 0 without a segment. */
    private static double turn(List<VgPosition> positions, double[] from, double[] to) {
        if (positions.size() < 2) {
            return 0;
        }
        double[] before = VgIDatabase.local(VgIDatabase.lonLat(positions.get(positions.size() - 1)),
                VgIDatabase.lonLat(positions.get(positions.size() - 2)));
        double[] after = VgIDatabase.local(to, from);
        if (Math.hypot(after[0], after[1]) == 0) {
            return 0;
        }
        double angle = Math.toDegrees(Math.atan2(after[0], after[1]) - Math.atan2(before[0], before[1]));
        return angle > 180 ? angle - 360 : angle <= -180 ? angle + 360 : angle;
    }
}
