/*
 * Shows a themed panel that holds an error message, and fills in its text from ErrorSignal
 * broadcasts. The panel and its text view are inflated once in the constructor. A theme update
 * looks up the theme component and recolors the background and text. Attach and detach add or
 * remove that same panel, and the message text can be set before any theme arrives.
 */
package com.renlevex.visiomoveessential.internal.components;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlevex.abaf.api.Component;
import com.renlevex.abaf.api.SignalHandler;
import com.renlevex.abaf.runtime.VgAfComponent;
import com.renlevex.abaf.runtime.VgAfSignalHandler;
import com.renlevex.abaf.runtime.VgAfStateMachine;
import com.renlevex.visiomoveessential.R;
import com.renlevex.visiomoveessential.internal.signals.ErrorSignal;
import com.renlevex.visiomoveessential.internal.signals.ThemeUpdatedSignal;
import com.renlevex.visiomoveessential.internal.utils.ThemeAware;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ErrorView displays an error message
 */
@Component
public class ErrorView extends VgAfComponent implements ThemeAware {
    private TextView messageText;
    private LinearLayout errorView;

    private ThemeManager theme;

    public ErrorView(VgAfStateMachine stateMachine, JSONObject json) throws JSONException {
        super(stateMachine, json);

        // Both fields are cleared before createErrorView, which then assigns both.
        messageText = null;
        errorView = null;

        createErrorView();
    }

    /**
     * Initializes the error view
     */
    private void createErrorView() {
        final Context context = mStateMachine.getContext();
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with no root, so the params passed to attach are the only layout params it
        // gets.
        errorView = (LinearLayout) inflater.inflate(R.layout.vme_error_view, null);
        // Relies on the layout containing errorText; the text handlers and theming write to this
        // view.
        messageText = errorView.findViewById(R.id.errorText);
    }

    /**
     * Handles theme change requests
     */
    @SignalHandler(signal = ThemeUpdatedSignal.class)
    public class ThemeSignalHandler extends VgAfSignalHandler {
        public void onThemeChanged(ThemeUpdatedSignal signal) {
            // The theme is looked up again on each update rather than kept from construction.
            ErrorView.this.theme = (ThemeManager) mStateMachine.getComponent("themeLoader");
            ErrorView.this.applyTheme();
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
        // Until a theme has loaded, the panel keeps the colors set in its layout.
        if (theme == null) {
            return;
        }

        errorView.setBackgroundColor(theme.getPrimaryLightColor());
        messageText.setTextColor(theme.getTextPrimaryColor());
    }

    /**
     * Retrieves the view's id
     *
     * @return view's resource id
     */
    @Override
    public int getViewId() {
        return R.id.errorView;
    }

    /**
     * Detaches the view from its parent
     *
     * @param parent parent view
     */
    @Override
    public void detach(ViewGroup parent) {
        parent.removeView(errorView);
    }

    /**
     * Attaches the view to a parent view
     *
     * @param parent parent view
     * @param params layout params
     */
    @Override
    public void attach(ViewGroup parent, RelativeLayout.LayoutParams params) {
        // Params are set only when the panel has no parent, so attaching a panel that already has
        // a parent changes nothing.
        if (errorView.isShown() == false) {
            if (errorView.getParent() == null) {
                errorView.setLayoutParams(params);
                parent.addView(errorView);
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
     * Handles requests to update the error text
     */
    @SignalHandler(signal = ErrorSignal.class)
    public class ErrorTextSignalHandler extends VgAfSignalHandler {
        public void onErrorText(ErrorSignal signal) {
            // Replaces any earlier message without changing whether the panel is attached.
            messageText.setText(signal.message);
        }

        @Override
        public void handleSignal(Object o) {
            onErrorText((ErrorSignal) o);
        }
    }
}
