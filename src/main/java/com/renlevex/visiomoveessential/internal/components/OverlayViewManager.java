/*
 * The overlays map is shared between the bridge methods, which may run on any thread, and the main
 * thread, which places views; both sides synchronize on it. add, move and removeOverlayView change
 * the map at once and hand view work to onMainThread. The signal handlers supply the container
 * (MapLoaded), the position converter (PositionUtilsReady), the place lookup (PlaceDataLoaded) and
 * the camera (FrameDrawnSignal). Adding fails until the container and the needed lookup have
 * arrived, and views stay hidden until a frame has been drawn.
 */
package com.renlevex.visiomoveessential.internal.components;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.renlevex.abaf.api.Component;
import com.renlevex.abaf.api.SignalHandler;
import com.renlevex.abaf.runtime.VgAfComponent;
import com.renlevex.abaf.runtime.VgAfSignalHandler;
import com.renlevex.abaf.runtime.VgAfStateMachine;
import com.renlevex.libVisioMove.VgPOIDescriptor;
import com.renlevex.libVisioMove.VgPosition;
import com.renlevex.visiomoveessential.enums.VMEAnchorMode;
import com.renlevex.visiomoveessential.internal.bridges.OverlayViewBridge;
import com.renlevex.visiomoveessential.internal.signals.FrameDrawnSignal;
import com.renlevex.visiomoveessential.internal.signals.MapLoaded;
import com.renlevex.visiomoveessential.internal.signals.PlaceDataLoaded;
import com.renlevex.visiomoveessential.internal.signals.PositionUtilsReady;
import com.renlevex.visiomoveessential.internal.utils.PoiDescriptorSource;
import com.renlevex.visiomoveessential.internal.utils.PositionHelper;
import com.renlevex.visiomoveessential.models.VMECameraContext;
import com.renlevex.visiomoveessential.models.VMEPosition;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps app views over the map, each pinned by its anchor point to a place's centre or to a
 * position, and moves them with the camera after every drawn frame. The views sit in the overlay
 * layer above the map surface. Views are only touched on the main thread, since the route overlays
 * show their labels from a worker thread.
 */
@Component
public class OverlayViewManager extends VgAfComponent implements OverlayViewBridge {

    /** The camera's horizontal field of view, as MapLoader sets it. */
    private static final double FIELD_OF_VIEW = 45.0;
    /**
     * Metres per degree of latitude. place() uses it as a flat approximation around the camera
     * target and scales longitude degrees by the cosine of the latitude.
     */
    private static final double METRES_PER_DEGREE = 111319.49;

    /**
     * One record per overlay id; move() replaces its anchor in place, and place() reads it on the
     * main thread.
     */
    private class Overlay {
        View view;
        VgPosition anchor;
        VMEAnchorMode mode;
    }

    /**
     * Synchronized on itself, because callers of the bridge methods and the main-thread frame loop
     * both touch it.
     */
    private final Map<String, Overlay> overlays = new HashMap<String, Overlay>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set by MapLoaded; add() refuses every view while it is null, so the posted view work only
     * runs once it is set.
     */
    private FrameLayout container;
    private PositionHelper converter;
    private PoiDescriptorSource poiLookup;
    /**
     * Last camera from FrameDrawnSignal; while null, place() keeps every view invisible.
     */
    private VMECameraContext camera;

    public OverlayViewManager(VgAfStateMachine stateMachine, JSONObject params) throws JSONException {
        super(stateMachine, params);
    }

