/*
 * Draws a route instruction's path as stacked textured lines and restyles them as the current
 * instruction changes. The constructor queues createLines, which sets every position's altitude to
 * 1.5, builds the lines through addTrackLines using the default texture and the given width, then
 * posts onReady to the main looper. onIndexChanged queues applyStyle, which picks past, current or
 * future colors by comparing this instruction's index with the current one and loads a tinted
 * track texture. When that texture arrives, applyStyle applies it, a z-index and an animation
 * speed to every line. setVisible moves the lines onto the instruction's layer or off it.
 * setDoneCallback queues release, which detaches and frees the lines, then posts the callback.
 */
package com.renlevex.visiomoveessential.internal.data;

import android.content.Context;
import android.os.Handler;

import com.renlevex.libVisioMove.VgColor;
import com.renlevex.libVisioMove.VgIApplication;
import com.renlevex.libVisioMove.VgINavigationInstructionConstRefPtr;
import com.renlevex.libVisioMove.VgITextureRefPtr;
import com.renlevex.libVisioMove.VgLayerManager;
import com.renlevex.libVisioMove.VgLayerRefPtr;
import com.renlevex.libVisioMove.VgLineDescriptor;
import com.renlevex.libVisioMove.VgLineDescriptorRefPtr;
import com.renlevex.libVisioMove.VgLineRefPtr;
import com.renlevex.libVisioMove.VgLineType;
import com.renlevex.libVisioMove.VgPositionVector;
import com.renlevex.libVisioMove.VgSurfaceView;
import com.renlevex.visiomoveessential.R;
import com.renlevex.visiomoveessential.internal.components.TextureCache;
import com.renlevex.visiomoveessential.internal.utils.LineOptions;
import com.renlevex.visiomoveessential.internal.utils.MapLayers;
import com.renlevex.visiomoveessential.internal.utils.PositionHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RouteTrackOverlay extends InstructionDecorator {

    VgINavigationInstructionConstRefPtr instruction;

    Runnable onReady;
    Runnable finishCallback;

    Context context;

    TextureCache textureProvider;
    PositionHelper positionHelper;

    VgIApplication application;
    VgSurfaceView surfaceView;
    VgLayerManager layerManager;

    /**
     * Base width of the narrowest line; each wider distance band adds 2.5 to it.
     */
    double lineWidth;

    /**
     * Assigned only in createLines; applyStyle's texture callback, applyLayer and release all
     * iterate it.
     */
    List<VgLineRefPtr> trackLines;

    /**
     * Must hold foreground, background and stroke entries for each of the past, current and future
     * states.
     */
    private Map<String, Integer> colors;

    private int backgroundColor = 0;
    private int strokeColor = 0;
    private int foregroundColor = 0;

    public RouteTrackOverlay(Context context,
                             TextureCache textureProvider,
                             Map<String, Integer> colors,
                             PositionHelper positionHelper,
                             VgSurfaceView surfaceView,
                             double lineWidth,
                             VgINavigationInstructionConstRefPtr instruction,
                             Runnable onReady) {
        this.onReady = onReady;

        this.context = context;

        this.textureProvider = textureProvider;
        this.positionHelper = positionHelper;
        this.surfaceView = surfaceView;
        this.lineWidth = lineWidth;
        this.instruction = instruction;
        this.application = this.surfaceView.getApplication();
        this.layerManager = this.surfaceView.getApplication().editEngine().editLayerManager();

        this.colors = colors;

        this.initialize();
    }

    private boolean hasEnoughPositions(VgPositionVector pv) {
        // Needs two or more positions and a non-zero path length: two identical points have length
        // 0, and then no lines are built.
        return ((pv.size() >= 2) && ((0 != this.positionHelper.pathLength(pv))));
    }

    private void applyStyleAsync(int index) {
        this.surfaceView.runOrQueueEvent(new Runnable() {
            @Override
            public void run() {
                applyStyle(index);
            }
        });
    }

    private void initialize() {
        this.createLinesAsync();
    }

    private void applyStyle(int currentIndex) {
        // This instruction's own position in the route, compared with the current index below.
        int i = (int) instruction.getIndex();

        int textureRes = R.drawable.vme_marker_track_base;

        // Subtracting the index puts earlier instructions above later ones: index 3 gets the track
        // base value minus 3.
        int zIndex = MapLayers.MarkerZIndex.ROUTE_TRACK_TRACK.getValue() - i;

        float speed = 0.0f;

        // Every key read here must be in colors, because unboxing a missing entry throws a
        // NullPointerException.
        foregroundColor = this.colors.get("foreground_future");
        backgroundColor = this.colors.get("background_future");
        strokeColor = this.colors.get("stroke_future");

        // Only the current instruction moves to the overlay z-index and gets a texture animation
        // speed of 5.
        if (i == currentIndex) {
            zIndex = MapLayers.MarkerZIndex.ROUTE_TRACK_CURRENT_OVERLAY.getValue();
            speed = 5.0f;

            foregroundColor = this.colors.get("foreground_current");
            backgroundColor = this.colors.get("background_current");
            strokeColor = this.colors.get("stroke_current");

        } else if (i < currentIndex) {
            foregroundColor = this.colors.get("foreground_past");
            backgroundColor = this.colors.get("background_past");
            strokeColor = this.colors.get("stroke_past");
        }

        // Copied into finals so the anonymous callback can capture values that were reassigned
        // above.
        final int zIdx = zIndex;
        final float animSpeed = speed;

        this.textureProvider.loadResourceTexture(textureRes, strokeColor, backgroundColor, foregroundColor, new TextureCache.TextureCallback() {
            @Override
            public void onTextureReady(VgITextureRefPtr texture) {
                // Every line gets the same texture, z-index and speed, including the second line
                // drawn on top in each band.
                for (VgLineRefPtr vgLineRefPtr : trackLines) {
                    if (null != vgLineRefPtr && vgLineRefPtr.isValid()) {
                        vgLineRefPtr.setTexture(texture);
                        vgLineRefPtr.setZIndex(zIdx);
                        vgLineRefPtr.setTextureAnimationSpeed(animSpeed);
                    }
                }
            }
        });
    }

    private void applyLayerAsync(boolean visible) {
        this.surfaceView.runOrQueueEvent(new Runnable() {
            @Override
            public void run() {
                applyLayer(visible);
            }
        });
    }

    private void createLinesAsync() {
        this.surfaceView.runOrQueueEvent(new Runnable() {
            @Override
            public void run() {
                createLines();
            }
        });
    }

    private void createLines() {
        VgLineDescriptorRefPtr lineDesc = VgLineDescriptor.create();
        lineDesc.setMPositions(instruction.getInstructionPositions());

        for (int i = 0; i < lineDesc.getMPositions().size(); ++i) {
            // Sets the z/altitude of every position to 1.5 before the lines are built from this
            // descriptor.
            lineDesc.getMPositions().get(i).setMZOrAltitude(1.5d);
        }

        LineOptions options = new LineOptions();

        options.texture = this.textureProvider.getDefaultTexture();
        options.width = this.lineWidth;
        options.visible = true;

        // A fresh list for each createLines run; addTrackLines fills it in place.
        this.trackLines = new ArrayList<VgLineRefPtr>();

        this.addTrackLines(options, lineDesc, this.trackLines);

        if (null != this.onReady) {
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

    @Override
    public void onIndexChanged(int index) {
        this.applyStyleAsync(index);
    }

    /**
     * Builds five distance bands from copies of the base descriptor. A band is visible from 100*i
     * to 100*(i+1), and the last band never fades out. Each band adds one plain line, plus a
     * second line drawn on top when the options texture is valid, so up to ten lines are added.
     * Nothing is added when the positions fail hasEnoughPositions.
     */
    public void addTrackLines(LineOptions options,
                              final VgLineDescriptorRefPtr baseDesc,
                              List<VgLineRefPtr> lineArray) {
        if (hasEnoughPositions(baseDesc.getMPositions())) {
            final float lineWidth = (float) options.width;

            // One line per zoom range, each one wider than the previous
            for (int i = 0; i < 5; ++i) {
                VgLineDescriptorRefPtr lineDesc = baseDesc.copy();
                lineDesc.setMDrawOnTop(false);
                lineDesc.setMHaveCaps(true);
                lineDesc.setMVisibilityRampStartVisible(100.0d * i);
                // Start and full values are equal, so each band switches on and off sharply
                // instead of fading.
                lineDesc.setMVisibilityRampFullyVisible(100.0d * i + 0.0d);
                if (i < 4) {
                    lineDesc.setMVisibilityRampStartInvisible(100.0d * (i + 1) + 0.0d);
                    lineDesc.setMVisibilityRampFullyInvisible(100.0d * (i + 1) + 0.0d);
                } else {
                    lineDesc.setMVisibilityRampStartInvisible(Double.POSITIVE_INFINITY);
                    lineDesc.setMVisibilityRampFullyInvisible(Double.POSITIVE_INFINITY);
                }
                lineDesc.setMTextureAnimationSpeed(0.0f);
                lineDesc.setMLineType(VgLineType.eGeometryConstantSize);

                // Width grows with distance: a base width of 1.0 at i = 2 gives 6.0, texture size
                // 24, corner radius 6 and tessellation distance 0.6.
                final float width = lineWidth + 2.5f * i;

                lineDesc.setMTextureSize(4.0f * width);

                lineDesc.getMWidths().clear();
                lineDesc.getMWidths().add(width);

                lineDesc.setMMaxCornerRadius(width);

                lineDesc.setMMinTesselationDist(0.1f * width);

                lineDesc.getMColors().clear();
                lineDesc.getMColors().add(options.color);
                lineDesc.setMTexture(options.texture);
                lineArray.add(this.application.editEngine()
                        .editInstanceFactory()
                        .instantiate(lineDesc));

                if (options.texture != null && options.texture.isValid()) {
                    long lastIdx = lineDesc.getMColors().size() - 1;
                    VgColor lastColor = lineDesc.getMColors().get((int) lastIdx);

                    // The top line's alpha is the color's alpha times 0.1*(i+1), so the farthest
                    // band (i = 4) gets half of it.
                    float alpha = (lastColor.getMAlpha() * 0.1f * (i + 1));
                    lastColor.setMAlpha(alpha);

                    lineDesc.setMDrawOnTop(true);
                    // Instantiates the same descriptor a second time, now drawn on top and with
                    // the scaled alpha.
                    lineArray.add(this.application.editEngine()
                            .editInstanceFactory()
                            .instantiate(lineDesc));
                }
            }
        }
    }

    @Override
    public void setDoneCallback(Runnable finishCallback) {
        this.finishCallback = finishCallback;
        this.refresh();
    }

    @Override
    public void setVisible(boolean visible) {
        this.applyLayerAsync(visible);
    }

    public void release() {
        // Each line is taken off its layer and its texture is cleared before its reference is
        // released.
        for (VgLineRefPtr vgLineRefPtr : this.trackLines) {
            if ((null != vgLineRefPtr) && (vgLineRefPtr.isValid())) {
                vgLineRefPtr.setLayer(VgLayerRefPtr.getNull());

                vgLineRefPtr.setTexture(VgITextureRefPtr.getNull());
                vgLineRefPtr.set(null);
            }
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
        // Hiding sets the layer to the null handle, which detaches the lines.
        VgLayerRefPtr layer = VgLayerRefPtr.getNull();
        if (visible) {
            // Looks up the instruction's own layer by name in the layer manager.
            layer = new VgLayerRefPtr(this.layerManager.editLayer(this.instruction.getLayer()));
        }
        // When showing and no valid layer is found, every line keeps its current layer.
        if (!visible || (null!=layer && layer.isValid())) {
            for (VgLineRefPtr vgLineRefPtr : this.trackLines) {
                if ((null != vgLineRefPtr) && (vgLineRefPtr.isValid())) {
                    vgLineRefPtr.setLayer(layer);
                }
            }
        }
    }
}
