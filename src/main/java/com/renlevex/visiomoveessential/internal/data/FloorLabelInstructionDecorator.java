/*
 * Shows a floor-change label on the map for a go-up or go-down navigation maneuver. The
 * constructor stores its collaborators and builds the label once. The label is an
 * InstructionOverlayView titled with the destination floor's name, with a tinted maneuver icon,
 * anchored at the instruction's last position raised to a fixed altitude. setVisible adds or
 * removes that view through the overlay manager under an id made from the instruction index.
 * refresh hides the label and hands the release of engine references to the surface view's event
 * queue. releaseResources then posts the done callback to the main thread, so setDoneCallback
 * starts this whole teardown.
 */
package com.renlevex.visiomoveessential.internal.data;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.renlevex.libVisioMove.VgIApplication;
import com.renlevex.libVisioMove.VgINavigationInstructionConstRefPtr;
import com.renlevex.libVisioMove.VgLayerManager;
import com.renlevex.libVisioMove.VgManeuverType;
import com.renlevex.libVisioMove.VgPosition;
import com.renlevex.libVisioMove.VgPositionVector;
import com.renlevex.libVisioMove.VgSurfaceView;
import com.renlevex.visiomoveessential.enums.VMEAnchorMode;
import com.renlevex.visiomoveessential.internal.components.OverlayViewManager;
import com.renlevex.visiomoveessential.internal.components.TextureCache;
import com.renlevex.visiomoveessential.internal.utils.LayoutDirectionUtils;
import com.renlevex.visiomoveessential.internal.utils.ManeuverUtils;
import com.renlevex.visiomoveessential.internal.utils.PositionHelper;
import com.renlevex.visiomoveessential.internal.views.InstructionOverlayView;
import com.renlevex.visiomoveessential.models.VMEPosition;

import java.util.Map;

public class FloorLabelInstructionDecorator extends InstructionDecorator {
    /**
     * Scene position of the label, set only by buildLabel for go-up and go-down maneuvers.
     */
    VMEPosition position;
    Context context;
    VgSurfaceView surfaceView;
    VgIApplication application;
    VgINavigationInstructionConstRefPtr instruction;
    VgINavigationInstructionConstRefPtr floorInstruction;
    TextureCache iconFactory;
    VgManeuverType maneuverType;
    VgLayerManager layerManager;
    OverlayViewManager labelManager;
    /**
     * The overlay view, likewise built only for go-up and go-down maneuvers.
     */
    View view;
    PositionHelper positionResolver;
    private int backgroundColor;
    private int foregroundColor;
    private int strokeColor;
    /**
     * Set by setDoneCallback and posted to the main looper once releaseResources has run.
     */
    Runnable doneCallback;
    Site floorNames;
    /**
     * Value written as the altitude of the label's anchor position before that position is
     * converted to scene coordinates.
     */
    static double altitudeOffset = 1.5;

    public FloorLabelInstructionDecorator(Context context,
                                          TextureCache iconFactory,
                                          Map<String, Integer> colors,
                                          VgSurfaceView surfaceView,
                                          VgINavigationInstructionConstRefPtr instruction,
                                          VgINavigationInstructionConstRefPtr floorInstruction,
                                          VgManeuverType maneuverType,
                                          PositionHelper positionResolver,
                                          OverlayViewManager labelManager,
                                          Site floorNames) {
        super();

        this.context = context;
        this.iconFactory = iconFactory;
        this.surfaceView = surfaceView;
        this.instruction = instruction;
        this.floorInstruction = floorInstruction;
        this.positionResolver = positionResolver;
        this.labelManager = labelManager;
        this.floorNames = floorNames;

        this.application = this.surfaceView.getApplication();
        this.layerManager = this.surfaceView.getApplication().editEngine().editLayerManager();
        this.maneuverType = maneuverType;
        // The map must hold "foreground", "background" and "stroke". A missing key makes the
        // unboxing throw.
        this.foregroundColor = colors.get("foreground");
        this.backgroundColor = colors.get("background");
        this.strokeColor = colors.get("stroke");

        this.buildLabel();
    }

