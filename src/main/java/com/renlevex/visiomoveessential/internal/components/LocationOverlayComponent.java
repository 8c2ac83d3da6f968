/*
 * Draws the user's location on the map as up to three point markers: a position icon, an accuracy
 * circle and a heading cone, all placed on the layer of the location's floor. Signal handlers fill
 * in the component's dependencies. MapLoaded gives the application, the surface view and the
 * texture cache. ParametersLoaded gives the floor mapper and the config, PositionUtilsReady gives
 * the coordinate converter, and ThemeUpdatedSignal gives the tint colours. Each location signal
 * queues a copy on the render thread, where applyLocation creates any missing markers and moves
 * them together. It uses one shared animation when the markers stay on the same layer and move far
 * enough. Compass samples rotate the heading cone, and a null location or dispose queues removal
 * of every marker. applyLocation dereferences sceneMapper, application and coordinateConverter,
 * and postLocation dereferences renderView, so MapLoaded, ParametersLoaded and PositionUtilsReady
 * must arrive before the first location.
 */
package com.renlevex.visiomoveessential.internal.components;

import com.renlevex.abaf.api.Component;
import com.renlevex.abaf.api.SignalHandler;
import com.renlevex.abaf.runtime.VgAfComponent;
import com.renlevex.abaf.runtime.VgAfSignalHandler;
import com.renlevex.abaf.runtime.VgAfStateMachine;
import com.renlevex.libVisioMove.VgAltitudeMode;
import com.renlevex.libVisioMove.VgAnchorMode;
import com.renlevex.libVisioMove.VgAnimationChannels;
import com.renlevex.libVisioMove.VgAnimationDescriptor;
import com.renlevex.libVisioMove.VgAnimationDescriptorRefPtr;
import com.renlevex.libVisioMove.VgAnimationRefPtr;
import com.renlevex.libVisioMove.VgFunctorDescriptorRefPtr;
import com.renlevex.libVisioMove.VgIApplication;
import com.renlevex.libVisioMove.VgITextureRefPtr;
import com.renlevex.libVisioMove.VgIconMarkerDescriptor;
import com.renlevex.libVisioMove.VgIconMarkerDescriptorRefPtr;
import com.renlevex.libVisioMove.VgLayerRefPtr;
import com.renlevex.libVisioMove.VgMarkerDescriptorRefPtr;
import com.renlevex.libVisioMove.VgOrientation;
import com.renlevex.libVisioMove.VgOrientationType;
import com.renlevex.libVisioMove.VgPointDescriptor;
import com.renlevex.libVisioMove.VgPointDescriptorRefPtr;
import com.renlevex.libVisioMove.VgPointRefPtr;
import com.renlevex.libVisioMove.VgPosition;
import com.renlevex.libVisioMove.VgVectorInterpolationFunctorDescriptor;
import com.renlevex.libVisioMove.VgVectorInterpolationFunctorDescriptorRefPtr;
import com.renlevex.visiomoveessential.R;
import com.renlevex.visiomoveessential.internal.data.AppConfig;
import com.renlevex.visiomoveessential.internal.data.Site;
import com.renlevex.visiomoveessential.internal.bridges.LocationOverlayBridge;
import com.renlevex.visiomoveessential.internal.signals.CompassDataSignal;
import com.renlevex.visiomoveessential.internal.signals.CompassStateSignal;
import com.renlevex.visiomoveessential.internal.signals.LocationData;
import com.renlevex.visiomoveessential.internal.signals.MapLoaded;
import com.renlevex.visiomoveessential.internal.signals.ParametersLoaded;
import com.renlevex.visiomoveessential.internal.signals.PositionUtilsReady;
import com.renlevex.visiomoveessential.internal.signals.ThemeUpdatedSignal;
import com.renlevex.visiomoveessential.internal.utils.MapLayers;
import com.renlevex.visiomoveessential.internal.utils.PositionHelper;
import com.renlevex.visiomoveessential.internal.views.VMEMapSurfaceView;
import com.renlevex.visiomoveessential.models.VMELocation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @hide
 * <p>
 * Manages the visualization of the user's real-time location, heading, and accuracy on the map.
 * Handles sensor data (compass, GPS) and updates map markers accordingly.
 * </p>
 */
@Component
public class LocationOverlayComponent extends VgAfComponent implements LocationOverlayBridge {

