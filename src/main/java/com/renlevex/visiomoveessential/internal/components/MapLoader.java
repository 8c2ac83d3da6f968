/*
 * Owns the map's GL surface view and a FrameLayout, and drives the engine through loading a map
 * configuration and selecting a dataset in response to state machine signals. A BundleReadySignal
 * supplies the dataset. A LOAD_MAP state then loads its configuration and broadcasts MapLoaded
 * with the view and container. A SELECT_DATASET state selects dataset 0, hides every layer, and
 * waits for drawing to settle before broadcasting DatasetSelectedSignal. The first surface change
 * fixes the camera field of view and announces a stable surface.
 */
package com.renlevex.visiomoveessential.internal.components;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.FrameLayout;

import com.renlevex.abaf.api.Component;
import com.renlevex.abaf.api.SignalHandler;
import com.renlevex.abaf.runtime.VgAfComponent;
import com.renlevex.abaf.runtime.VgAfSignalHandler;
import com.renlevex.abaf.runtime.VgAfStateMachine;
import com.renlevex.abaf.runtime.VgAfStateSignal;
import com.renlevex.libVisioMove.VgIApplication;
import com.renlevex.libVisioMove.VgIEngineContext;
import com.renlevex.libVisioMove.VgIEnginePostDrawCallback;
import com.renlevex.libVisioMove.VgIEnginePostDrawCallbackRefPtr;
import com.renlevex.libVisioMove.VgLayerVector;
import com.renlevex.visiomoveessential.internal.data.RequestType;
import com.renlevex.visiomoveessential.internal.data.VenueStore;
import com.renlevex.visiomoveessential.internal.signals.BundleReadySignal;
import com.renlevex.visiomoveessential.internal.signals.DatasetSelectedSignal;
import com.renlevex.visiomoveessential.internal.signals.ErrorSignal;
import com.renlevex.visiomoveessential.internal.signals.MapLoaded;
import com.renlevex.visiomoveessential.internal.signals.SurfaceChangedSignal;
import com.renlevex.visiomoveessential.internal.signals.SurfaceStableSignal;
import com.renlevex.visiomoveessential.internal.views.VMEMapSurfaceView;

import org.json.JSONException;
import org.json.JSONObject;

@Component
public class MapLoader extends VgAfComponent {
    private VMEMapSurfaceView view = null;
    /**
     * Guards setupCamera so the field of view is set, and SurfaceStableSignal broadcast, only on
     * the first surface change.
     */
    private boolean fovApplied = false;
    /**
     * Set by BundleReadySignal. It must be set before a LOAD_MAP state arrives, because
     * loadMapConfiguration dereferences it.
     */
    private VenueStore dataset;
    private FrameLayout container;

    private static final String TAG = "VisioMoveEssential";

    // Reports the dataset as selected once the engine has loaded it, or one second after the last draw.
    private class PostDrawWaiter extends VgIEnginePostDrawCallback {
        /**
         * Bound to the main looper, so the one-second timeout runs on the UI thread and hops back
         * through view.queueEvent before calling finish.
         */
        Handler handler = new Handler(Looper.getMainLooper());
        /**
         * Makes finish idempotent: both the timeout and a later loaded check can reach finish, but
         * only the first call unregisters and broadcasts.
         */
        boolean finished = false;

        void finish() {
            if (finished) {
                return;
            }
            finished = true;
            // A null token removes every pending callback, which cancels any timeout still
            // waiting.
            handler.removeCallbacksAndMessages(null);
            getApplication().editEngine().removePostDrawCallback(
                    new VgIEnginePostDrawCallbackRefPtr(this));
            mStateMachine.sendBroadcast(new DatasetSelectedSignal());
        }

