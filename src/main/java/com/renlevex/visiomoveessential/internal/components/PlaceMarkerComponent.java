/*
 * Shows an animated marker on the map at the selected place while the state machine is in the
 * PLACE_INFO state. Separate signal handlers gather the inputs into shared fields: the surface
 * view, application and texture cache from MapLoaded, the tints from theme updates, the selected
 * place id from PlaceInfo and the POI source from PlaceDataLoaded. A state change into PLACE_INFO
 * queues work on the view that creates the point once, positions it on the place's layer and
 * starts a drop animation. The drop's finish callback chains a bounce, and geometry events on the
 * marker start a bounce too. Leaving PLACE_INFO detaches the marker and stops both animations,
 * while dispose releases every native reference.
 */
package com.renlevex.visiomoveessential.internal.components;

import com.renlevex.abaf.api.Component;
import com.renlevex.abaf.api.SignalHandler;
import com.renlevex.abaf.runtime.VgAfComponent;
import com.renlevex.abaf.runtime.VgAfSignalHandler;
import com.renlevex.abaf.runtime.VgAfStateMachine;
import com.renlevex.abaf.runtime.VgAfStateSignal;
import com.renlevex.libVisioMove.VgAltitudeMode;
import com.renlevex.libVisioMove.VgAnchorMode;
import com.renlevex.libVisioMove.VgAnimationChannels;
import com.renlevex.libVisioMove.VgAnimationDescriptor;
import com.renlevex.libVisioMove.VgAnimationDescriptorRefPtr;
import com.renlevex.libVisioMove.VgAnimationRefPtr;
import com.renlevex.libVisioMove.VgFunctorDescriptorRefPtr;
import com.renlevex.libVisioMove.VgIAnimationCallback;
import com.renlevex.libVisioMove.VgIAnimationCallbackRefPtr;
import com.renlevex.libVisioMove.VgIApplication;
import com.renlevex.libVisioMove.VgIGeometryCallback;
import com.renlevex.libVisioMove.VgIGeometryCallbackRefPtr;
import com.renlevex.libVisioMove.VgIGeometryEvent;
import com.renlevex.libVisioMove.VgITextureRefPtr;
import com.renlevex.libVisioMove.VgIconMarkerDescriptor;
import com.renlevex.libVisioMove.VgIconMarkerDescriptorRefPtr;
import com.renlevex.libVisioMove.VgLayerRefPtr;
import com.renlevex.libVisioMove.VgLoopModes;
import com.renlevex.libVisioMove.VgMarkerDescriptorRefPtr;
import com.renlevex.libVisioMove.VgPOIDescriptor;
import com.renlevex.libVisioMove.VgPointDescriptor;
import com.renlevex.libVisioMove.VgPointDescriptorRefPtr;
import com.renlevex.libVisioMove.VgPointRefPtr;
import com.renlevex.libVisioMove.VgSinusoidalVectorOffsetFunctorDescriptor;
import com.renlevex.libVisioMove.VgSinusoidalVectorOffsetFunctorDescriptorRefPtr;
import com.renlevex.visiomoveessential.R;
import com.renlevex.visiomoveessential.internal.data.RequestType;
import com.renlevex.visiomoveessential.internal.signals.MapLoaded;
import com.renlevex.visiomoveessential.internal.signals.PlaceDataLoaded;
import com.renlevex.visiomoveessential.internal.signals.PlaceInfo;
import com.renlevex.visiomoveessential.internal.signals.ThemeUpdatedSignal;
import com.renlevex.visiomoveessential.internal.utils.MapLayers;
import com.renlevex.visiomoveessential.internal.utils.PoiDescriptorSource;
import com.renlevex.visiomoveessential.internal.views.VMEMapSurfaceView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Display a marker when the user is in PlaceInfo state.
 */
@Component
public class PlaceMarkerComponent extends VgAfComponent {

    // View
    private VgIApplication application;
    /**
     * Set by MapLoaded and used without a null check by the state handler, so MapLoaded must
     * arrive before any state signal.
     */
    private VMEMapSurfaceView view;

    // Theme
    private ThemeManager themeLoader;