    // --- State & Data ---
    private boolean headingMarkerVisible = true;
    /**
     * Tint channels copied from the theme manager by refreshThemeColors; they stay 0 until a
     * ThemeUpdatedSignal arrives, and they are read only when a marker is created, so markers
     * built before a theme change keep their earlier tint.
     */
    private int themeRed, themeGreen, themeBlue;

    /**
     * Multiplier applied to every size and distance below; at 1 the constants are used exactly as
     * written.
     */
    private final float unitScale = 1;
    // Style Constants
    private final float markerScale = 30.0f;
    /**
     * Constant-size distance for the position and heading markers; the accuracy marker passes 0
     * instead, so its scale set in applyLocation is not held constant.
     */
    private final float markerConstantSize = 200.0f;
    private final float baseOffset = 0.0f;
    private final float secondaryOffset = 0.0f;
    private final float tertiaryOffset = 0.0f;
    /**
     * Together with the ramp-in values of 0 used by every marker, markers are visible from the
     * start, begin fading at 900 × unitScale and are fully hidden at 1000 × unitScale.
     */
    private final float visibilityRampStartInvisible = 900.0f;
    private final float visibilityRampFullyInvisible = 1000.0f;

    // --- Dependencies & Handles ---
    private Site sceneMapper;
    /**
     * Null until ParametersLoaded arrives; the heading handler checks for null and ignores compass
     * samples until then.
     */
    private AppConfig appConfig;
    private VgIApplication application;
    /**
     * Looked up by name when MapLoaded arrives; it supplies the default icon texture and loads the
     * tinted textures asynchronously.
     */
    private TextureCache resourceManager;
    private ThemeManager themeLoader;

    /**
     * Set on PositionUtilsReady; applyLocation uses it to convert positions both ways and to
     * measure the move distance.
     */
    private PositionHelper coordinateConverter;
    /**
     * Used to queue work on the render thread; clearOverlaysAsync checks it for null, postLocation
     * does not.
     */
    private VMEMapSurfaceView renderView;

    /**
     * A null or invalid handle means the marker has not been created or has been cleared; the
     * ensure methods rebuild it lazily on the next use.
     */
    private VgPointRefPtr locationMarker;
    private VgPointRefPtr accuracyMarker;
    private VgPointRefPtr headingMarker;

    // --- Constructor ---

    public LocationOverlayComponent(VgAfStateMachine stateMachine, JSONObject jsonComponent)
            throws JSONException {
        super(stateMachine, jsonComponent);
    }

    // --- Helpers ---

    /** Rotates the heading marker to match the compass azimuth. */
    private synchronized void updateHeading(final float azimuth) {
        // The cone can be created here by a compass sample before any location, and then has no
        // layer until applyLocation assigns one; only the azimuth is set, and pitch and roll come
        // from a default VgOrientation.
        ensureHeadingMarker();
        final VgOrientation orientation = new VgOrientation();
        orientation.setMAzimuth(azimuth);
        headingMarker.setOrientation(orientation);
    }

    /** Posts a copy of the location to the render thread. */
    private void postLocation(VMELocation location) {
        // A new VMELocation built from the signal's value is what the queued task uses when
        // applyLocation runs later on the render thread.
        final VMELocation copy = new VMELocation(location);
        renderView.queueEvent(new Runnable() {
            @Override
            public void run() {
                applyLocation(copy);
            }
        });
    }

    /** Pulls current color preferences from the loader. */
    private void refreshThemeColors() {
        // Without a theme loader the current channel values, initially 0, are kept.
        if (themeLoader != null) {
            themeRed = themeLoader.getThemeRed();
            themeGreen = themeLoader.getThemeGreen();
            themeBlue = themeLoader.getThemeBlue();
        }
    }

