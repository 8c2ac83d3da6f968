/*
 * Shows one route maneuver as an icon marker in the 3D map, placed at the end of its navigation
 * instruction and kept in line with the current instruction index and with visibility. Each engine
 * change runs inside a Runnable passed to surfaceView.runOrQueueEvent. The constructor queues
 * marker creation, onIndexChanged queues a rescale and a z-order change, setVisible queues
 * attaching to or detaching from the instruction's layer, and refresh or setDoneCallback queue
 * release. The end of creation and the end of release are signalled by posting completionCallback
 * and finishedCallback to the main looper.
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
import com.renlevex.libVisioMove.VgMarkerRefPtr;
import com.renlevex.libVisioMove.VgOrientationType;
import com.renlevex.libVisioMove.VgPointDescriptor;
import com.renlevex.libVisioMove.VgPointDescriptorRefPtr;
import com.renlevex.libVisioMove.VgPointRefPtr;
import com.renlevex.libVisioMove.VgPosition;
import com.renlevex.libVisioMove.VgPositionVector;
import com.renlevex.libVisioMove.VgSurfaceView;
import com.renlevex.visiomoveessential.internal.components.TextureCache;
import com.renlevex.visiomoveessential.internal.utils.ManeuverUtils;
import com.renlevex.visiomoveessential.internal.utils.MapLayers;

import java.util.Map;

/**
 * A navigation instruction decorator that displays a 3D overlay marker representing
 * the maneuver of a navigation instruction.
 */
public class ManeuverOverlay extends InstructionDecorator
{
    VgPointRefPtr marker;
    TextureCache iconProvider;
    VgSurfaceView surfaceView;
    VgINavigationInstructionConstRefPtr instruction;
    Runnable finishedCallback;
    Context context;

    private int foregroundColor;
    private int backgroundColor;
    private int strokeColor;

    /**
     * Multiplier for the icon scale. With 2.0, other maneuvers get 15 and the current one gets 18.
     */
    double scaleFactor;
    private final float nearSize = 150f;
    private final float minScale = 0f;
    private final float minVisibility = 0f;
    /**
     * fadeStart and fadeEnd are passed as the start-invisible and fully-invisible values of the
     * visibility ramp, after both visible values are set to minVisibility.
     */
    private final float fadeStart = 900f;
    private final float fadeEnd = 1000f;

    VgManeuverType maneuverType;
    com.renlevex.visiomoveessential.internal.utils.PositionHelper geoCalculator;

    VgLayerManager layerManager;
    VgInstanceFactory instanceFactory;
    VgIApplication application;

    Runnable completionCallback;

    /**
     * The colors map must contain "foreground", "background" and "stroke", because a missing key
     * unboxes null into an int and throws. The marker is not built here; initialize() only queues
     * its creation.
     */
    public ManeuverOverlay(Context context, TextureCache iconProvider, Map<String, Integer> colors, VgSurfaceView surfaceView,
                           VgINavigationInstructionConstRefPtr instruction, VgManeuverType maneuverType,
                           com.renlevex.visiomoveessential.internal.utils.PositionHelper geoCalculator, double scale, Runnable completionCallback)
    {
        this.completionCallback = completionCallback;
        this.context = context;
        this.iconProvider = iconProvider;
        this.surfaceView = surfaceView;
        this.instruction = instruction;
        this.geoCalculator = geoCalculator;
        this.scaleFactor = scale;
        this.application = this.surfaceView.getApplication();

        layerManager = this.surfaceView.getApplication().editEngine().editLayerManager();
        instanceFactory = this.surfaceView.getApplication().editEngine().editInstanceFactory();

        this.maneuverType = maneuverType;

        this.foregroundColor = colors.get("foreground");
        this.backgroundColor = colors.get("background");
        this.strokeColor = colors.get("stroke");

        initialize();
    }

    private void queueScaleUpdate(final int index)
    {
        surfaceView.runOrQueueEvent(new Runnable()
        {
            @Override
            public void run()
            {
                applyMarkerScale(index);
            }
        });
    }

