package com.renlevex.visiomoveessential.internal.bundle;

/**
 * The two callbacks of a {@link BundleSource}: one for the descriptor check, one for the update.
 */
public interface BundleCallbacks {

    interface BundleListener {
        /** The error is empty when the descriptor was found. */
        void onDescriptorResult(BundleSource source, String error);
    }

    interface BundleDownloadListener {
        /**
         * Reports success as a flag with a separate error string, unlike the descriptor result.
         */
        void onDownloadResult(BundleSource source, boolean success, String error);
    }
}
