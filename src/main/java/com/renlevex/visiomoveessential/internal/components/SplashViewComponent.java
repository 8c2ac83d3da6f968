/*
 * Shows a splash panel with a gray progress spinner and a status line that follows the loading
 * steps. The panel is inflated once in the constructor and added to a parent on demand. Each state
 * change of the state machine arrives as a VgAfStateSignal and sets the status text for the new
 * RequestType. States with no matching step clear the text. Keys are never consumed.
 */
package com.renlevex.visiomoveessential.internal.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlevex.abaf.api.Component;
import com.renlevex.abaf.api.SignalHandler;
import com.renlevex.abaf.runtime.VgAfComponent;
import com.renlevex.abaf.runtime.VgAfSignalHandler;
import com.renlevex.abaf.runtime.VgAfStateMachine;
import com.renlevex.abaf.runtime.VgAfStateSignal;
import com.renlevex.visiomoveessential.R;
import com.renlevex.visiomoveessential.internal.data.RequestType;
import com.renlevex.visiomoveessential.internal.utils.ThemeAware;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple view which displays the current loading step.
 */
@Component
public class SplashViewComponent extends VgAfComponent implements ThemeAware {
    private TextView statusText = null;
    private LinearLayout splashView = null;

    public SplashViewComponent(VgAfStateMachine stateMachine, JSONObject params) throws JSONException {
        super(stateMachine, params);

        initViews();
    }

    private void initViews() {
        final LayoutInflater inflater = (LayoutInflater) mStateMachine.getContext().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent so that attach can add it to any container.
        splashView = (LinearLayout) inflater.inflate(R.layout.vme_splash_view, null);
        statusText = splashView.findViewById(R.id.statusText);
        ProgressBar progressBar = splashView.findViewById(R.id.progressBar);
        // Multiplies the spinner drawable's colours by gray.
        progressBar.getIndeterminateDrawable().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
    }

    @Override
    public int getViewId() {
        return R.id.splashView;
    }

    @Override
    public void detach(ViewGroup parentView) {
        parentView.removeView(splashView);
    }

    @Override
    public void attach(ViewGroup parentView, RelativeLayout.LayoutParams layoutParams) {
        // A panel that is shown, or that already has a parent, is left as it is, including its
        // layout params.
        if (!splashView.isShown()) {
            if (splashView.getParent() == null) {
                splashView.setLayoutParams(layoutParams);

                if (splashView.getParent() == null) {
                    parentView.addView(splashView);
                }
            }
        }
    }

    @SignalHandler(signal = VgAfStateSignal.class)
    public class SplashStateHandler extends VgAfSignalHandler {
        @Override
        public void handleSignal(Object signal) {
            updateStatusText((VgAfStateSignal) signal);
        }

        public void updateStatusText(VgAfStateSignal signal) {
            // Every new state must be a RequestType; the cast fails for any other state object.
            switch ((RequestType) signal.mNewState) {
                case UPDATE_BUNDLE:
                    statusText.setText(R.string.SplashView_UpdatingBundle);
                    break;

                case LOAD_PARAMETERS:
                    statusText.setText(R.string.SplashView_LoadingParameters);
                    break;

                case LOAD_MAP:
                    statusText.setText(R.string.SplashView_LoadingMap);
                    break;

                case LOAD_PLACE_DATA:
                    statusText.setText(R.string.SplashView_LoadingPlaceData);
                    break;

                case SELECT_DATASET:
                    statusText.setText(R.string.SplashView_SelectingDataset);
                    break;

                // States with no loading step blank the text.
                default:
                    statusText.setText("");
                    break;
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
    }
}
