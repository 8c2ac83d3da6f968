package com.renlevex.visiomoveessential.internal.utils;

import com.renlevex.libVisioMove.VgRouteDestinationsOrder;
import com.renlevex.libVisioMove.VgRouteRequestType;
import com.renlevex.visiomoveessential.enums.VMERouteDestinationsOrder;
import com.renlevex.visiomoveessential.enums.VMERouteRequestType;

/**
 * Maps the public route enums to the engine's, constant by constant of the same name.
 */
public class EnumMapper {
    public static VgRouteDestinationsOrder toDestinationsOrder(VMERouteDestinationsOrder order) {
        return VgRouteDestinationsOrder.valueOf(order.name());
    }

    public static VgRouteRequestType toRequestType(VMERouteRequestType type) {
        return VgRouteRequestType.valueOf(type.name());
    }
}