    private void initialize()
    {
        queueCreateMarker();
    }

    private void applyMarkerScale(int index)
    {
        // index is the current instruction. This overlay's scale and z-index depend on whether its
        // own instruction is that one.
        int maneuverIndex = (int) instruction.getIndex();
        // Non-current overlays get a z-index that drops by one per instruction index. For example,
        // instructions 2 and 5 sit 2 and 5 below the base value, so earlier maneuvers rank above
        // later ones. The current one uses its own z-index instead.
        int zIndex = MapLayers.MarkerZIndex.ROUTE_MANEUVRE_OVERLAY.getValue() - maneuverIndex;

        float selectedSize = (float) (7.5f * scaleFactor);

        if (maneuverIndex == index)
        {
            selectedSize = (float) (9.0 * scaleFactor);
            zIndex = MapLayers.MarkerZIndex.ROUTE_MANEUVRE_CURRENT_OVERLAY.getValue();
        }

        // The marker may not exist yet while its creation is still queued, or it may already be
        // released. In either case the update is skipped.
        if (this.marker != null && this.marker.isValid())
        {
            // Marker 0 is the single icon descriptor that createMarker adds.
            VgMarkerRefPtr iconMarker = this.marker.editMarker(0);

            if (iconMarker != null && iconMarker.isValid())
                iconMarker.get().asIconMarker().setScale(selectedSize);

            this.marker.setZIndex(zIndex);
        }
    }

    private void queueLayerUpdate(final boolean isVisible)
    {
        surfaceView.runOrQueueEvent(new Runnable()
        {
            @Override
            public void run()
            {
                applyLayer(isVisible);
            }
        });
    }

    private void queueCreateMarker()
    {
        surfaceView.runOrQueueEvent(new Runnable()
        {
            @Override
            public void run()
            {
                createMarker();
            }
        });
    }

