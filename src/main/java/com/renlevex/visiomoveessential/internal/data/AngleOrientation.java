/*
 * Place orientation variant that carries one float angle, stored as given without any range check.
 */
package com.renlevex.visiomoveessential.internal.data;

import com.renlevex.visiomoveessential.models.VMEPlaceOrientation;

public class AngleOrientation extends VMEPlaceOrientation {
    public float angle;

    public AngleOrientation(float angle) {
        super();

        this.angle = angle;
    }
}
