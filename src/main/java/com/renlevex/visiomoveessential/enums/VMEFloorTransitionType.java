package com.renlevex.visiomoveessential.enums;

/**
 * An enum describing the type of transitions that are allowed between floors.
 */
public enum VMEFloorTransitionType {

    /** Going from one floor to another using stairs. */
    STAIRWAY,
    /** Going from one floor to another using an elevator. */
    ELEVATOR,
    /** Going from one floor to another using an escalator. */
    ESCALATOR,
    /** Going from one floor to another using an unknown modality. */
    UNKNOWN,
    /** Staying on the current floor. */
    NONE
}
