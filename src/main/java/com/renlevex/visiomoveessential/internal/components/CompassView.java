/*
 * Shows a themed compass button that toggles orientation tracking and turns its icon to follow a
 * heading. A click broadcasts a request for the opposite of the current visibility flag. The flag
 * itself changes only when a CompassStateSignal arrives, which then swaps the icon tint. Theme
 * updates look up the theme and texture components before tinting. The heading comes either from
 * compass data or from the camera bearing, and the camera is available only after a
 * CameraReadySignal has supplied it. Both heading paths end in the same icon rotation.
 */
package com.renlevex.visiomoveessential.internal.components;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.renlevex.abaf.api.Component;
import com.renlevex.abaf.api.SignalHandler;
import com.renlevex.abaf.runtime.VgAfComponent;
import com.renlevex.abaf.runtime.VgAfSignalHandler;
import com.renlevex.abaf.runtime.VgAfStateMachine;
import com.renlevex.visiomoveessential.R;
import com.renlevex.visiomoveessential.internal.signals.CameraContextUpdateSignal;
import com.renlevex.visiomoveessential.internal.signals.CameraReadySignal;
import com.renlevex.visiomoveessential.internal.signals.CompassDataSignal;
import com.renlevex.visiomoveessential.internal.signals.CompassRequestSignal;
import com.renlevex.visiomoveessential.internal.signals.CompassStateSignal;
import com.renlevex.visiomoveessential.internal.signals.ThemeUpdatedSignal;
import com.renlevex.visiomoveessential.internal.utils.ThemeAware;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * CompassView is the user interface for the compass button
 */
@Component
public class CompassView extends VgAfComponent implements ThemeAware {
    private final static String TAG = "VisioMoveEssential";

    /**
     * Inflated once in the constructor and reused for every attach, detach, tint and rotation.
     */
    private ImageButton compassButton;

    /**
     * Mirrors the tracking state last reported by a CompassStateSignal; clicking the button does
     * not change it directly.
     */
    private boolean visible = false;
    /**
     * Set only by LocationSourceHandler and read by BearingSignalHandler, so bearing updates rely
     * on a CameraReadySignal having arrived first.
     */
    private CameraController camera;

    /**
     * Both this and resourceManager are filled on each theme update, and updateIcon uses both.
     */
    private ThemeManager theme;
    private TextureCache resourceManager;

    public CompassView(VgAfStateMachine stateMachine, JSONObject json) throws JSONException {
        super(stateMachine, json);
        createCompassButton();
    }

