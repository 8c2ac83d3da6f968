/*
 * Signal named "MapReadyForPlaceUpdate" with no payload, used purely as a notification.
 */
package com.renlevex.visiomoveessential.internal.signals;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;

@Signal(name = "MapReadyForPlaceUpdate")
public class MapReadyForPlaceUpdate extends AbstractSignal {
    public MapReadyForPlaceUpdate()
    {
        super();
    }
}
