/*
 * Shows one icon marker at a route instruction's start or end point. The constructor reads three
 * colors from the styles map and queues marker creation on the surface view. Creation instantiates
 * a point marker with the default texture, then asks the texture cache for a tinted maneuver icon,
 * swaps it in when it arrives, and posts onReady to the main looper. setVisible attaches the
 * marker to the instruction's layer or detaches it. setDoneCallback stores a callback and starts a
 * queued release, which detaches the marker, drops engine references and posts that callback. All
 * engine work goes through runOrQueueEvent.
 */
package com.renlevex.visiomoveessential.internal.data;

import android.content.Context;
import android.os.Handler;

import com.renlevex.libVisioMove.VgAnchorMode;
import com.renlevex.libVisioMove.VgIApplication;
import com.renlevex.libVisioMove.VgINavigationInstructionConstRefPtr;
import com.renlevex.libVisioMove.VgITextureRefPtr;
import com.renlevex.libVisioMove.VgIconMarkerDescriptor;
import com.renlevex.libVisioMove.VgIconMarkerDescriptorRefPtr;
import com.renlevex.libVisioMove.VgInstanceFactory;
import com.renlevex.libVisioMove.VgLayerManager;
import com.renlevex.libVisioMove.VgLayerRefPtr;
import com.renlevex.libVisioMove.VgManeuverType;
import com.renlevex.libVisioMove.VgMarkerDescriptorRefPtr;
import com.renlevex.libVisioMove.VgPointDescriptor;
import com.renlevex.libVisioMove.VgPointDescriptorRefPtr;
import com.renlevex.libVisioMove.VgPointRefPtr;
import com.renlevex.libVisioMove.VgPosition;
import com.renlevex.libVisioMove.VgSurfaceView;
import com.renlevex.visiomoveessential.internal.components.TextureCache;
import com.renlevex.visiomoveessential.internal.utils.MapLayers;
import com.renlevex.visiomoveessential.internal.utils.ManeuverUtils;

import java.util.Map;

public class RouteEndpointOverlay extends InstructionDecorator {

    VgINavigationInstructionConstRefPtr instruction;
    /**
     * Null until the queued createMarker runs, so applyLayer and release test it before use.
     */
    VgPointRefPtr marker;

    Runnable finishCallback;
    Runnable onReady;

    Context context;

    TextureCache textureProvider;

    VgIApplication application;
    VgSurfaceView surfaceView;
    VgLayerManager layerManager;
    VgInstanceFactory instanceFactory;

    VgManeuverType maneuverType;

    private int backgroundColor = 0;
    private int strokeColor = 0;
    private int foregroundColor = 0;

    /**
     * Screen-constant size distance and visibility ramp: the marker fades in between 1 and 5 and
     * fades out between 900 and 1000.
     */
    private final float geometryConstantSize = 200.0f;
    private final float visibilityStart = 1.0f;
    private final float visibilityFull = 5.0f;
    private final float visibilityEndStart = 900.0f;
    private final float visibilityEndFull = 1000.0f;

    public RouteEndpointOverlay(Context context,
                                TextureCache textureProvider,
                                Map<String, Integer> styles,
                                VgSurfaceView surfaceView,
                                VgINavigationInstructionConstRefPtr instruction,
                                VgManeuverType maneuverType,
                                Runnable onReady) {
        this.onReady = onReady;

        this.context = context;

        this.textureProvider = textureProvider;
        this.surfaceView = surfaceView;
        this.instruction = instruction;
        // surfaceView must be non-null here, because the application, layer manager and instance
        // factory are all read from it.
        this.application = this.surfaceView.getApplication();
        this.layerManager = this.surfaceView.getApplication().editEngine().editLayerManager();
        this.instanceFactory = this.surfaceView.getApplication().editEngine().editInstanceFactory();

        this.maneuverType = maneuverType;

        // Unboxing a missing entry throws NullPointerException, so styles must hold "foreground",
        // "background" and "stroke".
        foregroundColor = styles.get("foreground");
        backgroundColor = styles.get("background");
        strokeColor = styles.get("stroke");

        // Only queues creation, so the marker does not exist yet when the constructor returns.
        this.initialize();
    }

    private void initialize() {
        this.createMarkerAsync();
    }

    private void applyLayerAsync(boolean visible) {
        this.surfaceView.runOrQueueEvent(new Runnable() {
            @Override
            public void run() {
                applyLayer(visible);
            }
        });
    }

    private void createMarkerAsync() {
        this.surfaceView.runOrQueueEvent(new Runnable() {
            @Override
            public void run() {
                createMarker();
            }
        });
    }