    // Marker
    private VgPointRefPtr marker;
    /**
     * A zero primary tint blocks marker creation in the PLACE_INFO branch, so a theme update must
     * arrive before the marker can first appear.
     */
    private int markerPrimaryTint;
    private int markerSecondaryTint;
    /**
     * Both descriptors are built lazily and reused for every animation instance until they are
     * disposed or become invalid.
     */
    private VgAnimationDescriptorRefPtr bounceDescriptor;
    private VgAnimationDescriptorRefPtr dropDescriptor;
    /**
     * Kept in a field so dispose can release the listener registered on the marker.
     */
    private VgIGeometryCallbackRefPtr geometryCallback;
    private VgIAnimationCallbackRefPtr dropCallback;
    /**
     * Looked up by name from the state machine when the map loads; it supplies the default icon
     * and the tinted marker texture.
     */
    private TextureCache resourceManager;
    private PoiDescriptorSource poiStore;
    /**
     * Read when the queued runnable runs, not when the state signal arrives, so a PlaceInfo
     * handled in between still positions the marker.
     */
    private String selectedPoiId;

    public PlaceMarkerComponent(VgAfStateMachine stateMachine, JSONObject componentDescription) throws JSONException {
        super(stateMachine, componentDescription);
    }

    /**
     * Builds a half-second, non-looping animation on the local position channel, with a sine
     * offset from phase 0 to π along (0, 1.5, 0). The offset starts at 0, peaks at 1.5 on Y at π/2
     * (after 0.25 s) and returns to 0. It sets a null callback so a bounce never chains another
     * bounce.
     */
    private VgAnimationDescriptorRefPtr createBounceDescriptor() {
        if (bounceDescriptor == null || !bounceDescriptor.isValid()) {
            bounceDescriptor = VgAnimationDescriptor.create();
            bounceDescriptor.setMLoopMode(VgLoopModes.getMscNoLoop());
            bounceDescriptor.setMDuration(0.5f);
            bounceDescriptor.setMCallback(VgIAnimationCallbackRefPtr.getNull());

            VgSinusoidalVectorOffsetFunctorDescriptorRefPtr vectorFunctor = VgSinusoidalVectorOffsetFunctorDescriptor.create();
            vectorFunctor.setMStartPhase(0.0);
            vectorFunctor.setMEndPhase(Math.PI);
            vectorFunctor.setMBaseVector(new float[]{0.0f, 0.0f, 0.0f});
            vectorFunctor.setMVector(new float[]{0.0f, 1.5f, 0.0f});

            bounceDescriptor.getMFunctorDescriptors()
                    .set(VgAnimationChannels.getMscLocalPositionChannel(),
                            new VgFunctorDescriptorRefPtr(vectorFunctor));
        }

        return bounceDescriptor;
    }

    /**
     * Builds a one-second, non-looping animation whose sine runs from phase π/2 down to 0. With
     * the vector (0, 5, 0) the marker starts 5 units up on Y (sin π/2 = 1) and lands at offset 0
     * (sin 0 = 0).
     */
    private VgAnimationDescriptorRefPtr createDropDescriptor() {
        if (dropDescriptor == null || !dropDescriptor.isValid()) {
            dropDescriptor = VgAnimationDescriptor.create();
            dropDescriptor.setMLoopMode(VgLoopModes.getMscNoLoop());
            dropDescriptor.setMDuration(1.0f);

            // Chain a bounce animation once the drop has finished
            dropCallback = new VgIAnimationCallbackRefPtr(new BounceAnimationCallback());

            // The callback is also held in dropCallback so dispose can release it; a rebuilt
            // descriptor replaces it with a new callback.
            dropDescriptor.setMCallback(dropCallback);

            VgSinusoidalVectorOffsetFunctorDescriptorRefPtr vectorFunctor = VgSinusoidalVectorOffsetFunctorDescriptor.create();
            vectorFunctor.setMStartPhase(Math.PI / 2.0);
            vectorFunctor.setMEndPhase(0.0);
            vectorFunctor.setMBaseVector(new float[]{0.0f, 0.0f, 0.0f});
            vectorFunctor.setMVector(new float[]{0.0f, 5.0f, 0.0f});

            dropDescriptor.getMFunctorDescriptors()
                    .set(VgAnimationChannels.getMscLocalPositionChannel(),
                            new VgFunctorDescriptorRefPtr(vectorFunctor));
        }

        return dropDescriptor;
    }

    /**
     * Tints are only used when the marker is first created, so a theme change after that does not
     * recolour an existing marker.
     */
    private void loadThemeTints() {
        // Without a theme component the tints stay at their previous values, zero until the first
        // load.
        if (this.themeLoader != null) {
            markerSecondaryTint = themeLoader.getMarkerSecondaryTint();
            markerPrimaryTint = themeLoader.getMarkerPrimaryTint();
        }
    }