    /**
     * Initializes the button view
     */
    private void createCompassButton() {
        final Context context = mStateMachine.getContext();
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so it has no layout params until attach sets them.
        compassButton = (ImageButton) inflater.inflate(R.layout.vme_compass_view, null, false);
        compassButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for the opposite of the current state; for example, with visible false the
                // request enables tracking, and the icon changes only when the resulting state
                // signal comes back.
                mStateMachine.sendBroadcast(new CompassRequestSignal(!visible));
            }
        });
    }

    /**
     * Handles theme updates
     */
    @SignalHandler(signal = ThemeUpdatedSignal.class)
    public class ThemeChangedHandler extends VgAfSignalHandler {
        public void onThemeChanged(ThemeUpdatedSignal signal) {
            // Both components are looked up again on every theme update, so they reflect whatever
            // the state machine holds at that moment.
            resourceManager = (TextureCache) mStateMachine.getComponent("resourceManager");
            theme = (ThemeManager) mStateMachine.getComponent("themeLoader");

            // applyTheme returns early only when theme is null.
            applyTheme();
        }

        @Override
        public void handleSignal(Object o) {
            onThemeChanged((ThemeUpdatedSignal) o);
        }
    }

    /**
     * Applies loaded theme
     */
    private void applyTheme() {
        if (theme == null) {
            return;
        }

        // MULTIPLY scales each color channel of the background by the primary light color, so a
        // white background takes exactly that color.
        compassButton.getBackground().setColorFilter(theme.getPrimaryLightColor(), PorterDuff.Mode.MULTIPLY);
        updateIcon();
    }

    /**
     * Replaces the icon based on the visibility state
     */
    private void updateIcon() {
        final Context context = mStateMachine.getContext();
        final Drawable icon = ContextCompat.getDrawable(context, R.drawable.vme_icon_compass);

        // Tracking on tints the icon with the accent color in all three tint arguments; tracking
        // off uses the disabled button color.
        if (visible) {
            compassButton.setImageBitmap(resourceManager.tintDrawable(icon,
                    theme.getAccentColor(), theme.getAccentColor(), theme.getAccentColor()));
        } else {
            compassButton.setImageBitmap(resourceManager.tintDrawable(icon,
                    theme.getButtonDisabledColor(), theme.getButtonDisabledColor(), theme.getButtonDisabledColor()));
        }
    }

    /**
     * Handles compass heading changes
     */
    @SignalHandler(signal = CompassDataSignal.class)
    public class RotationSignalHandler extends VgAfSignalHandler {
        public void onRotationUpdate(CompassDataSignal data) {
            // The heading from the compass data goes straight to the rotation as degrees.
            rotateNeedle(data.heading);
        }

        @Override
        public void handleSignal(Object o) {
            onRotationUpdate((CompassDataSignal) o);
        }
    }

    /**
     * Handles camera bearing changes
     */
    @SignalHandler(signal = CameraContextUpdateSignal.class)
    public class BearingSignalHandler extends VgAfSignalHandler {
        public void onBearingUpdate(CameraContextUpdateSignal update) {
            // Reads the bearing from the camera's current context and narrows it to float.
            rotateNeedle((float) camera.getContext().getBearing());
        }

        @Override
        public void handleSignal(Object o) {
            onBearingUpdate((CameraContextUpdateSignal) o);
        }
    }

    /**
     * Rotates the compass needle
     */
    private void rotateNeedle(float degree) {
        // A new identity matrix on each call makes the rotation absolute rather than added to the
        // previous angle.
        final Matrix rotateMatrix = new Matrix();
        // The angle is negated and the pivot is the drawable's centre; for example, a heading of
        // 90 on a 48x48 icon rotates it 90 degrees counter-clockwise around (24, 24).
        rotateMatrix.postRotate(-degree, compassButton.getDrawable().getIntrinsicWidth() * 0.5f,
                compassButton.getDrawable().getIntrinsicHeight() * 0.5f);
        compassButton.setImageMatrix(rotateMatrix);
    }

    /**
     * Retrieves the view's id
     * @return view's resource id
     */
    @Override
    public int getViewId() {
        return R.id.compassButton;
    }

    /**
     * Detaches the view from its parent
     * @param parent parent view
     */
    @Override
    public void detach(ViewGroup parent) {
        parent.removeView(compassButton);
    }

    /**
     * Attaches the view to a parent view
     * @param parent parent view
     * @param params layout params
     */
    @Override
    public void attach(ViewGroup parent, RelativeLayout.LayoutParams params) {
        // Does nothing while the button is shown. Params are replaced even when the button already
        // has a parent, but it is added only when it has none, because addView throws for a view
        // that already has a parent.
        if (compassButton.isShown() == false) {
            compassButton.setLayoutParams(params);

            if (compassButton.getParent() == null) {
                parent.addView(compassButton);
            }
        }
    }

    /**
     * Handles keypress events (not used)
     */
    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        // Returning false leaves every key event to other listeners.
        return false;
    }

    /**
     * Disposes component
     */
    @Override
    public void dispose() {
        super.dispose();
    }

    /**
     * Handles tracking state changes
     */
    @SignalHandler(signal = CompassStateSignal.class)
    public class VisibilitySignalHandler extends VgAfSignalHandler {
        public void onTrackingState(CompassStateSignal request) {
            // Stored even before a theme has loaded, so a later applyTheme still picks the right
            // tint.
            visible = request.enabled;

            // The icon can be tinted only once both theme components have been looked up.
            if (resourceManager != null && theme != null) {
                updateIcon();
            }
        }

        @Override
        public void handleSignal(Object o) {
            onTrackingState((CompassStateSignal) o);
        }
    }

    /**
     * Handler to update the camera
     */
    @SignalHandler(signal = CameraReadySignal.class)
    public class LocationSourceHandler extends VgAfSignalHandler {
        public void onLocationSource(CameraReadySignal request) {
            // Replaces any camera received earlier.
            camera = request.camera;
        }

        @Override
        public void handleSignal(Object o) {
            onLocationSource((CameraReadySignal) o);
        }
    }
}