    private void createMarker() {
        VgPointDescriptorRefPtr pointDesc = VgPointDescriptor.create();

        pointDesc.setMScale(20.0f);
        pointDesc.setMVisibilityRampStartVisible(visibilityStart);
        pointDesc.setMVisibilityRampFullyVisible(visibilityFull);
        pointDesc.setMVisibilityRampStartInvisible(visibilityEndStart);
        pointDesc.setMVisibilityRampFullyInvisible(visibilityEndFull);
        pointDesc.setMGeometryConstantSizeDistance(geometryConstantSize);

        // Bottom-center anchoring puts the icon's lower edge on the route point instead of
        // centering it there.
        pointDesc.setMAnchorPosition(VgAnchorMode.eVgBottomCenter);

        pointDesc.setMDrawOnTop(true);
        // Drawn on top with a fixed marker z-index, so route lines and other geometry do not hide
        // it.
        pointDesc.setMZIndex(MapLayers.MarkerZIndex.ROUTE_START_WAYPOINT_END_OVERLAY.getValue());

        VgIconMarkerDescriptorRefPtr iconDescriptor = VgIconMarkerDescriptor.create();

        // The default texture is a placeholder until the tinted maneuver icon loads.
        iconDescriptor.setMIcon(this.textureProvider.getDefaultTexture());

        VgMarkerDescriptorRefPtr subMarkerDesc = new VgMarkerDescriptorRefPtr(iconDescriptor);

        pointDesc.getMMarkerDescriptors().add(subMarkerDesc);

        VgPosition position;

        // The start marker sits at the instruction position, any other at its last position
        if (this.maneuverType == VgManeuverType.eVgManeuverTypeStart) {
            position = this.instruction.getPosition();
        } else {
            // Takes the last instruction position, which requires at least one: with 4 positions
            // lastIdx is 3.
            long lastIdx = this.instruction.getInstructionPositions().size() - 1;
            position = this.instruction.getInstructionPositions().get((int) lastIdx);
        }

        pointDesc.setMPosition(position);

        marker = this.instanceFactory.instantiate(pointDesc);

        // The icon resource depends on the maneuver type, and the three style colors tint it.
        int markerRes = ManeuverUtils.getMarkerRes(maneuverType);

        this.textureProvider.loadResourceTexture(
                markerRes,
                strokeColor,
                backgroundColor,
                foregroundColor,
                new TextureCache.TextureCallback() {
                    @Override
                    public void onTextureReady(VgITextureRefPtr tx) {
                        if (null != tx && tx.isValid()) {
                            // Index 0 is the single icon descriptor added above; a null or invalid
                            // texture leaves the placeholder in place.
                            marker.editMarker(0).asIconMarker().setIcon(tx);
                        }
                    }
                });

        if (null != this.onReady) {
            // onReady is posted once the marker exists, so the icon swap may still be pending if
            // the texture arrives later.
            new Handler(this.context.getMainLooper()).post(this.onReady);
        }
    }

    private void releaseAsync() {
        this.surfaceView.runOrQueueEvent(new Runnable() {
            @Override
            public void run() {
                release();
            }
        });
    }

    @Override
    public void refresh() {
        this.releaseAsync();
    }

    /**
     * Left empty: the endpoint marker looks the same whatever the current instruction index.
     */
    @Override
    public void onIndexChanged(int index) {

    }

    @Override
    public void setDoneCallback(Runnable finishCallback) {
        this.finishCallback = finishCallback;
        // Storing the callback also starts teardown, because refresh queues release.
        this.refresh();
    }

    @Override
    public void setVisible(boolean visible) {
        this.applyLayerAsync(visible);
    }

    public void release() {
        // Detaching from the layer removes the marker from the scene, and set(null) then drops the
        // held reference.
        if ((null != this.marker) && (this.marker.isValid())) {
            this.marker.setLayer(VgLayerRefPtr.getNull());
            this.marker.set(null);
            this.marker = null;
        }

        this.instruction = null;
        this.application = null;
        this.surfaceView = null;
        this.layerManager = null;

        if (this.finishCallback != null) {
            // context is kept through release so the callback can still reach the main looper.
            new Handler(this.context.getMainLooper()).post(this.finishCallback);
        }
    }

    public void applyLayer(boolean visible) {
        // Hiding passes the null layer, which takes the marker off its layer.
        VgLayerRefPtr layer = VgLayerRefPtr.getNull();
        if (visible) {
            // Looks up the instruction's own layer by name in the layer manager.
            layer = new VgLayerRefPtr(this.layerManager.editLayer(this.instruction.getLayer()));
        }
        // When showing and no valid layer is found, the marker keeps whatever layer it has.
        if (!visible || (layer != null && layer.isValid())) {
            if ((null != this.marker) && (this.marker.isValid())) {
                this.marker.setLayer(layer);
            }
        }
    }
}
