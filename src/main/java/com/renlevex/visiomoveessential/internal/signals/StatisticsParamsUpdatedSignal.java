/*
 * A "StatisticsParamsUpdated" signal carrying a TrackingConfig. The no-argument constructor leaves
 * params null, so receivers must allow for a missing config.
 */
package com.renlevex.visiomoveessential.internal.signals;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;
import com.renlevex.visiomoveessential.internal.data.TrackingConfig;

@Signal(name = "StatisticsParamsUpdated")
public class StatisticsParamsUpdatedSignal extends AbstractSignal {

    public TrackingConfig params;

    public StatisticsParamsUpdatedSignal() {
    }

    public StatisticsParamsUpdatedSignal(TrackingConfig params) {
        this.params = params;
    }
}
