/*
 * Field-free place orientation subtype, told apart from other orientations only by its class.
 */
package com.renlevex.visiomoveessential.internal.data;

import com.renlevex.visiomoveessential.models.VMEPlaceOrientation;

public class DefaultPlaceOrientation extends VMEPlaceOrientation {
    public DefaultPlaceOrientation() {
        super();
    }
}
