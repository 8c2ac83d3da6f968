/*
 * Accepts at most one location per second of wall-clock time, whatever the location is.
 */
package com.renlevex.visiomoveessential.internal.utils;

import com.renlevex.visiomoveessential.models.VMELocation;

public class TimeThrottleFilter implements LocationFilter {
     private long lastTime = 0;

    @Override
    public boolean accept(VMELocation location) {
        boolean ret = false;
        // Strictly greater: after an accept at 5000 ms, the next needs a clock of 6001 ms or
        // later; lastTime 0 lets the first call through.
        if (System.currentTimeMillis() > lastTime + 1000) {
            ret = true;
            lastTime = System.currentTimeMillis();

        } else {
            ret = false;
        }
        return ret;
    }
}
