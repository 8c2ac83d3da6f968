/*
 * Signal named "PlaceConsumedMapRequest" with no payload, carrying no data beyond its type.
 */
package com.renlevex.visiomoveessential.internal.signals;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;

@Signal(name = "PlaceConsumedMapRequest")
public class PlaceConsumedMapRequest extends AbstractSignal {
    public PlaceConsumedMapRequest()
    {
        super();
    }
}
