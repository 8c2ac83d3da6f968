package com.renlevex.visiomoveessential.internal.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.renlevex.abaf.runtime.VgAfComponent;
import com.renlevex.abaf.runtime.VgAfSignalHandler;
import com.renlevex.abaf.runtime.VgAfStateMachine;
import com.renlevex.visiomoveessential.R;
import com.renlevex.visiomoveessential.enums.VMELocationTrackingMode;
import com.renlevex.visiomoveessential.internal.signals.LocationData;
import com.renlevex.visiomoveessential.internal.signals.LocationTrackingButtonToggleModesRequest;
import com.renlevex.visiomoveessential.internal.signals.LocationTrackingModeRequest;
import com.renlevex.visiomoveessential.internal.signals.LocationTrackingModeState;
import com.renlevex.visiomoveessential.internal.signals.ThemeUpdatedSignal;
import com.renlevex.visiomoveessential.internal.utils.ThemeAware;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Button that cycles through the tracking modes list on each tap. It only sends requests and
 * redraws when the controller broadcasts the resulting LocationTrackingModeState, so its index
 * follows confirmed modes rather than taps.
 */
@com.renlevex.abaf.api.Component
public class LocationTrackerButton extends VgAfComponent implements ThemeAware {
    private static final String TAG = "VisioMoveEssential";
    private ImageButton trackerButton;
    private TextureCache resourceManager;
    private ThemeManager themeLoader;
    /**
     * Position of the last confirmed mode in modes. It is reset to 0 whenever a new list arrives,
     * so it is only meaningful against the current list.
     */
    private int currentIndex;
    /**
     * Replaced wholesale by ModesSignalHandler with the list carried in the signal. Until that
     * signal arrives the list is empty, and getCurrentMode or a click would fail on modes.get.
     */
    private List<VMELocationTrackingMode> modes = new ArrayList<>();

    public LocationTrackerButton(VgAfStateMachine stateMachineRef, JSONObject recipe) throws JSONException {
        super(stateMachineRef,recipe);
        setupButton();
    }

    /**
     * Requests tracking mode update
     * @param mode Tracking mode
     */
    private void requestMode(VMELocationTrackingMode mode) {
        LocationTrackingModeRequest req = new LocationTrackingModeRequest(mode);
        mStateMachine.sendBroadcast(req);
    }