    private void createMarker()
    {
        //create point descriptor
        VgPointDescriptorRefPtr pointDesc = VgPointDescriptor.create();

        //create icon descriptor
        VgIconMarkerDescriptorRefPtr iconMarkerDesc = VgIconMarkerDescriptor.create();
        // The default texture is what the icon shows until the maneuver-specific texture is
        // delivered to the callback below.
        iconMarkerDesc.setMIcon(iconProvider.getDefaultTexture());

        //add icon descriptor to the list of marker descriptors of the point
        VgMarkerDescriptorRefPtr markerDescRefPtr = new VgMarkerDescriptorRefPtr(iconMarkerDesc);
        pointDesc.getMMarkerDescriptors().add(markerDescRefPtr);

        //set ramps of the visibility
        pointDesc.setMVisibilityRampStartVisible(minVisibility);
        pointDesc.setMVisibilityRampFullyVisible(minVisibility);
        pointDesc.setMVisibilityRampStartInvisible(fadeStart);
        pointDesc.setMVisibilityRampFullyInvisible(fadeEnd);

        // set constant size distance
        pointDesc.setMGeometryConstantSizeDistance(nearSize);

        // place the marker at the last instruction position, slightly raised
        VgPositionVector positions = instruction.getInstructionPositions();
        // Takes the last instruction position, so the instruction must have at least one position;
        // otherwise the index would be -1.
        VgPosition position = positions.get((int) positions.size() -1);
        position.setMZOrAltitude(1.5);
        pointDesc.setMPosition(position);

        // Floor-change maneuvers (go down, go up, change layer) face the camera, with roll fixed
        // modulo 180 degrees. All other types keep a fixed orientation, turned by the heading
        // computed below.
        if (maneuverType == VgManeuverType.eVgManeuverTypeGoDown
                || maneuverType == VgManeuverType.eVgManeuverTypeGoUp
                || maneuverType == VgManeuverType.eVgManeuverTypeChangeLayer)
        {
            pointDesc.setMHeadingOrientationType(VgOrientationType.eVgOrientationCameraFacing);
            pointDesc.setMPitchOrientationType(VgOrientationType.eVgOrientationCameraFacing);
            pointDesc.setMRollOrientationType(VgOrientationType.eVgOrientationFixedModulo180degrees);
        }
        else
        {
            pointDesc.setMHeadingOrientationType(VgOrientationType.eVgOrientationFixed);
            pointDesc.setMPitchOrientationType(VgOrientationType.eVgOrientationFixed);
            pointDesc.setMRollOrientationType(VgOrientationType.eVgOrientationFixed);

            // A heading needs two points and runs from the second-to-last position to the last.
            // With a single position, no heading is set on the descriptor.
            if (positions.size() > 1)
            {
                VgPosition lastPosition = positions.get((int) positions.size() -1);
                VgPosition previousPosition = positions.get((int) positions.size() -2);

                float calculatedHeading = geoCalculator.headingBetween(previousPosition, lastPosition);
                pointDesc.setMHeading(calculatedHeading);
            }
        }

        pointDesc.setMAnchorPosition(VgAnchorMode.eVgCenter);
        pointDesc.setMDrawOnTop(true);

        // No layer is set on the descriptor. applyLayer assigns one when setVisible(true) is
        // processed.
        marker = instanceFactory.instantiate(pointDesc);

        int textureId = ManeuverUtils.getMarkerRes(maneuverType);
        // The texture may arrive later. The callback swaps icon 0 only when the texture it
        // receives is valid.
        iconProvider.loadResourceTexture(textureId, strokeColor, backgroundColor, foregroundColor, new TextureCache.TextureCallback()
        {
            @Override
            public void onTextureReady(VgITextureRefPtr newTexture)
            {
                if (newTexture != null && newTexture.isValid())
                    marker.editMarker(0).asIconMarker().setIcon(newTexture);
            }
        });


        // Posted after instantiation, so the callback runs on the main thread once the marker
        // exists, even though its final icon may still be loading.
        if (completionCallback != null)
            new Handler(context.getMainLooper()).post(completionCallback);
    }

    private void queueRelease()
    {
        surfaceView.runOrQueueEvent(new Runnable()
        {
            @Override
            public void run()
            {
                release();
            }
        });
    }

    @Override
    public void refresh()
    {
        queueRelease();
    }

    @Override
    public void onIndexChanged(int index)
    {
        queueScaleUpdate(index);
    }

    /**
     * Storing the callback and then refreshing means that setting a done callback tears the
     * overlay down. The callback fires only after release has run.
     */
    @Override
    public void setDoneCallback(Runnable callback)
    {
        this.finishedCallback = callback;

        refresh();
    }

    @Override
    public void setVisible(boolean value)
    {
        queueLayerUpdate(value);
    }

    /**
     * After release the overlay cannot be shown again: instruction, surface view and layer manager
     * are cleared. Only context is kept, so that finishedCallback can still be posted.
     */
    public void release()
    {
        if (marker != null && marker.isValid())
        {
            // Detaches the point from its layer first, then clears the native reference and the
            // field.
            marker.setLayer(VgLayerRefPtr.getNull());
            marker.set(null);
            marker = null;
        }

        instruction = null;
        application = null;
        surfaceView = null;
        layerManager = null;

        if (finishedCallback != null)
            new Handler(context.getMainLooper()).post(finishedCallback);

    }

    /**
     * true attaches the marker to the layer the instruction refers to, and only if that layer is
     * valid. false detaches it by setting the null layer.
     */
    public void applyLayer(boolean value)
    {
        VgLayerRefPtr layer = VgLayerRefPtr.getNull();

        if (value)
            layer = new VgLayerRefPtr(layerManager.editLayer(this.instruction.getLayer()));

        if (!value || (layer != null && layer.isValid()))
        {
            if (marker != null && marker.isValid())
                marker.setLayer(layer);
        }
    }
}
