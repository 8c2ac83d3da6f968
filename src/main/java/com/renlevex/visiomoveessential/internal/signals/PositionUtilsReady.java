/*
 * Signal named "PositionUtilsReady" that hands over one PositionHelper instance through a public,
 * mutable field; null is not rejected.
 */
package com.renlevex.visiomoveessential.internal.signals;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;
import com.renlevex.visiomoveessential.internal.utils.PositionHelper;

@Signal(name = "PositionUtilsReady")
public class PositionUtilsReady extends AbstractSignal {
    public PositionHelper positionUtils;

    public PositionUtilsReady(PositionHelper positionUtils)
    {
        super();
        this.positionUtils = positionUtils;
    }
}
