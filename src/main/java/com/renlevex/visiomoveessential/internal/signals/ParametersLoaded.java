/*
 * Signal named "ParametersLoaded" that carries an AppConfig as parameters and a Site as settings,
 * both in public, mutable fields.
 */
package com.renlevex.visiomoveessential.internal.signals;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;
import com.renlevex.visiomoveessential.internal.data.AppConfig;
import com.renlevex.visiomoveessential.internal.data.Site;

@Signal(name = "ParametersLoaded")
public class ParametersLoaded extends AbstractSignal {
    public AppConfig parameters;
    public Site settings;

    /**
     * Leaves both parameters and settings null, so a handler can see this signal with neither
     * value present.
     */
    public ParametersLoaded() {}

    public ParametersLoaded(AppConfig parameters, Site settings)
    {
        super();
        this.parameters = parameters;
        this.settings = settings;
    }
}
