/*
 * Picks one map bundle out of those the bundle factory supplies and starts its update. A
 * VgAfStateSignal asking for UPDATE_BUNDLE starts a new thread, which looks up the "bundleFactory"
 * component, takes its bundle list and asks each bundle to check its descriptor through
 * bundleListener. Once no bundle is left in BUNDLE_NOT_READY, the ready bundle with the newest map
 * timestamp is selected and updated with bundleObserver. A successful download broadcasts a
 * BundleReadySignal. A failed one drops that bundle and waits again, so the next-newest bundle is
 * tried. An empty list, or no selectable bundle, broadcasts an ErrorSignal instead.
 */
package com.renlevex.visiomoveessential.internal.components;

import com.renlevex.abaf.api.Component;
import com.renlevex.abaf.api.SignalHandler;
import com.renlevex.abaf.runtime.VgAfComponent;
import com.renlevex.abaf.runtime.VgAfSignalHandler;
import com.renlevex.abaf.runtime.VgAfStateMachine;
import com.renlevex.abaf.runtime.VgAfStateSignal;
import com.renlevex.visiomoveessential.R;
import com.renlevex.visiomoveessential.internal.bundle.BundleSource;
import com.renlevex.visiomoveessential.internal.bundle.BundleCallbacks.BundleDownloadListener;
import com.renlevex.visiomoveessential.internal.bundle.BundleCallbacks.BundleListener;
import com.renlevex.visiomoveessential.internal.data.RequestType;
import com.renlevex.visiomoveessential.internal.state.BundleState;
import com.renlevex.visiomoveessential.internal.signals.BundleReadySignal;
import com.renlevex.visiomoveessential.internal.signals.ErrorSignal;
import com.renlevex.visiomoveessential.models.VMEMapDescriptor;

import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

@Component
public class BundleUpdater extends VgAfComponent {

    /**
     * Assigned by the loader thread just before loadBundles runs, which reads it, so it is null
     * until the first UPDATE_BUNDLE request.
     */
    protected BundleFactory bundleFactory;
    /**
     * Replaced as a whole by loadBundles; bundleObserver removes bundles whose download failed,
     * shrinking it until a bundle succeeds or it is empty.
     */
    private LinkedList<BundleSource> bundles;

    /**
     * Set by selectNewestBundle and stays null when no bundle is in BUNDLE_READY.
     */
    private BundleSource selectedBundle;
    private BundleListener bundleListener = new BundleListener() {
        // Each bundle reports here once its descriptor check ends, and the error message is
        // ignored. Only a report that finds no bundle still in BUNDLE_NOT_READY triggers a
        // refresh. The synchronized modifier locks this listener object, so reports are handled
        // one at a time.
        @Override
        public synchronized void onDescriptorResult(BundleSource bundle, String errorMessage) {
            // Detect if every bundle is ready
            if (areAllBundlesReady()) {
                refreshBundle();
            }
        }
    };

    // Bundle observer
    protected BundleDownloadListener bundleObserver = new BundleDownloadListener() {

        @Override
        public synchronized void onDownloadResult(BundleSource bundle, boolean success, String errorMessage) {
            if (success) {
                // Bundle is ready, announce it
                BundleReadySignal signal = new BundleReadySignal(bundle.getBundle(), bundle.getMapDescriptor(), bundle.getBundleName());
                // On success nothing else is changed: the selected bundle and the list stay as
                // they are.
                mStateMachine.sendBroadcast(signal);
            } else {
                // Loading failed, remove this bundle from the list of bundles
                bundles.remove(bundle);
                // Re-checking after the removal lets a failure fall back to the remaining bundles,
                // or end with the error signal when none are left.
                awaitBundles();
            }
        }
    };

    public BundleUpdater(VgAfStateMachine fsm, JSONObject data) throws JSONException {
        super(fsm, data);

        // Bundle list
        bundles = new LinkedList<BundleSource>();
    }

    /**
     * Any state other than BUNDLE_NOT_READY counts as settled. An empty list also returns true,
     * and the refresh that follows then reports an error.
     */
    private boolean areAllBundlesReady() {
        boolean allBundlesReady = true;
        for (BundleSource bundle : bundles) {
            allBundlesReady &= (bundle.getState() != BundleState.BUNDLE_NOT_READY);
        }
        return allBundlesReady;
    }