    @Override
    public void dispose() {
        // The marker is detached from its layer before its reference is released, and each
        // reference is checked first, so a component that never showed a marker skips them.
        super.dispose();

        if (marker != null && marker.isValid()) {
            marker.setLayer(VgLayerRefPtr.getNull());
            marker.set(null);
            marker = null;
        }

        if (dropCallback != null && dropCallback.isValid()) {
            dropCallback.set(null);
            dropCallback = null;
        }

        if (geometryCallback != null && geometryCallback.isValid()) {
            geometryCallback.set(null);
            geometryCallback = null;
        }

        if (bounceDescriptor != null && bounceDescriptor.isValid()) {
            bounceDescriptor.set(null);
            bounceDescriptor = null;
        }

        if (dropDescriptor != null && dropDescriptor.isValid()) {
            dropDescriptor.set(null);
            dropDescriptor = null;
        }

        application = null;
    }

    @SignalHandler(signal = MapLoaded.class)
    public class ViewHandler extends VgAfSignalHandler {
        public void onMapLoaded(MapLoaded mapLoadedSignal) {
            view = mapLoadedSignal.surfaceView;
            application = mapLoadedSignal.application;

            resourceManager = (TextureCache) mStateMachine.getComponent("resourceManager");
        }

        @Override
        public void handleSignal(Object signal) {
            // The cast assumes only MapLoaded signals reach this handler, as the annotation
            // declares.
            onMapLoaded((MapLoaded) signal);
        }
    }

    @SignalHandler(signal = ThemeUpdatedSignal.class)
    public class ThemeLoadedHandler extends VgAfSignalHandler {
        public void onThemeUpdated(ThemeUpdatedSignal themeUpdatedSignal) {
            // The theme component is looked up on each update so tints follow the latest theme.
            themeLoader = (ThemeManager) mStateMachine.getComponent("themeLoader");

            loadThemeTints();
        }

        @Override
        public void handleSignal(Object signal) {
            onThemeUpdated((ThemeUpdatedSignal) signal);
        }
    }


    @SignalHandler(signal = PlaceInfo.class)
    public class SelectedPoiHandler extends VgAfSignalHandler {
        public void onPlaceInfo(PlaceInfo placeInfo) {
            selectedPoiId = placeInfo.placeId;
        }

        @Override
        public void handleSignal(Object signal) {
            onPlaceInfo((PlaceInfo) signal);
        }
    }

    @SignalHandler(signal = PlaceDataLoaded.class)
    public class PoiStoreHandler extends VgAfSignalHandler {
        public void onPlaceDataLoaded(PlaceDataLoaded placeDataLoaded) {
            poiStore = placeDataLoaded.poiSource;
        }

        @Override
        public void handleSignal(Object signal) {
            onPlaceDataLoaded((PlaceDataLoaded) signal);
        }
    }