    private void applyTheme() {
        // Theme signals may arrive after location or mode signals, so colours are unavailable
        // until the first ThemeUpdatedSignal sets both managers.
        if (this.themeLoader == null) {
            // Theme not loaded yet
            return;
        }

        if (trackerButton.isEnabled()) {
            updateIcon(getCurrentMode());
        } else {
            // Disabled state
            trackerButton.setImageBitmap(resourceManager.tintDrawable(
                    ContextCompat.getDrawable(mStateMachine.getContext(), R.drawable.vme_icon_location_tracker_disabled),
                            this.themeLoader.getTextSecondaryColor(),
                            this.themeLoader.getTextSecondaryColor(),
                            this.themeLoader.getTextSecondaryColor()));
        }

        // Set circle background
        trackerButton.getBackground().setColorFilter(this.themeLoader.getPrimaryLightColor(), android.graphics.PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Inflates the button's view
     */
    private void setupButton() {
        // Inflate UI for tracker button
        LayoutInflater inflater = (LayoutInflater) mStateMachine.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // No parent is given at inflate time. addView attaches the button later with layout params
        // chosen for the current orientation.
        this.trackerButton = (ImageButton) inflater.inflate(
                R.layout.vme_location_tracker_view,
                null,
                false);

        // Default button to disabled state
        this.updateButtonState(false);

        // Button behavior
        this.trackerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Wraps to the first mode after the last. With modes [NONE, FOLLOW] and
                // currentIndex 1, nextIndex is 0 and NONE is requested.
                int nextIndex = (currentIndex + 1 < modes.size()) ? currentIndex + 1 : 0;
                VMELocationTrackingMode nextMode = modes.get(nextIndex);

                // Notify other components on mode change
                requestMode(nextMode);
            }
        });
    }

    /**
     * Sets button state (enabled or disabled)
     * @param enabled Whether tracking is available or not
     */
    private void updateButtonState(boolean enabled) {
        trackerButton.setEnabled(enabled);

        // Update icon
        if (enabled) {
            // Tints with themeLoader colours, so before a theme has loaded updateIcon leaves the
            // icon as it is.
            this.updateIcon(this.getCurrentMode());
        } else {
            final Drawable disabledButtonIcon = mStateMachine.getContext().getResources().getDrawable(R.drawable.vme_icon_location_tracker_disabled);
            trackerButton.setImageDrawable(disabledButtonIcon);
        }
    }

    /**
     * Updates button icon
     * @param mode New mode the button needs to reflect
     */
    private void updateIcon(VMELocationTrackingMode mode) {
        if (this.themeLoader == null) {
            // Theme not loaded yet
            return;
        }
        // Takes a local copy of the field so every branch tints with the same manager even if a
        // theme signal replaces the field.
        TextureCache resourceManager = this.resourceManager;
        Bitmap finalIcon = null;
        Drawable buttonIcon = null;

        switch (mode) {
            case NONE:
                buttonIcon = ContextCompat.getDrawable(mStateMachine.getContext(), R.drawable.vme_icon_location_tracker_enabled);
                finalIcon = resourceManager.tintDrawable(buttonIcon,
                        this.themeLoader.getTextSecondaryColor(),
                        this.themeLoader.getTextSecondaryColor(),
                        this.themeLoader.getTextSecondaryColor());
                break;

            case FOLLOW:
                buttonIcon = ContextCompat.getDrawable(mStateMachine.getContext(),R.drawable.vme_icon_location_tracker_enabled_follow);
                finalIcon = resourceManager.tintDrawable(buttonIcon,
                        this.themeLoader.getAccentColor(),
                        this.themeLoader.getAccentColor(),
                        this.themeLoader.getAccentColor());
                break;

            case CUSTOM:
                buttonIcon = ContextCompat.getDrawable(mStateMachine.getContext(), R.drawable.vme_icon_location_tracker_enabled_custom);
                finalIcon = resourceManager.tintDrawable(buttonIcon,
                        this.themeLoader.getAccentColor(),
                        this.themeLoader.getAccentColor(),
                        this.themeLoader.getAccentColor());
                break;

            // Any mode without its own icon shows the no-valid-location icon in the secondary
            // colour.
            default:
                buttonIcon = ContextCompat.getDrawable(mStateMachine.getContext(), R.drawable.vme_icon_location_tracker_no_valid_location);
                finalIcon = resourceManager.tintDrawable(buttonIcon,
                        this.themeLoader.getTextSecondaryColor(),
                        this.themeLoader.getTextSecondaryColor(),
                        this.themeLoader.getTextSecondaryColor());
                break;
        }

        // Update button icon
        trackerButton.setImageBitmap(finalIcon);
    }

    /**
     * Returns the mode at the current index of the modes list
     */
    private VMELocationTrackingMode getCurrentMode() {
        // Throws if modes is empty or currentIndex is out of range. Callers reach it only after a
        // modes list has been received.
        return modes.get(currentIndex);
    }

    /**
     * Signal handler used to update tracking mode, called by the tracking mode controller
     */
    @com.renlevex.abaf.api.SignalHandler(
            signal = LocationTrackingModeState.class
    )
    public class TrackingModeSignalHandler extends VgAfSignalHandler {

        /**
         * Handles mode updates
         * @param trackingState New mode
         */
        public void onTrackingModeChanged(LocationTrackingModeState trackingState) {
            // Update index of current mode in list
            if (LocationTrackerButton.this.modes.indexOf(trackingState.mode) != -1) {
                // A mode not in the button's list leaves currentIndex unchanged, so the next tap
                // continues from the last listed mode.
                LocationTrackerButton.this.currentIndex = LocationTrackerButton.this.modes.indexOf(trackingState.mode);
            }

            // Update button if actually enabled
            if (LocationTrackerButton.this.trackerButton.isEnabled()) {
                // The icon reflects the reported mode even if it is not in modes. While disabled
                // the grey icon stays and only the index is kept.
                LocationTrackerButton.this.updateIcon(trackingState.mode);
            }
        }

        @Override
        public void handleSignal(Object signal) {
            onTrackingModeChanged((LocationTrackingModeState)signal);
        }
    }

    /**
     * Signal handler used to react to theme updates
     */
    @com.renlevex.abaf.api.SignalHandler(
            signal = ThemeUpdatedSignal.class
    )
    public class ThemeSignalHandler extends VgAfSignalHandler {

        /**
         * Handles changes to the theme
         */
        public void onThemeLoaded(ThemeUpdatedSignal req) {
            // Refresh resource manager on theme loaded/updated
            LocationTrackerButton.this.resourceManager = (TextureCache) LocationTrackerButton.this.mStateMachine.getComponent("resourceManager");
            // Refresh themeLoader on theme loaded/updated
            LocationTrackerButton.this.themeLoader = (ThemeManager) LocationTrackerButton.this.mStateMachine.getComponent("themeLoader");
            // Apply theme
            applyTheme();
        }

        @Override
        public void handleSignal(Object signal) {
            onThemeLoaded((ThemeUpdatedSignal) signal);
        }
    }

    /**
     * Signal handler used to update button state
     */
    @com.renlevex.abaf.api.SignalHandler(
            signal = LocationData.class
    )
    public class ButtonStateSignalHandler extends VgAfSignalHandler {

        /**
         * Handles location data updates
         */
        public void onTrackingAvailable(LocationData locationData) {
            // Check if location data is available
            boolean locationDataAvailable = (locationData.location != null);

            // Update button state if it changed
            if (LocationTrackerButton.this.trackerButton.isEnabled() != locationDataAvailable) {
                // Update state accordingly
                updateButtonState(locationDataAvailable);
            }
        }

        @Override
        public void handleSignal(Object signal) {
            onTrackingAvailable((LocationData) signal);
        }
    }

    /**
     * Signal handler used to update allowed modes list
     */
    @com.renlevex.abaf.api.SignalHandler(
            signal = LocationTrackingButtonToggleModesRequest.class
    )
    public class ModesSignalHandler extends VgAfSignalHandler {

        /**
         * Handles changes to tracking mode list
         * @param req Request object containing tracking mode list to display in button
         */
        public void onModesUpdated(LocationTrackingButtonToggleModesRequest req) {
            // Resets to the first entry because the old index may not exist in, or point to the
            // same mode in, the new list.
            currentIndex = 0;
            modes = req.trackingModes;
        }

        @Override
        public void handleSignal(Object trackingSignal) {
            onModesUpdated((LocationTrackingButtonToggleModesRequest) trackingSignal);
        }
    }

    @Override
    public int getViewId() {
        return R.id.trackerButton;
    }

    @Override
    public void detach(ViewGroup rootLayout) {
        rootLayout.removeView(trackerButton);
    }

    @Override
    public void attach(ViewGroup rootLayout, RelativeLayout.LayoutParams layoutParams) {
        // Set the button's layout as defined for the current device orientation
        if (!trackerButton.isShown()) {
            trackerButton.setLayoutParams(layoutParams);
            // A button that is attached but hidden only gets new layout params; adding it again
            // would fail because it already has a parent.
            if (trackerButton.getParent() == null ) {
                rootLayout.addView(trackerButton);
            }
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void dispose() {
        super.dispose();

        // Only a button still attached to a parent is detached and the reference cleared.
        if ((trackerButton != null)
                && (trackerButton.getParent() != null)) {
            ((ViewGroup) trackerButton.getParent()).removeView(trackerButton);
            trackerButton = null;
        }
    }
}
