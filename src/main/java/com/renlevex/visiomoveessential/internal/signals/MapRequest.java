/*
 * Signal named "MapRequest" with no payload, carrying no data beyond its type.
 */
package com.renlevex.visiomoveessential.internal.signals;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;

@Signal(name = "MapRequest")
public class MapRequest extends AbstractSignal {
    public MapRequest()
    {
        super();
    }
}