    /**
     * Core logic: Creates or updates markers in the SDK, handling layers and animations.
     * Runs on the renderer thread.
     */
    private synchronized void applyLocation(VMELocation location) {
        // The location's scene is mapped to a floor id that names the map layer; if no valid layer
        // has that name the update is dropped and the markers stay where they were.
        String targetSceneId = sceneMapper.resolveFloorId(location.getPosition().getScene());
        VgLayerRefPtr targetLayer = application.editEngine().editLayerManager().editLayer(targetSceneId);
        if (targetLayer == null || !targetLayer.isValid()) {
            return;
        }

        // The position marker is always ensured, and the accuracy circle only for a positive
        // accuracy; the heading cone is never created here, only by compass samples.
        ensureLocationMarker();
        if (location.getAccuracy() > 0.0f) {
            ensureAccuracyMarker();
        }

        // The old position is read from the marker before anything moves it, so it can serve both
        // as the distance check's origin and as the animation's start point.
        VgPosition previousPosition = coordinateConverter.toGeodeticPosition(locationMarker.getPosition());
        VgPosition newPosition = coordinateConverter.toVgPosition(location.getPosition());
        // Altitude is forced to 0, so with absolute altitude mode the markers sit at height 0
        // whatever the input carries.
        newPosition.setMZOrAltitude(0.0f);

        VgAnimationRefPtr animation = VgAnimationRefPtr.getNull();
        // Animation happens only when the marker is already on a valid layer with the target's
        // name and the move is at least 0.1 × unitScale. A fresh marker with no layer, a floor
        // change, or a move of 0.05 all set the position directly instead.
        boolean animate = locationMarker.getLayer() != null
                && locationMarker.getLayer().isValid()
                && locationMarker.getLayer().getName().equals(targetLayer.getName())
                && !(coordinateConverter.distanceBetween(previousPosition, newPosition) < 0.1 * unitScale);

        if (animate) {
            // Half-second linear interpolation, since cubic is off, from the old to the new
            // position on the position channel.
            final float animationDuration = 0.5f;
            VgAnimationDescriptorRefPtr animationDescriptor = VgAnimationDescriptor.create();
            VgVectorInterpolationFunctorDescriptorRefPtr functor = VgVectorInterpolationFunctorDescriptor.create();

            functor.setMStartTime(0.0f);
            functor.setMStartPosition(previousPosition);
            functor.setMEndPosition(newPosition);
            functor.setMEndTime(animationDuration);
            animationDescriptor.setMDuration(animationDuration);
            functor.setMCubic(false);

            animationDescriptor.getMFunctorDescriptors().set(
                    VgAnimationChannels.getMscPositionChannel(),
                    new VgFunctorDescriptorRefPtr(functor)
            );
            // One animation instance is attached to all three markers and started once at the end,
            // so they move in step.
            animation = application.editEngine().editInstanceFactory().instantiate(animationDescriptor);
        }

        // 1. Update Main Marker
        if (locationMarker != null && locationMarker.isValid()) {
            // The named slot is reused on every update and by the clear methods; a still-running
            // animation is stopped before it is replaced or overridden by a direct placement.
            VgAnimationRefPtr existing = locationMarker.editAnimation("LocationOverlayAnimation");
            if (existing.isValid() && existing.isPlaying()) existing.stop();

            if (animate) {
                locationMarker.setAnimation("LocationOverlayAnimation", animation);
            } else {
                locationMarker.setPosition(newPosition);
            }
            locationMarker.setLayer(targetLayer);
        }

        // 2. Update Accuracy Circle
        if (accuracyMarker != null && accuracyMarker.isValid()) {
            // The circle follows the same shared animation or direct placement as the position
            // marker.
            if (animate) accuracyMarker.setAnimation("LocationOverlayAnimation", animation);
            else accuracyMarker.setPosition(newPosition);

            accuracyMarker.setLayer(targetLayer);
            // Scale is twice the accuracy, so an accuracy of 5 gives a scale of 10 with unitScale
            // 1. An existing circle is still rescaled when the accuracy is 0.
            accuracyMarker.setScale((float)(location.getAccuracy() * 2.0 * unitScale));
        }

        // 3. Update Heading Cone
        if (headingMarker != null && headingMarker.isValid()) {
            // The cone only follows when it already exists, that is, after a compass sample
            // created it.
            if (animate) headingMarker.setAnimation("LocationOverlayAnimation", animation);
            else headingMarker.setPosition(newPosition);

            headingMarker.setLayer(targetLayer);
        }

        // Start the animation shared by all markers
        if (animate) animation.start();
    }

    // --- Marker Factories ---

