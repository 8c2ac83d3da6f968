package com.renlevex.visiomoveessential.internal.state;

/**
 * Where a bundle source stands after its descriptor check.
 */
public enum BundleState {
    BUNDLE_NOT_READY,
    BUNDLE_READY,
    /**
     * A failed check has its own value, apart from not ready.
     */
    BUNDLE_FAIL
}
