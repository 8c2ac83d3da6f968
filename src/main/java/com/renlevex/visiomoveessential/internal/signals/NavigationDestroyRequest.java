/*
 * Signal named "NavigationDestroyRequest" with no payload, so its arrival alone is the message.
 */
package com.renlevex.visiomoveessential.internal.signals;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;

@Signal(name = "NavigationDestroyRequest")
public class NavigationDestroyRequest extends AbstractSignal {
    public NavigationDestroyRequest()
    {
        super();
    }
}