    private void ensureLocationMarker() {
        // The early return keeps a single instance; an invalid handle falls through and a new
        // marker is built.
        if (locationMarker != null && locationMarker.isValid()) return;

        VgPointDescriptorRefPtr descriptor = VgPointDescriptor.create();
        descriptor.setMAltitudeMode(VgAltitudeMode.eAbsolute);
        descriptor.setMGeometryConstantSizeDistance(markerConstantSize * unitScale);

        // Visibility logic
        descriptor.setMVisibilityRampStartVisible(0.0f);
        descriptor.setMVisibilityRampFullyVisible(0.0f);
        descriptor.setMVisibilityRampStartInvisible(visibilityRampStartInvisible * unitScale);
        descriptor.setMVisibilityRampFullyInvisible(visibilityRampFullyInvisible * unitScale);
        // Bottom-centre anchoring puts the icon's bottom edge on the location point.
        descriptor.setMAnchorPosition(VgAnchorMode.eVgBottomCenter);

        VgIconMarkerDescriptorRefPtr iconDescriptor = VgIconMarkerDescriptor.create();
        // The default texture is shown until the tinted texture arrives through the callback
        // below.
        iconDescriptor.setMIcon(resourceManager.getDefaultTexture());
        VgMarkerDescriptorRefPtr markerDescriptor = new VgMarkerDescriptorRefPtr(iconDescriptor);
        descriptor.getMMarkerDescriptors().add(markerDescriptor);

        // Each marker takes its own z-index from MapLayers and is drawn on top, so the three
        // overlays keep a fixed stacking order.
        descriptor.setMZIndex(MapLayers.MarkerZIndex.LOCATION_MARKER_OVERLAY.getValue());
        descriptor.setMDrawOnTop(true);
        descriptor.setMScale(markerScale * unitScale);

        VgPointRefPtr createdMarker = application.editEngine().editInstanceFactory().instantiate(descriptor);
        // The descriptor reference is released once the instance exists.
        descriptor.set(null);

        if (createdMarker != null && createdMarker.isValid()) {
            locationMarker = createdMarker;
            // When the tinted texture loads, it replaces the icon of the marker's first entry,
            // index 0, which is the only icon marker added above; an invalid texture leaves the
            // default in place.
            resourceManager.loadResourceTexture(
                    R.drawable.vme_marker_position,
                    themeBlue,
                    themeGreen,
                    themeRed,
                    new TextureCache.TextureCallback() {
                        @Override
                        public void onTextureReady(VgITextureRefPtr texture) {
                            if (texture != null && texture.isValid()) {
                                locationMarker.editMarker(0L).asIconMarker().setIcon(texture);
                            }
                        }
                    }
            );
        }
    }

    /**
     * Built the same way as the position marker, but centred and with scale 1, because
     * applyLocation sets the real size on every update.
     */
    private void ensureAccuracyMarker() {
        if (accuracyMarker != null && accuracyMarker.isValid()) return;

        VgPointDescriptorRefPtr descriptor = VgPointDescriptor.create();
        descriptor.setMAltitudeMode(VgAltitudeMode.eAbsolute);
        descriptor.setMGeometryConstantSizeDistance(0.0f);

        // Visibility logic
        descriptor.setMVisibilityRampStartVisible(0.0f);
        descriptor.setMVisibilityRampFullyVisible(0.0f);
        descriptor.setMVisibilityRampStartInvisible(visibilityRampStartInvisible * unitScale);
        descriptor.setMVisibilityRampFullyInvisible(visibilityRampFullyInvisible * unitScale);
        descriptor.setMAnchorPosition(VgAnchorMode.eVgCenter);

        VgIconMarkerDescriptorRefPtr iconDescriptor = VgIconMarkerDescriptor.create();
        iconDescriptor.setMIcon(resourceManager.getDefaultTexture());
        VgMarkerDescriptorRefPtr markerDescriptor = new VgMarkerDescriptorRefPtr(iconDescriptor);
        descriptor.getMMarkerDescriptors().add(markerDescriptor);

        descriptor.setMZIndex(MapLayers.MarkerZIndex.LOCATION_MARKER_ACCURACY_OVERLAY.getValue());
        descriptor.setMDrawOnTop(true);
        descriptor.setMScale(1);

        // Force constant orientation (no rotation)
        descriptor.setMHeadingOrientationType(VgOrientationType.eVgOrientationFixed);
        descriptor.setMPitchOrientationType(VgOrientationType.eVgOrientationFixed);
        descriptor.setMRollOrientationType(VgOrientationType.eVgOrientationFixed);

        VgPointRefPtr createdMarker = application.editEngine().editInstanceFactory().instantiate(descriptor);
        if (createdMarker != null && createdMarker.isValid()) {
            accuracyMarker = createdMarker;
            // All three tint channels receive the green theme value.
            resourceManager.loadResourceTexture(
                    R.drawable.vme_marker_location_accuracy,
                    themeGreen,
                    themeGreen,
                    themeGreen,
                    new TextureCache.TextureCallback() {
                        @Override
                        public void onTextureReady(VgITextureRefPtr texture) {
                            if (texture != null && texture.isValid()) {
                                accuracyMarker.editMarker(0L).asIconMarker().setIcon(texture);
                            }
                        }
                    }
            );
        }
    }