        @Override
        public void postDraw(final VgIEngineContext engineContext) {
            final VgIApplication application = getApplication();
            if (application != null) {
                final int[] waitLoadedMapTiles = {0};
                final int[] waitLoadingVertexBuffers = {0};
                final int[] waitLoadingResources = {0};
                final int[] waitLoadingTextures = {0};
                // Only the boolean result decides the branch; the contents of the one-element
                // arrays are not read here.
                if((application.editEngine().isLoaded(waitLoadedMapTiles, waitLoadingVertexBuffers,
                        waitLoadingResources, waitLoadingTextures))) {
                    finish();
                } else {
                    // Each draw that finds loading unfinished cancels the previous timeout and
                    // starts a new one. For example, draws at 0 ms and 400 ms leave a single
                    // timeout due at 1400 ms.
                    handler.removeCallbacksAndMessages(null);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            view.queueEvent(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            });
                        }
                    }, 1000);
                }
            }
        }
    }

    public MapLoader(final VgAfStateMachine stateMachine, final JSONObject config)
            throws JSONException {
        super(stateMachine, config);
        // Created here and handed out in MapLoaded alongside the view. Clipping is turned off so
        // its children may draw outside its bounds.
        container = new FrameLayout(mStateMachine.getContext());
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        container.setLayoutParams(params);
        container.setClipChildren(false);

        view = new VMEMapSurfaceView(mStateMachine.getContext(), null);
        view.setLayoutParams(params);
        view.setStateMachine(mStateMachine);
        // With RENDERMODE_WHEN_DIRTY the surface redraws only on request, which is why
        // hideAllLayers calls requestRender after changing visibility.
        view.setRenderOnDemand(true);
        view.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    private void unloadOnRenderThread() {
        view.runOrQueueEvent(new Runnable() {
            @Override
            public void run() {
                unloadConfiguration();
            }
        });
    }

    private void applyFontDpi() {
        DisplayMetrics metrics = mStateMachine.getContext().getResources().getDisplayMetrics();
        // Uses the display's densityDpi as is; a display reporting 480 sets the engine's font DPI
        // to 480.
        view.getApplication().editEngine().editFontManager().setFontDpi(
                metrics.densityDpi);
    }

    private void loadMapConfiguration()
    {
        view.queueEvent(new Runnable() {
            @Override
            public void run() {
                // On success, font DPI is applied before MapLoaded goes out. On failure, the
                // engine's last error code is turned into text for the ErrorSignal.
                if (view.getApplication().editEngine().editDatabase().loadConfiguration(
                        dataset.getConfigPath(), dataset.getVersion(), ""))
                {
                    applyFontDpi();
                    mStateMachine.sendBroadcast(new MapLoaded(view, container));
                }
                else
                {
                    String error = view.getApplication().editEngine().getErrorString(
                            view.getApplication().editEngine().getLastError());
                    mStateMachine.sendBroadcast(new ErrorSignal("Could not load map: " + error));
                }
            }
        });
    }

    private void selectDataset() {
        view.queueEvent(new Runnable() {
            @Override
            public void run() {
                // Always selects the dataset at index 0. A failure is both logged and broadcast as
                // an ErrorSignal, and no waiter is registered.
                if (!view.getApplication().editEngine().editDatabase().selectDataset(
                        0)) {
                    final String msg = "ERROR: Failed to select dataset with error: " +
                            view.getApplication().editEngine().getErrorString(
                                    view.getApplication().editEngine().getLastError());
                    Log.e(TAG, msg);
                    mStateMachine.sendBroadcast(new ErrorSignal(msg));
                } else {
                    // Layers are hidden right after selection. The PostDrawWaiter registered next
                    // then checks each frame until the engine reports loading done or the timeout
                    // fires.
                    hideAllLayers();
                    view.getApplication().editEngine().addPostDrawCallback(
                            new VgIEnginePostDrawCallbackRefPtr(new PostDrawWaiter()));
                }
            }
        });
    }

    private void hideAllLayers() {
        view.runOrQueueEvent(new Runnable() {
            @Override
            public void run() {
                VgLayerVector layers =
                        view.getApplication().editEngine().editLayerManager().getLayers();
                for (int i=0; i<layers.size(); i++)
                {
                    layers.get(i).setVisible(false);
                }
                view.requestRender();
            }
        });
    }

    private void setupCamera()
    {
        if (!fovApplied)
        {
            // SurfaceStableSignal is broadcast right after the field of view is set, so its
            // handlers can rely on the value being in place.
            getApplication().editEngine().editCamera().setFovX(45.0);
            fovApplied = true;
            mStateMachine.sendBroadcast(new SurfaceStableSignal());
        }
    }

    public void unloadConfiguration()
    {
        view.getApplication().editEngine().editDatabase().unloadConfiguration();
    }

    public VgIApplication getApplication() { return view.getApplication(); }

    @Override
    public void dispose() {
        // Configuration unload is handed to the view before the base disposal runs.
        unloadOnRenderThread();
        super.dispose();
    }

    @SignalHandler(signal = VgAfStateSignal.class)
    public class StateSignalHandler extends VgAfSignalHandler {
        public void onStateChanged(final VgAfStateSignal signal) {
            // State values must be RequestType values. Only LOAD_MAP and SELECT_DATASET trigger
            // work; every other state is ignored.
            RequestType type = (RequestType) signal.mNewState;
            switch (type)
            {
                case LOAD_MAP:
                    loadMapConfiguration();
                    break;
                case SELECT_DATASET:
                    selectDataset();
                    break;
                default:
                    break;
            }
        }


        @Override
        public void handleSignal(final Object o) {
           onStateChanged((VgAfStateSignal)o);
        }
    }

    @SignalHandler(signal = BundleReadySignal.class)
    public class DatasetSignalHandler extends VgAfSignalHandler {
        public void onDatasetSet(final BundleReadySignal signal)
        {
            // A later BundleReadySignal replaces the stored dataset. The new one is used by the
            // next LOAD_MAP, not by a map already loaded.
            dataset = signal.getBundle();
        }

        @Override
        public void handleSignal(final Object o){
            onDatasetSet((BundleReadySignal)o);
        }
    }

    @SignalHandler(signal = SurfaceChangedSignal.class)
    public class CameraSetupHandler extends VgAfSignalHandler {
        public void onCameraSetup(final SurfaceChangedSignal signal)
        {
            // The signal's contents are unused; its arrival alone triggers the one-time camera
            // setup.
            setupCamera();
        }

        @Override
        public void handleSignal(final Object o){
            onCameraSetup((SurfaceChangedSignal)o);
        }
    }
}
