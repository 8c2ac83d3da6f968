/*
 * Translates route options from the public enums to the engine's enums, one value at a time, with
 * no state.
 */
package com.renlevex.visiomoveessential.internal.utils;

import com.renlevex.libVisioMove.VgRouteDestinationsOrder;
import com.renlevex.libVisioMove.VgRouteRequestType;
import com.renlevex.visiomoveessential.enums.VMERouteDestinationsOrder;
import com.renlevex.visiomoveessential.enums.VMERouteRequestType;

/**
 * Maps the public route enums to the engine's.
 */
public class EnumMapper {
    public static VgRouteDestinationsOrder toDestinationsOrder(VMERouteDestinationsOrder order) {
        switch (order) {
            case OPTIMAL:
                return VgRouteDestinationsOrder.eOptimal;
            case OPTIMAL_FINISH_ON_LAST:
                return VgRouteDestinationsOrder.eOptimalFinishOnLast;
            case CLOSEST:
                return VgRouteDestinationsOrder.eClosest;
            // Any order not listed above falls back to in-order. A null order throws
            // NullPointerException at the switch.
            default:
                return VgRouteDestinationsOrder.eInOrder;
        }
    }

    public static VgRouteRequestType toRequestType(VMERouteRequestType type) {
        // Every value other than FASTEST, null included, maps to shortest.
        return type == VMERouteRequestType.FASTEST ? VgRouteRequestType.eFastest : VgRouteRequestType.eShortest;
    }
}