    /**
     * Sized like the position marker but centred, so rotation turns the cone around the location
     * point.
     */
    private void ensureHeadingMarker() {
        if (headingMarker != null && headingMarker.isValid()) return;

        VgPointDescriptorRefPtr descriptor = VgPointDescriptor.create();
        descriptor.setMAltitudeMode(VgAltitudeMode.eAbsolute);
        descriptor.setMGeometryConstantSizeDistance(markerConstantSize * unitScale);

        // Visibility logic
        descriptor.setMVisibilityRampStartVisible(0.0f);
        descriptor.setMVisibilityRampFullyVisible(0.0f);
        descriptor.setMVisibilityRampStartInvisible(visibilityRampStartInvisible * unitScale);
        descriptor.setMVisibilityRampFullyInvisible(visibilityRampFullyInvisible * unitScale);
        descriptor.setMAnchorPosition(VgAnchorMode.eVgCenter);

        VgIconMarkerDescriptorRefPtr iconDescriptor = VgIconMarkerDescriptor.create();
        iconDescriptor.setMIcon(resourceManager.getDefaultTexture());
        VgMarkerDescriptorRefPtr markerDescriptor = new VgMarkerDescriptorRefPtr(iconDescriptor);
        descriptor.getMMarkerDescriptors().add(markerDescriptor);

        descriptor.setMZIndex(MapLayers.MarkerZIndex.LOCATION_MARKER_HEADING_OVERLAY.getValue());
        descriptor.setMDrawOnTop(true);
        descriptor.setMScale(markerScale * unitScale);

        // Heading is controlled manually via updateHeading()
        descriptor.setMHeadingOrientationType(VgOrientationType.eVgOrientationFixed);
        descriptor.setMPitchOrientationType(VgOrientationType.eVgOrientationFixed);
        descriptor.setMRollOrientationType(VgOrientationType.eVgOrientationFixed);

        VgPointRefPtr createdMarker = application.editEngine().editInstanceFactory().instantiate(descriptor);
        if (createdMarker != null && createdMarker.isValid()) {
            headingMarker = createdMarker;
            resourceManager.loadResourceTexture(
                    R.drawable.vme_marker_location_heading,
                    themeGreen,
                    themeGreen,
                    themeGreen,
                    new TextureCache.TextureCallback() {
                        @Override
                        public void onTextureReady(VgITextureRefPtr texture) {
                            if (texture != null && texture.isValid()) {
                                headingMarker.editMarker(0L).asIconMarker().setIcon(texture);
                            }
                        }
                    }
            );
        }
    }

    // --- Cleanup ---

    /** Posts the removal of all overlays to the render thread. */
    private void clearOverlaysAsync() {
        // The field is read once, so the null check and the queued task use the same view even if
        // the field changes.
        VMEMapSurfaceView view = renderView;
        if (view == null) {
            return;
        }
        view.queueEvent(new Runnable() {
            @Override
            public void run() {
                clearOverlays();
            }
        });
    }

    /**
     * Each clear detaches the marker from its layer, drops its named animation, releases the
     * handle and nulls the field, so the next ensure call rebuilds it.
     */
    private synchronized void clearOverlays() {
        clearLocationMarker();
        clearHeadingMarker();
        clearAccuracyMarker();
    }

    private void clearLocationMarker() {
        if (locationMarker != null && locationMarker.isValid()) {
            locationMarker.setLayer(VgLayerRefPtr.getNull());
            locationMarker.setAnimation("LocationOverlayAnimation", VgAnimationRefPtr.getNull());
            locationMarker.set(null);
            locationMarker = null;
        }
    }

    private void clearAccuracyMarker() {
        if (accuracyMarker != null && accuracyMarker.isValid()) {
            accuracyMarker.setLayer(VgLayerRefPtr.getNull());
            accuracyMarker.setAnimation("LocationOverlayAnimation", VgAnimationRefPtr.getNull());
            accuracyMarker.set(null);
            accuracyMarker = null;
        }
    }

    private synchronized void clearHeadingMarker() {
        if (headingMarker != null && headingMarker.isValid()) {
            headingMarker.setLayer(VgLayerRefPtr.getNull());
            headingMarker.setAnimation("LocationOverlayAnimation", VgAnimationRefPtr.getNull());
            headingMarker.set(null);
            headingMarker = null;
        }
    }

