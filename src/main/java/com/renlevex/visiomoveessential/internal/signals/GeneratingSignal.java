package com.renlevex.visiomoveessential.internal.signals;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;

/**
 * Carries no data; it tells that the route's navigation is ready to be shown.
 */
@Signal(name = "NavigationDisplayReady")
public class GeneratingSignal extends AbstractSignal {
    /**
     * Handlers select it by its class, so it needs no fields.
     */
    public GeneratingSignal()
    {
        super();
    }
}
