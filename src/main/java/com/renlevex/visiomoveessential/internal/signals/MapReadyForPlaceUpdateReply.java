/*
 * Signal named "MapReadyForPlaceUpdateReply" with no payload, so only its arrival carries meaning.
 */
package com.renlevex.visiomoveessential.internal.signals;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;

@Signal(name = "MapReadyForPlaceUpdateReply")
public class MapReadyForPlaceUpdateReply extends AbstractSignal {
    public MapReadyForPlaceUpdateReply()
    {
        super();
    }
}
