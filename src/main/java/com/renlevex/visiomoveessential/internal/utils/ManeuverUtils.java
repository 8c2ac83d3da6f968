/*
 * Converts the routing engine's maneuver types into marker drawables, icon drawables, description
 * strings and SDK maneuver enums through four lookup tables filled once in the static initializer
 * and never changed afterwards. getManeuverType reads an instruction from a navigation and, when
 * floor-change instructions are merged, replaces its type by comparing it with the following
 * instruction; the type it returns can then be passed to any of the lookup methods.
 * getFloorTransitionType separately maps a transition name string to a VMEFloorTransitionType.
 */
package com.renlevex.visiomoveessential.internal.utils;

import com.renlevex.libVisioMove.VgINavigationInstructionConstRefPtr;
import com.renlevex.libVisioMove.VgINavigationRefPtr;
import com.renlevex.libVisioMove.VgManeuverType;
import com.renlevex.visiomoveessential.R;
import com.renlevex.visiomoveessential.enums.VMEFloorTransitionType;
import com.renlevex.visiomoveessential.enums.VMEManeuverType;

import java.util.HashMap;

/** Maneuver helper utils */
public class ManeuverUtils {
    /**
     * Marker drawable ids for 16 maneuver types; eVgManeuverTypeUnknown has no entry, so looking
     * it up yields null.
     */
    private static HashMap<VgManeuverType, Integer> markerResources;
    /**
     * Icon drawable ids for the same 16 maneuver types as the marker table, likewise with no entry
     * for the unknown type.
     */
    private static HashMap<VgManeuverType, Integer> iconResources;
    /**
     * Description string ids for 17 maneuver types; this is the only table that also maps
     * eVgManeuverTypeUnknown.
     */
    private static HashMap<VgManeuverType, Integer> descriptionResources;
    /**
     * SDK maneuver enum for the same 16 types as the drawable tables; the unknown type is absent,
     * so it maps to null.
     */
    private static HashMap<VgManeuverType, VMEManeuverType> vmeManeuverTypes;