    private void buildLabel() {
        // Only floor-change maneuvers build a label; for any other maneuver type, view and
        // position stay null.
        if (maneuverType == VgManeuverType.eVgManeuverTypeGoUp || maneuverType == VgManeuverType.eVgManeuverTypeGoDown) {
            VgPositionVector instructionPositions = instruction.getInstructionPositions();
            // The label is anchored at the last point of the instruction's position list.
            VgPosition position = instructionPositions.get((int)instructionPositions.size() - 1);
            // The altitude is set to altitudeOffset before conversion, so the scene position
            // carries that height on the instruction's layer.
            position.setMZOrAltitude(altitudeOffset);
            this.position = positionResolver.toScenePosition(position, instruction.getLayer());

            InstructionOverlayView view = new InstructionOverlayView(this.context);
            this.view = view;
            // The title comes from floorInstruction's layer, not from the instruction that
            // supplies the position.
            String titleText = this.floorNames.getFloorLabel(floorInstruction.getLayer());
            view.setTitleText(titleText);
            // Only go-down turns the animation downward, so here a go-up maneuver animates upward.
            boolean animateUp = (VgManeuverType.eVgManeuverTypeGoDown != maneuverType);
            view.setAnimateUp(animateUp);
            int maneuverIcon = ManeuverUtils.getIconRes(maneuverType);
            // The maneuver's drawable is tinted with the background, stroke and foreground colors
            // from the constructor map before it becomes the icon.
            view.setIconResource(this.iconFactory.tintDrawable(ContextCompat.getDrawable(this.context, maneuverIcon), this.backgroundColor, this.strokeColor, this.foregroundColor));
            view.setColors(this.backgroundColor, this.foregroundColor);
            // setElevation exists only from API 21 (Lollipop), so older devices show the view
            // without elevation.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                view.setElevation(3);
            }
        }
    }

    private void releaseAsync() {
        // The release goes through the surface view's runOrQueueEvent instead of running directly
        // inside refresh.
        this.surfaceView.runOrQueueEvent(new Runnable() {
            @Override
            public void run() {
                releaseResources();
            }
        });
    }

    @Override
    public void refresh() {
        // The label is removed before any release is queued, because setVisible reads
        // instruction.getIndex() and releaseResources sets instruction to null.
        this.setVisible(false);
        this.releaseAsync();
        super.refresh();
    }

    @Override
    public void onIndexChanged(int index) {
    }

    @Override
    public void setDoneCallback(Runnable callback) {
        this.doneCallback = callback;
        this.refresh();
    }

    @Override
    public void setVisible(boolean visible) {
        // The id depends only on the instruction index, so the add and the later remove for one
        // instruction use the same key.
        String id = "VMEChangeFloorLabelInstructionDecorator-" + instruction.getIndex();

        if (visible) {
            VMEAnchorMode anchorMode;
            // Right-to-left layouts anchor the view with CENTER_RIGHT; all other layouts use
            // CENTER_LEFT.
            if (LayoutDirectionUtils.isRtl()) {
                anchorMode = VMEAnchorMode.CENTER_RIGHT;
            } else {
                anchorMode = VMEAnchorMode.CENTER_LEFT;
            }
            this.labelManager.addOverlayView(id, this.view, this.position, anchorMode);
        } else {
            this.labelManager.removeOverlayView(id);
        }
    }

    public void releaseResources() {
        // Engine references are dropped here; setVisible cannot run after this because it reads
        // instruction.
        instruction = null;
        application = null;
        surfaceView = null;
        layerManager = null;

        if (this.doneCallback != null) {
            // Posting to the main looper makes the callback run on the UI thread, whichever thread
            // performed the release.
            new Handler(this.context.getMainLooper()).post(this.doneCallback);
        }
    }
}
