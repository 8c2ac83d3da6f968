/*
 * Yes-or-no test applied to each incoming location update.
 */
package com.renlevex.visiomoveessential.internal.utils;

import com.renlevex.visiomoveessential.models.VMELocation;

public interface LocationFilter {

    public boolean accept(VMELocation location);
}