    static {
        markerResources = new HashMap<>();
        markerResources.put(VgManeuverType.eVgManeuverTypeGoStraight, R.drawable.vme_marker_instruction_go_straight);
        markerResources.put(VgManeuverType.eVgManeuverTypeTurnGentleRight, R.drawable.vme_marker_instruction_turn_gentle_right);
        markerResources.put(VgManeuverType.eVgManeuverTypeTurnGentleLeft, R.drawable.vme_marker_instruction_turn_gentle_left);
        markerResources.put(VgManeuverType.eVgManeuverTypeTurnRight, R.drawable.vme_marker_instruction_turn_right);
        markerResources.put(VgManeuverType.eVgManeuverTypeTurnLeft, R.drawable.vme_marker_instruction_turn_left);
        markerResources.put(VgManeuverType.eVgManeuverTypeTurnSharpRight, R.drawable.vme_marker_instruction_turn_sharp_right);
        markerResources.put(VgManeuverType.eVgManeuverTypeTurnSharpLeft, R.drawable.vme_marker_instruction_turn_sharp_left);
        markerResources.put(VgManeuverType.eVgManeuverTypeUTurnRight, R.drawable.vme_marker_instruction_uturn_right);
        markerResources.put(VgManeuverType.eVgManeuverTypeUTurnLeft, R.drawable.vme_marker_instruction_uturn_left);
        markerResources.put(VgManeuverType.eVgManeuverTypeStart, R.drawable.vme_marker_instruction_start);
        markerResources.put(VgManeuverType.eVgManeuverTypeEnd, R.drawable.vme_marker_instruction_end);
        markerResources.put(VgManeuverType.eVgManeuverTypeGoUp, R.drawable.vme_marker_instruction_go_up);
        markerResources.put(VgManeuverType.eVgManeuverTypeGoDown, R.drawable.vme_marker_instruction_go_down);
        markerResources.put(VgManeuverType.eVgManeuverTypeChangeModality, R.drawable.vme_marker_instruction_change_modality);
        markerResources.put(VgManeuverType.eVgManeuverTypeChangeLayer, R.drawable.vme_marker_instruction_change_layer);
        markerResources.put(VgManeuverType.eVgManeuverTypeWaypoint, R.drawable.vme_marker_instruction_waypoint);

        iconResources = new HashMap<>();
        iconResources.put(VgManeuverType.eVgManeuverTypeGoStraight, R.drawable.vme_icon_instruction_go_straight);
        iconResources.put(VgManeuverType.eVgManeuverTypeTurnGentleRight, R.drawable.vme_icon_instruction_turn_gentle_right);
        iconResources.put(VgManeuverType.eVgManeuverTypeTurnGentleLeft, R.drawable.vme_icon_instruction_turn_gentle_left);
        iconResources.put(VgManeuverType.eVgManeuverTypeTurnRight, R.drawable.vme_icon_instruction_turn_right);
        iconResources.put(VgManeuverType.eVgManeuverTypeTurnLeft, R.drawable.vme_icon_instruction_turn_left);
        iconResources.put(VgManeuverType.eVgManeuverTypeTurnSharpRight, R.drawable.vme_icon_instruction_turn_sharp_right);
        iconResources.put(VgManeuverType.eVgManeuverTypeTurnSharpLeft, R.drawable.vme_icon_instruction_turn_sharp_left);
        iconResources.put(VgManeuverType.eVgManeuverTypeUTurnRight, R.drawable.vme_icon_instruction_uturn_right);
        iconResources.put(VgManeuverType.eVgManeuverTypeUTurnLeft, R.drawable.vme_icon_instruction_uturn_left);
        iconResources.put(VgManeuverType.eVgManeuverTypeStart, R.drawable.vme_icon_instruction_start);
        iconResources.put(VgManeuverType.eVgManeuverTypeEnd, R.drawable.vme_icon_instruction_end);
        iconResources.put(VgManeuverType.eVgManeuverTypeGoUp, R.drawable.vme_icon_instruction_go_up);
        iconResources.put(VgManeuverType.eVgManeuverTypeGoDown, R.drawable.vme_icon_instruction_go_down);
        iconResources.put(VgManeuverType.eVgManeuverTypeChangeModality, R.drawable.vme_icon_instruction_change_modality);
        iconResources.put(VgManeuverType.eVgManeuverTypeChangeLayer, R.drawable.vme_icon_instruction_change_layer);
        iconResources.put(VgManeuverType.eVgManeuverTypeWaypoint, R.drawable.vme_icon_instruction_waypoint);

        // The explicit Unknown entry gives the same result as the fallback in getDescriptionRes,
        // so that method returns Navigation_Unknown either way.
        descriptionResources = new HashMap<>();
        descriptionResources.put(VgManeuverType.eVgManeuverTypeUnknown, R.string.Navigation_Unknown);
        descriptionResources.put(VgManeuverType.eVgManeuverTypeGoStraight, R.string.Navigation_GoStraight);
        descriptionResources.put(VgManeuverType.eVgManeuverTypeTurnGentleRight, R.string.Navigation_TurnGentleRight);
        descriptionResources.put(VgManeuverType.eVgManeuverTypeTurnGentleLeft, R.string.Navigation_TurnGentleLeft);
        descriptionResources.put(VgManeuverType.eVgManeuverTypeTurnRight, R.string.Navigation_TurnRight);
        descriptionResources.put(VgManeuverType.eVgManeuverTypeTurnLeft, R.string.Navigation_TurnLeft);
        descriptionResources.put(VgManeuverType.eVgManeuverTypeTurnSharpRight, R.string.Navigation_TurnSharpRight);
        descriptionResources.put(VgManeuverType.eVgManeuverTypeTurnSharpLeft, R.string.Navigation_TurnSharpLeft);
        descriptionResources.put(VgManeuverType.eVgManeuverTypeUTurnRight, R.string.Navigation_UTurnRight);
        descriptionResources.put(VgManeuverType.eVgManeuverTypeUTurnLeft, R.string.Navigation_UTurnLeft);
        descriptionResources.put(VgManeuverType.eVgManeuverTypeStart, R.string.Navigation_Start);
        descriptionResources.put(VgManeuverType.eVgManeuverTypeEnd, R.string.Navigation_End);
        descriptionResources.put(VgManeuverType.eVgManeuverTypeGoUp, R.string.Navigation_GoUp);
        descriptionResources.put(VgManeuverType.eVgManeuverTypeGoDown, R.string.Navigation_GoDown);
        descriptionResources.put(VgManeuverType.eVgManeuverTypeChangeModality, R.string.Navigation_ChangeModality);
        descriptionResources.put(VgManeuverType.eVgManeuverTypeChangeLayer, R.string.Navigation_ChangeLayer);
        descriptionResources.put(VgManeuverType.eVgManeuverTypeWaypoint, R.string.Navigation_Waypoint);

        vmeManeuverTypes = new HashMap<>();
        vmeManeuverTypes.put(VgManeuverType.eVgManeuverTypeGoStraight, VMEManeuverType.GO_STRAIGHT);
        vmeManeuverTypes.put(VgManeuverType.eVgManeuverTypeTurnGentleRight, VMEManeuverType.TURN_GENTLE_RIGHT);
        vmeManeuverTypes.put(VgManeuverType.eVgManeuverTypeTurnGentleLeft, VMEManeuverType.TURN_GENTLE_LEFT);
        vmeManeuverTypes.put(VgManeuverType.eVgManeuverTypeTurnRight, VMEManeuverType.TURN_RIGHT);
        vmeManeuverTypes.put(VgManeuverType.eVgManeuverTypeTurnLeft, VMEManeuverType.TURN_LEFT);
        vmeManeuverTypes.put(VgManeuverType.eVgManeuverTypeTurnSharpRight, VMEManeuverType.TURN_SHARP_RIGHT);
        vmeManeuverTypes.put(VgManeuverType.eVgManeuverTypeTurnSharpLeft, VMEManeuverType.TURN_SHARP_LEFT);
        vmeManeuverTypes.put(VgManeuverType.eVgManeuverTypeUTurnRight, VMEManeuverType.UTURN_RIGHT);
        vmeManeuverTypes.put(VgManeuverType.eVgManeuverTypeUTurnLeft, VMEManeuverType.UTURN_LEFT);
        vmeManeuverTypes.put(VgManeuverType.eVgManeuverTypeStart, VMEManeuverType.START);
        vmeManeuverTypes.put(VgManeuverType.eVgManeuverTypeEnd, VMEManeuverType.END);
        vmeManeuverTypes.put(VgManeuverType.eVgManeuverTypeGoUp, VMEManeuverType.GO_UP);
        vmeManeuverTypes.put(VgManeuverType.eVgManeuverTypeGoDown, VMEManeuverType.GO_DOWN);
        vmeManeuverTypes.put(VgManeuverType.eVgManeuverTypeChangeModality, VMEManeuverType.CHANGE_MODALITY);
        vmeManeuverTypes.put(VgManeuverType.eVgManeuverTypeChangeLayer, VMEManeuverType.CHANGE_LAYER);
        vmeManeuverTypes.put(VgManeuverType.eVgManeuverTypeWaypoint, VMEManeuverType.WAYPOINT);
    }