    /**
     * Hiding clears the cone at once on the calling thread. Showing does not recreate it; it
     * reappears with the next compass sample, because the heading handler checks this flag before
     * calling updateHeading.
     */
    @Override
    public void setHeadingMarkerVisible(boolean visible) {
        headingMarkerVisible = visible;
        if (!headingMarkerVisible) {
            clearHeadingMarker();
        }
    }

    @Override
    public boolean isHeadingMarkerVisible() {
        return headingMarkerVisible;
    }

    @Override
    public void dispose() {
        // Removal is queued before the application is dropped; the clear methods use only the
        // marker handles, not the application.
        clearOverlaysAsync();
        application = null;
        super.dispose();
    }

    // --- Signal Handlers ---

    @SignalHandler(signal = PositionUtilsReady.class)
    public class ConverterSignalHandler extends VgAfSignalHandler {
        public ConverterSignalHandler() {}

        public void setCoordinateConverter(PositionUtilsReady result) {
            coordinateConverter = result.positionUtils;
        }

        @Override
        public void handleSignal(Object signal) {
            setCoordinateConverter((PositionUtilsReady) signal);
        }
    }

    @SignalHandler(signal = CompassStateSignal.class)
    public class VisibilitySignalHandler extends VgAfSignalHandler {
        public VisibilitySignalHandler() {}

        public void onVisibilityChanged(CompassStateSignal signal) {
            // Disabling the compass removes the cone; enabling it does not rebuild it until the
            // next compass sample passes the heading handler's checks.
            if (!signal.enabled) {
                clearHeadingMarker();
            }
        }

        @Override
        public void handleSignal(Object signal) {
            onVisibilityChanged((CompassStateSignal) signal);
        }
    }

    @SignalHandler(signal = CompassDataSignal.class)
    public class HeadingSignalHandler extends VgAfSignalHandler {
        public HeadingSignalHandler() {}

        public void onHeadingChanged(CompassDataSignal signal) {
            // Headings are ignored until ParametersLoaded supplies settings, while compass use is
            // disabled, and while the heading marker is hidden. Only the first sample is used as the
            // azimuth.
            if (appConfig != null && appConfig.compassParams.enabled && headingMarkerVisible) {
                float heading = (float) signal.samples[0];
                updateHeading(heading);
            }
        }

        @Override
        public void handleSignal(Object signal) {
            onHeadingChanged((CompassDataSignal) signal);
        }
    }

    @SignalHandler(signal = LocationData.class)
    public class LocationSignalHandler extends VgAfSignalHandler {
        public LocationSignalHandler() {}

        public void onLocationChanged(LocationData signal) {
            // A null location removes all three markers, so the next non-null location recreates
            // them and places them directly rather than animating.
            if (signal.location != null) {
                postLocation(signal.location);
            } else {
                clearOverlaysAsync();
            }
        }

        @Override
        public void handleSignal(Object signal) {
            onLocationChanged((LocationData) signal);
        }
    }

    @SignalHandler(signal = MapLoaded.class)
    public class ViewSignalHandler extends VgAfSignalHandler {
        public ViewSignalHandler() {}

        public void onViewReady(MapLoaded event) {
            application = event.application;
            // The texture cache is looked up by component name from the shared state machine.
            resourceManager = (TextureCache) LocationOverlayComponent.this.mStateMachine.getComponent("resourceManager");
            renderView = event.surfaceView;
        }

        @Override
        public void handleSignal(Object signal) {
            onViewReady((MapLoaded) signal);
        }
    }

    @SignalHandler(signal = ThemeUpdatedSignal.class)
    public class ThemeSignalHandler extends VgAfSignalHandler {
        public ThemeSignalHandler() {}

        public void onThemeLoaded(ThemeUpdatedSignal signal) {
            // The theme manager is looked up again on every theme signal before the colours are
            // copied.
            themeLoader = (ThemeManager) LocationOverlayComponent.this.mStateMachine.getComponent("themeLoader");
            refreshThemeColors();
        }

        @Override
        public void handleSignal(Object signal) {
            onThemeLoaded((ThemeUpdatedSignal) signal);
        }
    }

    @SignalHandler(signal = ParametersLoaded.class)
    public class SceneSignalHandler extends VgAfSignalHandler {
        public SceneSignalHandler() {}

        public void onSceneLoaded(ParametersLoaded result) {
            // settings resolves floor ids for applyLocation; parameters carries the compass switch
            // read by the heading handler.
            sceneMapper = result.settings;
            appConfig = result.parameters;
        }

        @Override
        public void handleSignal(Object signal) {
            onSceneLoaded((ParametersLoaded) signal);
        }
    }
}
