/*
 * Holds a camera heading identified by a name, which may be null.
 */
package com.renlevex.visiomoveessential.internal.data;

import com.renlevex.visiomoveessential.models.VMECameraHeading;

public class NamedCameraHeading extends VMECameraHeading{
    private String name;

    public NamedCameraHeading(String name) {
        super();
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(VMECameraHeading value) {
        if (!(value instanceof NamedCameraHeading)) {
            return false;
        }

        String otherName = ((NamedCameraHeading) value).getName();
        // Names are compared by value and null-safely: two null names are equal, and a null name
        // never equals a non-null one.
        return this.name == null ? otherName == null : this.name.equals(otherName);
    }
}