    /**
     * Gets the marker associated with the given {@link VgManeuverType}.
     *
     * @param maneuverType The {@link VgManeuverType}.
     * @return The marker associated with the given {@link VgManeuverType}.
     */
    public static int getMarkerRes(VgManeuverType maneuverType) {
        // The Integer from the map is auto-unboxed to int, so a type with no entry, such as the
        // unknown type or null, throws NullPointerException instead of returning a default.
        return markerResources.get(maneuverType);
    }

    /**
     * Gets the {@link VgManeuverType} of the instruction at the given index.
     *
     * @param navigation Navigation to evaluate.
     * @param index      Index of the instruction.
     * @return The {@link VgManeuverType} of the instruction at the given index.
     */
    public static VgManeuverType getManeuverType(VgINavigationRefPtr navigation, int index) {
        // The instruction is wrapped as a const reference so its fields can be read; the engine's
        // own maneuver type is the result unless the merge rule below overrides it.
        VgINavigationInstructionConstRefPtr instruction = new VgINavigationInstructionConstRefPtr(navigation.getInstruction(index));
        VgManeuverType maneuverType = instruction.getManeuverType();

        // Only when the request asked for merged floor-change instructions is the next instruction
        // consulted; otherwise the engine's type is returned unchanged.
        if (navigation.getRequestParameters().getMMergeFloorChangeInstructions()) {
            // Reads the instruction after this one, so the derived type describes the transition
            // to it; at the last index this lookup gives an invalid reference, which the next
            // check handles.
            VgINavigationInstructionConstRefPtr nextInstruction = new VgINavigationInstructionConstRefPtr(navigation.getInstruction(index + 1));

            // No valid next instruction means this is the final step, so the type becomes End
            // whatever the engine reported.
            if (!nextInstruction.isValid()) {
                maneuverType = VgManeuverType.eVgManeuverTypeEnd;
            } else if (!instruction.getModality().equals(nextInstruction.getModality())) {
                maneuverType = VgManeuverType.eVgManeuverTypeChangeModality;
            } else if (instruction.getDestinationIndex() != nextInstruction.getDestinationIndex()) {
                maneuverType = VgManeuverType.eVgManeuverTypeWaypoint;
            } else if (!instruction.getLayer().equals(nextInstruction.getLayer())) {
                float height = instruction.getHeight();
                float nextHeight = nextInstruction.getHeight();
                // Heights are compared strictly: going from 0.0 to 4.5 gives GoUp, from 4.5 to 0.0
                // gives GoDown, and equal heights on different layers give ChangeLayer.
                maneuverType = nextHeight > height ? VgManeuverType.eVgManeuverTypeGoUp :
                        nextHeight < height ? VgManeuverType.eVgManeuverTypeGoDown :
                                VgManeuverType.eVgManeuverTypeChangeLayer;
            }
        }

        return maneuverType;
    }