    /**
     * Runs inline when already on the main thread, so calls from the UI thread take effect before
     * returning; from any other thread the action is queued.
     */
    private void onMainThread(Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            mainHandler.post(action);
        }
    }

    /** A place's centre, or null for a place the map does not have. */
    private VgPosition placeAnchor(String placeId) {
        // Before PlaceDataLoaded, or for an unknown place, the anchor is null, which makes add and
        // move return false.
        VgPOIDescriptor place = (poiLookup != null) ? poiLookup.getDescriptor(placeId) : null;
        return (place != null) ? place.getMCenter() : null;
    }

    /** A position on the map, or null when it is outside the scene. */
    private VgPosition positionAnchor(VMEPosition position) {
        return (converter != null) ? converter.toVgPosition(position) : null;
    }

    /**
     * Returns false, adding nothing, when the container has not arrived or the anchor did not
     * resolve.
     */
    private boolean add(final String id, final View view, VgPosition anchor, VMEAnchorMode mode) {
        if (container == null || anchor == null) {
            return false;
        }
        // An existing overlay with the same id is removed first, so re-adding an id replaces its
        // view instead of leaving two.
        removeOverlayView(id);
        final Overlay overlay = new Overlay();
        overlay.view = view;
        overlay.anchor = anchor;
        overlay.mode = mode;
        synchronized (overlays) {
            // The map changes at once, so a move or remove right after add finds the id even if
            // the view is not attached yet.
            overlays.put(id, overlay);
        }
        onMainThread(new Runnable() {
            @Override
            public void run() {
                container.addView(view, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // Placing depends on the view's size, which is known only once it is laid out.
                view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        place(overlay);
                    }
                });
                // Placed once straight away; while the view's size is still 0, its top-left corner
                // sits on the point until the layout callback places it again.
                place(overlay);
            }
        });
        return true;
    }

    private boolean move(String id, VgPosition anchor) {
        final Overlay overlay;
        synchronized (overlays) {
            overlay = overlays.get(id);
        }
        // An unknown id or an unresolved anchor leaves the overlay unchanged.
        if (overlay == null || anchor == null) {
            return false;
        }
        overlay.anchor = anchor;
        onMainThread(new Runnable() {
            @Override
            public void run() {
                place(overlay);
            }
        });
        return true;
    }

    /**
     * Projects the anchor through the camera (eye position, bearing and pitch, looking down with a
     * negative pitch) onto the overlay layer, then sets the view so that the point named by its
     * anchor mode lies there. A view whose anchor is behind the camera is hidden.
     */
    private void place(Overlay overlay) {
        // With no camera yet, or an overlay layer not laid out yet, there is nothing to project
        // against.
        if (camera == null || container.getWidth() == 0) {
            overlay.view.setVisibility(View.INVISIBLE);
            return;
        }
        // East, north and up offsets in metres from the camera target, which is used here as the
        // eye. The anchor's X and Y are read as longitude and latitude. For example, an anchor
        // 0.001° north of the target gives north ≈ 111.3 m.
        double eyeLatitude = camera.getTarget().getLatitude();
        double east = (overlay.anchor.getMXOrLongitude() - camera.getTarget().getLongitude())
                * METRES_PER_DEGREE * Math.cos(Math.toRadians(eyeLatitude));
        double north = (overlay.anchor.getMYOrLatitude() - eyeLatitude) * METRES_PER_DEGREE;
        double up = overlay.anchor.getMZOrAltitude() - camera.getAltitude();

        double heading = Math.toRadians(camera.getBearing());
        double pitch = Math.toRadians(camera.getPitch());
        // Rotates the offsets into camera axes. With pitch −90° (looking straight down), depth =
        // −up, so an anchor below the camera has positive depth, and "above" becomes the forward
        // distance, which appears higher on screen.
        double depth = Math.cos(pitch) * (east * Math.sin(heading) + north * Math.cos(heading)) + Math.sin(pitch) * up;
        double right = east * Math.cos(heading) - north * Math.sin(heading);
        double above = -Math.sin(pitch) * (east * Math.sin(heading) + north * Math.cos(heading)) + Math.cos(pitch) * up;
        // Zero or negative depth means the anchor is beside or behind the eye; this check also
        // keeps the division below away from zero.
        if (depth <= 0) {
            overlay.view.setVisibility(View.INVISIBLE);
            return;
        }

        double halfWidth = container.getWidth() / 2.0;
        // Pinhole projection. A 1080 px wide layer gives halfWidth 540 and focalLength = 540 / tan
        // 22.5° ≈ 1303.7 px.
        double focalLength = halfWidth / Math.tan(Math.toRadians(FIELD_OF_VIEW / 2));
        // For example, right = 10 m at depth = 100 m lands about 130 px right of the centre.
        // Screen y grows downward, so "above" is subtracted.
        double x = halfWidth + focalLength * right / depth;
        double y = container.getHeight() / 2.0 - focalLength * above / depth;

        String mode = overlay.mode.name();
        // The enum name is read as a vertical part and a horizontal part. A LEFT or RIGHT suffix
        // takes 0 or 1 of the width, a TOP or BOTTOM prefix takes 0 or 1 of the height, and
        // anything else takes the middle. BOTTOM_CENTER gives (0.5, 1), so the view's bottom
        // middle sits on the point.
        float alongX = mode.endsWith("LEFT") ? 0f : (mode.endsWith("RIGHT") ? 1f : 0.5f);
        float alongY = mode.startsWith("TOP") ? 0f : (mode.startsWith("BOTTOM") ? 1f : 0.5f);
        // Translations are measured from the container's top-left corner, where each view is
        // added.
        overlay.view.setTranslationX((float) x - alongX * overlay.view.getWidth());
        overlay.view.setTranslationY((float) y - alongY * overlay.view.getHeight());
        overlay.view.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean addOverlayView(String id, View view, String placeId) {
        return add(id, view, placeAnchor(placeId), VMEAnchorMode.BOTTOM_CENTER);
    }

    @Override
    public boolean addOverlayView(String id, View view, String placeId, VMEAnchorMode mode) {
        return add(id, view, placeAnchor(placeId), mode);
    }

    @Override
    public boolean addOverlayView(String id, View view, VMEPosition position) {
        return add(id, view, positionAnchor(position), VMEAnchorMode.BOTTOM_CENTER);
    }

    @Override
    public boolean addOverlayView(String id, View view, VMEPosition position, VMEAnchorMode mode) {
        return add(id, view, positionAnchor(position), mode);
    }

    /**
     * Returns false for an unknown id. The id leaves the map at once, while the view is detached
     * on the main thread.
     */
    @Override
    public boolean removeOverlayView(String id) {
        final Overlay overlay;
        synchronized (overlays) {
            overlay = overlays.remove(id);
        }
        if (overlay == null) {
            return false;
        }
        onMainThread(new Runnable() {
            @Override
            public void run() {
                container.removeView(overlay.view);
            }
        });
        return true;
    }

    @Override
    public boolean setOverlayAnchor(String id, VMEPosition position) {
        return move(id, positionAnchor(position));
    }

    @Override
    public boolean setOverlayAnchor(String id, String placeId) {
        return move(id, placeAnchor(placeId));
    }

    @SignalHandler(signal = MapLoaded.class)
    public class MapLoadedSignalHandler extends VgAfSignalHandler {
        @Override
        public void handleSignal(Object signal) {
            container = ((MapLoaded) signal).container;
        }
    }

    @SignalHandler(signal = PositionUtilsReady.class)
    public class ConverterSignalHandler extends VgAfSignalHandler {
        @Override
        public void handleSignal(Object signal) {
            converter = ((PositionUtilsReady) signal).positionUtils;
        }
    }

    @SignalHandler(signal = PlaceDataLoaded.class)
    public class PlacesSignalHandler extends VgAfSignalHandler {
        @Override
        public void handleSignal(Object signal) {
            poiLookup = ((PlaceDataLoaded) signal).poiSource;
        }
    }

    /**
     * A frame is reported only when the camera changed, so every view is placed again then.
     */
    @SignalHandler(signal = FrameDrawnSignal.class)
    public class FrameDrawnSignalHandler extends VgAfSignalHandler {
        @Override
        public void handleSignal(Object signal) {
            // Stored before the posted placement runs, so views are placed with the newest camera.
            camera = ((FrameDrawnSignal) signal).cameraContext;
            onMainThread(new Runnable() {
                @Override
                public void run() {
                    // The lock is held during placing, so a concurrent add or remove cannot change
                    // the map mid-iteration.
                    synchronized (overlays) {
                        for (Overlay overlay : overlays.values()) {
                            place(overlay);
                        }
                    }
                }
            });
        }
    }
}