    @SignalHandler(signal = VgAfStateSignal.class)
    public class PlaceStateHandler extends VgAfSignalHandler {
        /**
         * Add and remove the marker depending on the current state.
         */
        public void onPlaceStateChanged(VgAfStateSignal signal) {
            // Leaving is detected only on a transition out of PLACE_INFO. A PLACE_INFO to
            // PLACE_INFO signal takes the second branch and drops the marker again.
            if (signal.mOldState == RequestType.PLACE_INFO && signal.mNewState != RequestType.PLACE_INFO) {
                // Engine objects are changed inside a runnable queued on the view, not on the
                // signal's thread.
                view.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        if (marker != null && marker.isValid()) {
                            marker.setLayer(VgLayerRefPtr.getNull());
                            // The marker is only detached from its layer and its "drop" and "bounce"
                            // animations stopped; the point is kept so a later return to PLACE_INFO
                            // reuses it instead of instantiating a new one.
                            VgAnimationRefPtr animation = marker.editAnimation("drop");

                            if (animation.isValid()) {
                                animation.stop();
                            }
                            animation = marker.editAnimation("bounce");

                            if (animation.isValid()) {
                                animation.stop();
                            }
                        }
                    }
                });
            } else if (signal.mNewState == RequestType.PLACE_INFO) {
                view.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        // The point is built once and reused on later entries; a failed or skipped
                        // creation is retried on the next entry.
                        if (marker == null || !marker.isValid()) {
                            VgPointDescriptorRefPtr pointDescriptor = VgPointDescriptor.create();
                            pointDescriptor.setMAltitudeMode(VgAltitudeMode.eAbsolute);
                            // The constant size distance is set to 200. The ramp keeps the marker
                            // fully visible from 0, starts fading it at 900 and hides it fully at
                            // 1000.
                            pointDescriptor.setMGeometryConstantSizeDistance(200.0f);
                            pointDescriptor.setMVisibilityRampStartVisible(0.0);
                            pointDescriptor.setMVisibilityRampFullyVisible(0.0);
                            pointDescriptor.setMVisibilityRampStartInvisible(900.0);
                            pointDescriptor.setMVisibilityRampFullyInvisible(1000.0);
                            pointDescriptor.setMAnchorPosition(VgAnchorMode.eVgBottomCenter);

                            // Default marker
                            VgIconMarkerDescriptorRefPtr iconMarkerDesc = VgIconMarkerDescriptor.create();
                            // The default icon shows until the tinted texture arrives
                            // asynchronously.
                            iconMarkerDesc.setMIcon(resourceManager.getDefaultTexture());
                            VgMarkerDescriptorRefPtr markerDescriptor = new VgMarkerDescriptorRefPtr(iconMarkerDesc);

                            pointDescriptor.getMMarkerDescriptors().add(markerDescriptor);
                            pointDescriptor.setMZIndex(MapLayers.MarkerZIndex.MARKER_OVERLAY.getValue());
                            pointDescriptor.setMDrawOnTop(true);
                            pointDescriptor.setMScale(30f);

                            // The engine instantiates the point from the descriptor; the result is
                            // kept only if the check below passes.
                            VgPointRefPtr pointRefPtr = application.editEngine()
                                    .editInstanceFactory()
                                    .instantiate(pointDescriptor);

                            // Load the texture if we succeed to instantiate the point
                            if (markerPrimaryTint != 0 && pointRefPtr != null && pointRefPtr.isValid()) {
                                marker = pointRefPtr;

                                geometryCallback =
                                        new VgIGeometryCallbackRefPtr(new GeometryEventCallback());

                                // From here any geometry event the marker reports starts a bounce
                                // animation.
                                marker.addListener(geometryCallback);

                                // markerSecondaryTint is passed twice, as the second and as the third
                                // colour.
                                resourceManager.loadResourceTexture(R.drawable.vme_marker_place_focused, markerPrimaryTint, markerSecondaryTint, markerSecondaryTint, new TextureCache.TextureCallback() {
                                    @Override
                                    public void onTextureReady(VgITextureRefPtr texture) {
                                        if (texture != null && texture.isValid()) {
                                            // Replaces the icon of the single marker descriptor
                                            // added above (index 0) once the tinted texture is
                                            // ready.
                                            marker.editMarker(0L).asIconMarker().setIcon(texture);
                                        }
                                    }
                                });
                            }
                        }

                        if (selectedPoiId != null) {
                            // The descriptor may be null for an unknown id, in which case the
                            // marker keeps its last position and layer and no drop is played.
                            VgPOIDescriptor poiDescriptor = poiStore.getDescriptor(selectedPoiId);

                            if (marker != null && marker.isValid() && poiDescriptor != null) {
                                marker.setPosition(poiDescriptor.getMCenter());
                                VgLayerRefPtr layer = application.editEngine()
                                        .editLayerManager()
                                        .editLayer(poiDescriptor.getMLayerName());

                                // If the layer name is unknown the layer is left unchanged, which
                                // after a previous exit means no layer.
                                if (layer.isValid()) {
                                    marker.setLayer(layer);
                                }

                                // A new drop instance is made on each entry and replaces the
                                // previous one under the "drop" name.
                                VgAnimationRefPtr animation = application
                                        .editEngine()
                                        .editInstanceFactory()
                                        .instantiate(createDropDescriptor());

                                marker.setAnimation("drop", animation);
                                animation.start();
                            }
                        }
                    }
                });
            }
        }

        @Override
        public void handleSignal(Object signal) {
            onPlaceStateChanged((VgAfStateSignal) signal);
        }
    }

    /**
     * Geometry callback that plays a bounce animation on the marker.
     */
    private class GeometryEventCallback extends VgIGeometryCallback {
        public GeometryEventCallback() {}

        @Override
        public void handleGeometryEvent(VgIGeometryEvent vgIGeometryEvent) {
            // Each event replaces the "bounce" animation with a fresh instance built from the
            // shared descriptor.
            VgAnimationRefPtr animation =
                    application.editEngine().editInstanceFactory().instantiate(createBounceDescriptor());

            marker.setAnimation("bounce", animation);
            animation.start();
        }
    }

    /**
     * Animation callback used to play a bounce animation when the marker is
     * dropped
     */
    private class BounceAnimationCallback extends VgIAnimationCallback {
        /**
         * Runs when the drop ends, so an entry plays one second of drop followed by half a second
         * of bounce.
         */
        @Override
        public void onFinish(VgAnimationRefPtr vgAnimationRefPtr) {
            VgAnimationRefPtr animation =
                    application.editEngine().editInstanceFactory().instantiate(createBounceDescriptor());

            marker.setAnimation("bounce", animation);
            animation.start();
        }
    }
}
