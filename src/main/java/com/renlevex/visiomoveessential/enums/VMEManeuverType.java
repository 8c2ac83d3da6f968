package com.renlevex.visiomoveessential.enums;

/**
 * An enum describing the maneuver types of a route instruction.
 */
public enum VMEManeuverType {
    /**
     * Go straight.
     * */
    GO_STRAIGHT,
    /**
     * Turn gently to the right.
     * */
    TURN_GENTLE_RIGHT,
    /**
     * Turn gently to the left.
     * */
    TURN_GENTLE_LEFT,
    /**
     * Take a right turn.
     * */
    TURN_RIGHT,
    /**
     * Take a left turn.
     * */
    TURN_LEFT,
    /**
     * Take a sharp right turn.
     * */
    TURN_SHARP_RIGHT,
    /**
     * Take a sharp left turn.
     * */
    TURN_SHARP_LEFT,
    /**
     * Take a u-turn to the right.
     * */
    UTURN_RIGHT,
    /**
     * Take a u-turn to the left.
     * */
    UTURN_LEFT,
    /**
     * Starting point of the route.
     * */
    START,
    /**
     * Destination of the route.
     * */
    END,
    /**
     * Go upstairs.
     * */
    GO_UP,
    /**
     * Go downstairs.
     * */
    GO_DOWN,
    /**
     * Change to other modality on the way (escalator, stairway...).
     * */
    CHANGE_MODALITY,
    /**
     * Change to other layer on Z axis.
     * */
    CHANGE_LAYER,
    /**
     * User has passed a waypoint.
     * */
    WAYPOINT
}