    private void refreshBundle() {
        selectNewestBundle();
        applySelectedBundle();
    }

    private void selectNewestBundle() {
        // Select the ready bundle with the newest map
        VMEMapDescriptor selectedDescriptor = new VMEMapDescriptor(null);
        // Only bundles in BUNDLE_READY compete, and a bundle wins only with a strictly greater
        // timestamp. With timestamps 5, 9, 9 the first bundle with 9 is kept.
        selectedBundle = null;
        for (BundleSource bundle : bundles) {
            if (bundle.getState() == BundleState.BUNDLE_READY
                    && bundle.getMapDescriptor().getTimestamp() > selectedDescriptor.getTimestamp()) {
                selectedDescriptor = bundle.getMapDescriptor();
                selectedBundle = bundle;
            }
        }
    }

    private void applySelectedBundle() {
        // The error text is the same one awaitBundles uses for an empty bundle list.
        if ((selectedBundle == null) || (selectedBundle.getMapDescriptor() == null)) {
            // No bundle with a map descriptor could be selected
            String text = mStateMachine.getContext().getString(R.string.BundleUpdater_NoHashNoAsset);
            ErrorSignal signal = new ErrorSignal(text);
            mStateMachine.sendBroadcast(signal);
            return;
        }

        // Download mode must be set before startUpdate, because the update begins with the
        // observer right away.
        markSoleReadyBundle();
        selectedBundle.startUpdate(bundleObserver);
    }

    private int countReadyBundles() {
        // Get number of bundles that are ready
        int successfulBundles = 0;
        for (BundleSource bundle : bundles) {
            if (bundle.getState() == BundleState.BUNDLE_READY) {
                successfulBundles++;
            }
        }
        return successfulBundles;
    }

    /**
     * This only applies when the selection is the data-package BundleUpdater type and it is the
     * only ready bundle. With two ready bundles the mode is left unchanged.
     */
    private void markSoleReadyBundle() {
        // Switch the sole ready bundle to download mode
        if ((selectedBundle instanceof com.renlevex.visiomoveessential.internal.data.BundleUpdater) && (1 == countReadyBundles())) {
            ((com.renlevex.visiomoveessential.internal.data.BundleUpdater) selectedBundle).setDownloadMode(true);
        }
    }

    /**
     * Starts waiting for bundles.
     */
    private void awaitBundles() {
        if (bundles.size() > 0) {
            if (areAllBundlesReady()) {
                // The selection is cleared so a bundle that just failed can't stay selected if no
                // other bundle is ready.
                selectedBundle = null;
                refreshBundle();
            } else {
                for (BundleSource bundle : bundles) {
                    // Each check answers through bundleListener, which refreshes once the last
                    // bundle settles.
                    bundle.checkDescriptor(bundleListener);
                }
            }
        } else {
            String text = mStateMachine.getContext().getString(R.string.BundleUpdater_NoHashNoAsset);
            mStateMachine.sendBroadcast(new ErrorSignal(text));
        }
    }

    /**
     * Force loading a new fresh bundle
     */
    protected void loadBundles() {
        // Get the bundles from the factory
        bundles = bundleFactory.getBundles();

        // Start waiting for bundles
        awaitBundles();
    }

    @SignalHandler(signal=VgAfStateSignal.class)
    public class StateSignalHandler extends VgAfSignalHandler {

        @Override
        public void handleSignal(final Object signal) {
          // Any requested state other than UPDATE_BUNDLE is ignored, and mNewState is expected to
          // hold a RequestType.
          final VgAfStateSignal tSignal = (VgAfStateSignal) signal;
          RequestType requestedState = (RequestType) tSignal.mNewState;

          // Forcing map reload
          if (RequestType.UPDATE_BUNDLE == requestedState) {
              // Launch in a new thread
              Thread thread = new Thread() {
                  @Override
                  public void run() {
                      // The factory is looked up again on every request, so each reload uses
                      // whatever component the state machine holds then.
                      bundleFactory = (BundleFactory) mStateMachine.getComponent("bundleFactory");
                      loadBundles();
                  }
              };
              // The factory lookup and the descriptor checks run on this new thread, not on the
              // thread that delivered the signal.
              thread.start();
          }
        }

    }


}
