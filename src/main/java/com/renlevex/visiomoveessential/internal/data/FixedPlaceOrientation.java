/*
 * Stateless place orientation subtype, distinguished from other orientations only by its class.
 */
package com.renlevex.visiomoveessential.internal.data;

import com.renlevex.visiomoveessential.models.VMEPlaceOrientation;

public class FixedPlaceOrientation extends VMEPlaceOrientation {
    public FixedPlaceOrientation() {
        super();
    }
}
