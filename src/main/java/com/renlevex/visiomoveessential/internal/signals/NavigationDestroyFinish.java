/*
 * Signal named "NavigationDestroyFinish" with no payload, so the signal's type is its only
 * content.
 */
package com.renlevex.visiomoveessential.internal.signals;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;

@Signal(name = "NavigationDestroyFinish")
public class NavigationDestroyFinish extends AbstractSignal {
    public NavigationDestroyFinish()
    {
        super();
    }
}