    /**
     * Returns the {@link VMEFloorTransitionType} equivalent to the given transition type string.
     *
     * @param transitionType String with the transition type to parse.
     * @return The VMEFloorTransitionType with the given string id.
     */
    public static VMEFloorTransitionType getFloorTransitionType(String transitionType) {
        VMEFloorTransitionType type = VMEFloorTransitionType.NONE;

        // Matching is exact and case-sensitive, so "Lift" gives NONE; a null argument throws
        // NullPointerException because a String switch dereferences its value.
        switch (transitionType) {
            case "stairway":
                type = VMEFloorTransitionType.STAIRWAY;
                break;
            // The string "lift" maps to the ELEVATOR constant.
            case "lift":
                type = VMEFloorTransitionType.ELEVATOR;
                break;
            case "escalator":
                type = VMEFloorTransitionType.ESCALATOR;
                break;
            case "unknown":
                type = VMEFloorTransitionType.UNKNOWN;
                break;
        }

        // Any string not matched above, including an empty one, falls through and returns NONE.
        return type;
    }

    /**
     * Gets the {@link VMEManeuverType} associated to the given {@link VgManeuverType}.
     *
     * @param maneuverType The {@link VgManeuverType}.
     * @return The {@link VMEManeuverType}.
     */
    public static VMEManeuverType getVMEManeuverType(VgManeuverType maneuverType) {
        // Returns null for types without an entry, such as the unknown type, so callers must
        // handle a null result.
        return vmeManeuverTypes.get(maneuverType);
    }

    /**
     * Gets the icon associated with the given {@link VgManeuverType}.
     *
     * @param maneuverType The {@link VgManeuverType}.
     * @return The icon associated with the given {@link VgManeuverType}.
     */
    public static int getIconRes(VgManeuverType maneuverType) {
        // Same unboxing rule as getMarkerRes: an unmapped type throws NullPointerException.
        return iconResources.get(maneuverType);
    }

    /**
     * Gets the description associated with the given {@link VgManeuverType}.
     *
     * @param maneuverType The {@link VgManeuverType}.
     * @return The description associated with the given {@link VgManeuverType}.
     */
    public static int getDescriptionRes(VgManeuverType maneuverType) {
        Integer descriptionRes = descriptionResources.get(maneuverType);
        // Unlike the drawable lookups, a missing entry or a null type falls back to
        // Navigation_Unknown instead of throwing.
        return descriptionRes != null ? descriptionRes.intValue() : R.string.Navigation_Unknown;
    }
}
