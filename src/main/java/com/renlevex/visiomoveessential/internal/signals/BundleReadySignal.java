/*
 * Carries a VenueStore, its VMEMapDescriptor and a map view name as a "BundleReady" signal. The
 * constructor sets all three values once, and they are only read back through getters, because the
 * fields are private and have no setters.
 */
package com.renlevex.visiomoveessential.internal.signals;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;
import com.renlevex.visiomoveessential.internal.data.VenueStore;
import com.renlevex.visiomoveessential.models.VMEMapDescriptor;

@Signal(name = "BundleReady")
public class BundleReadySignal extends AbstractSignal {

    public BundleReadySignal(VenueStore bundle,
                             VMEMapDescriptor descriptor,
                             String mapViewName) {
        this.bundle = bundle;
        this.mapDescriptor = descriptor;
        this.name = mapViewName;
    }

    public VMEMapDescriptor getMapDescriptor() {
        return mapDescriptor;
    }

    public VenueStore getBundle() {
        return bundle;
    }

    public String getName() {
        return name;
    }

    private VenueStore bundle;
    private VMEMapDescriptor mapDescriptor;
    private String name;
}
