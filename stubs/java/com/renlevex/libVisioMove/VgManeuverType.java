// Stands in for the map engine (libVisioMove): the maneuver at the end of a navigation instruction.
package com.renlevex.libVisioMove;

public enum VgManeuverType {
    eVgManeuverTypeUnknown,
    eVgManeuverTypeGoStraight,
    eVgManeuverTypeTurnGentleRight,
    eVgManeuverTypeTurnGentleLeft,
    eVgManeuverTypeTurnRight,
    eVgManeuverTypeTurnLeft,
    eVgManeuverTypeTurnSharpRight,
    eVgManeuverTypeTurnSharpLeft,
    eVgManeuverTypeUTurnRight,
    eVgManeuverTypeUTurnLeft,
    eVgManeuverTypeStart,
    eVgManeuverTypeEnd,
    eVgManeuverTypeGoUp,
    eVgManeuverTypeGoDown,
    eVgManeuverTypeChangeModality,
    eVgManeuverTypeChangeLayer,
    eVgManeuverTypeWaypoint
}
