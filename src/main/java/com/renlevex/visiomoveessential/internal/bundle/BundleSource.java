package com.renlevex.visiomoveessential.internal.bundle;

import com.renlevex.visiomoveessential.internal.data.VenueStore;
import com.renlevex.visiomoveessential.internal.state.BundleState;
import com.renlevex.visiomoveessential.models.VMEMapDescriptor;

/**
 * A place a map bundle can come from: its descriptor is checked first, then the bundle itself is
 * fetched or unpacked. Each phase reports once to its listener.
 */
public interface BundleSource {

    String getBundleName();

    /**
     * Only the descriptor phase; startUpdate fetches or unpacks the bundle itself.
     */
    void checkDescriptor(BundleCallbacks.BundleListener listener);

    void startUpdate(BundleCallbacks.BundleDownloadListener listener);

    VMEMapDescriptor getMapDescriptor();

    VenueStore getBundle();

    BundleState getState();
}
