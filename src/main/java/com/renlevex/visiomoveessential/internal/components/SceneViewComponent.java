/*
 * Places the map surface and its overlay in one container and pauses or resumes rendering. A
 * MapLoaded signal hands over both views. attach builds the container once, adds it to the parent,
 * and applies the layout params on every call. Render requests switch the surface on or off, and
 * dispose drops the surface so that later requests do nothing.
 */
package com.renlevex.visiomoveessential.internal.components;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.renlevex.abaf.api.Component;
import com.renlevex.abaf.api.SignalHandler;
import com.renlevex.abaf.runtime.VgAfComponent;
import com.renlevex.abaf.runtime.VgAfSignalHandler;
import com.renlevex.abaf.runtime.VgAfStateMachine;
import com.renlevex.visiomoveessential.R;
import com.renlevex.visiomoveessential.internal.signals.MapLoaded;
import com.renlevex.visiomoveessential.internal.signals.SurfaceRenderRequestSignal;
import com.renlevex.visiomoveessential.internal.utils.ThemeAware;
import com.renlevex.visiomoveessential.internal.views.VMEMapSurfaceView;

import org.json.JSONException;
import org.json.JSONObject;

@Component
public class SceneViewComponent extends VgAfComponent implements ThemeAware {
    private static final String TAG = "VisioMoveEssential";

    /**
     * Built on the first attach and reused afterwards; stays null until then.
     */
    private ViewGroup sceneContainer = null;
    private VMEMapSurfaceView mapView = null;
    private FrameLayout overlayView = null;

    public SceneViewComponent(VgAfStateMachine stateMachine, JSONObject params) throws JSONException {
        super(stateMachine, params);
    }

    @Override
    public int getViewId() {
        return R.id.sceneView;
    }

    @Override
    public void detach(ViewGroup parentView) {
        parentView.removeView(sceneContainer);
    }

    @Override
    public void attach(ViewGroup container, RelativeLayout.LayoutParams layoutParams) {
        // Needs a MapLoaded signal first, since this check reads mapView.
        if (!mapView.isShown()) {
            if (sceneContainer == null) {
                LayoutInflater inflater = (LayoutInflater) mStateMachine.getContext().
                        getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                sceneContainer = (FrameLayout) inflater.inflate(R.layout.vme_scene_view, null, false);
                // The surface is added before the overlay, so the overlay is drawn on top of the
                // map.
                sceneContainer.addView(mapView);
                sceneContainer.addView(overlayView);
            }
            if (sceneContainer.getParent() == null) {
                container.addView(sceneContainer);
            }
        }

        // Runs even when the scene is already shown, so a new layout can resize it in place.
        sceneContainer.setLayoutParams(layoutParams);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void dispose() {
        super.dispose();
        mapView = null;
    }

    @SignalHandler(signal = MapLoaded.class)
    public class SceneViewsHandler extends VgAfSignalHandler
    {
        @Override
        public void handleSignal(Object signal)
        {
            setViews ((MapLoaded)signal);
        }
        public void setViews (MapLoaded mapLoaded)
        {
            mapView = mapLoaded.surfaceView;
            overlayView = mapLoaded.container;
        }
    }

    @SignalHandler(signal = SurfaceRenderRequestSignal.class)
    public class RenderStateHandler extends VgAfSignalHandler {

        @Override
        public void handleSignal(Object signal) {
            handleRenderState((SurfaceRenderRequestSignal) signal);
        }

        public void handleRenderState(SurfaceRenderRequestSignal signal) {
            // Before MapLoaded, or after dispose, there is no surface to drive.
            if (mapView == null) {
                return;
            }

            if (signal.renderNow) {
                // Resuming starts with the view and then rendering; pausing runs the same two
                // steps in reverse order.
                mapView.onResume();
                mapView.resumeRendering();
            } else {
                mapView.pauseRendering();
                mapView.onPause();
            }
        }
    }
}
