/*
 * Shows the route panel over the map and keeps the current route state. The constructor inflates
 * the panel. Its close button and the back key broadcast a MapRequest, which this component's own
 * ClearRouteHandler answers by dropping the route. RouteRequest signals store the route request,
 * the result and the engine pointers. The setup button sends a RouteSetupViewRequestSignal tagged
 * with this component's id, and the matching finish signal is turned back into a RouteRequest.
 * Theme, padding and parameter signals restyle the panel, set its side padding and show or hide
 * the setup button.
 */
package com.renlevex.visiomoveessential.internal.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.renlevex.abaf.api.Component;
import com.renlevex.abaf.api.SignalHandler;
import com.renlevex.abaf.runtime.VgAfComponent;
import com.renlevex.abaf.runtime.VgAfSignalHandler;
import com.renlevex.abaf.runtime.VgAfStateMachine;
import com.renlevex.libVisioMove.VgINavigationRefPtr;
import com.renlevex.libVisioMove.VgIRouteRefPtr;
import com.renlevex.visiomoveessential.R;
import com.renlevex.visiomoveessential.internal.data.AppConfig;
import com.renlevex.visiomoveessential.internal.signals.MapRequest;
import com.renlevex.visiomoveessential.internal.signals.PaddingSignal;
import com.renlevex.visiomoveessential.internal.signals.ParametersLoaded;
import com.renlevex.visiomoveessential.internal.signals.RouteRequest;
import com.renlevex.visiomoveessential.internal.signals.RouteSetupViewFinishSignal;
import com.renlevex.visiomoveessential.internal.signals.RouteSetupViewRequestSignal;
import com.renlevex.visiomoveessential.internal.signals.ThemeUpdatedSignal;
import com.renlevex.visiomoveessential.internal.utils.ThemeAware;
import com.renlevex.visiomoveessential.models.VMERouteRequest;
import com.renlevex.visiomoveessential.models.VMERouteResult;

import org.json.JSONException;
import org.json.JSONObject;

@Component
public class RouteViewComponent extends VgAfComponent implements ThemeAware {
    private static final String TAG = "VisioMoveEssential";
    private ViewGroup routeView;
    private ImageButton clearRouteButton;
    private Button routeSetupButton;
    /**
     * These start as null pointers. A RouteRequest fills them by copying the object the incoming
     * pointers refer to, so this component holds its own reference.
     */
    private VgIRouteRefPtr routePointer = VgIRouteRefPtr.getNull();
    private VgINavigationRefPtr navigationPointer = VgINavigationRefPtr.getNull();
    /**
     * Both stay null until a ThemeUpdatedSignal fetches them from the state machine by name.
     */
    private ThemeManager themeLoader;
    private TextureCache resourceManager;
    /**
     * Kept so that a setup that ends without a result can resend the route unchanged; a MapRequest
     * clears it.
     */
    private VMERouteRequest routeRequest;
    private VMERouteResult routeResult;
    private AppConfig appConfig;

    public RouteViewComponent(VgAfStateMachine stateMachine, JSONObject params) throws JSONException {
        super(stateMachine, params);

        final LayoutInflater inflater = (LayoutInflater) mStateMachine.getContext().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent; attach adds it to a container later.
        routeView = (ViewGroup) inflater.inflate(R.layout.vme_route_view, null);

        clearRouteButton = routeView.findViewById(R.id.clearRouteButton);
        clearRouteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing works by broadcast, so every MapRequest listener, this component
                // included, resets on the same signal.
                mStateMachine.sendBroadcast(new MapRequest());
            }
        });

        routeSetupButton = routeView.findViewById(R.id.routeSetupButton);
        routeSetupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tags the request with mID so that only this component answers the finish signal.
                mStateMachine.sendBroadcast(new RouteSetupViewRequestSignal(mID, routeRequest));
            }
        });
    }

    /**
     * Does nothing until the theme signal has arrived. After that, each theme update repaints the
     * icon, background, separator and texts.
     */
    private void applyTheme() {
        // The theme manager has not sent its signal yet
        if (themeLoader == null) {
            return;
        }

        final Drawable closeIcon = ContextCompat.getDrawable(mStateMachine.getContext(), R.drawable.vme_icon_close);
        // The close icon gets the secondary text colour in all three tint arguments.
        final Bitmap coloredCloseIcon = resourceManager.tintDrawable(closeIcon,
                themeLoader.getTextSecondaryColor(),
                themeLoader.getTextSecondaryColor(),
                themeLoader.getTextSecondaryColor());

        clearRouteButton.setImageBitmap(coloredCloseIcon);
        routeView.setBackgroundColor(themeLoader.getPrimaryLightColor());
        routeView.setAlpha(0.95f);

        routeView.findViewById(R.id.headerSeparator).setBackgroundColor(themeLoader.getPrimaryDarkColor());
        ((TextView)routeView.findViewById(R.id.textView)).setTextColor(themeLoader.getTextPrimaryColor());
        routeSetupButton.setTextColor(themeLoader.getTextPrimaryColor());
    }

    @Override
    public int getViewId() {
        return R.id.routeView;
    }

    @Override
    public void detach(ViewGroup parentView) {
        parentView.removeView(routeView);
    }

    @Override
    public void attach(ViewGroup parentView, RelativeLayout.LayoutParams layoutParams) {
        // A view already on screen keeps its params. The parent check stops the view from being
        // added twice, which Android rejects with an exception.
        if (!routeView.isShown()) {
            routeView.setLayoutParams(layoutParams);
            if (routeView.getParent() == null) {
                parentView.addView(routeView);
            }
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        switch (keyCode) {
            // When back is pressed. Also clear route.
            case KeyEvent.KEYCODE_BACK:
                // Only the key release is handled. The press falls through and returns false, as
                // do all other keys.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    mStateMachine.sendBroadcast(new MapRequest());
                    return true;
                }
                break;
        }

        return false;
    }

    @SignalHandler(signal = MapRequest.class)
    public class ClearRouteHandler extends VgAfSignalHandler {
        @Override
        public void handleSignal(Object signal) {
            clearRoute((MapRequest) signal);
        }

        public void clearRoute(MapRequest request) {
            // The pointer holders are kept and emptied, so a later RouteRequest can fill them
            // again.
            if (routePointer != null) {
                routePointer.set(null);
            }

            if (navigationPointer != null) {
                navigationPointer.set(null);
            }

            routeRequest = null;
        }
    }

    @SignalHandler(signal = RouteRequest.class)
    public class RouteChangedHandler extends VgAfSignalHandler {
        @Override
        public void handleSignal(Object signal) {
            applyRoute((RouteRequest) signal);
        }

        /**
         * Overwrites any previous route with the fields of the incoming request.
         */
        public void applyRoute(RouteRequest request) {
            routeRequest = request.routeRequest;
            routeResult = request.routeResult;

            routePointer.set(request.routePtr.get());
            navigationPointer.set(request.navigationPtr.get());
        }
    }

    @SignalHandler(signal = PaddingSignal.class)
    public class RoutePaddingHandler extends VgAfSignalHandler {
        @Override
        public void handleSignal(Object signal) {
            applyPadding((PaddingSignal) signal);
        }

        public void applyPadding(PaddingSignal signal) {
            // Looks up the view with the panel's id in the inflated tree; if none is found, no
            // padding is set. Only the left and right insets are applied, so the panel keeps its
            // own top and bottom spacing.
            final View view = routeView.findViewById(getViewId());
            if (view != null) {
                view.setPadding(signal.getLeftInset(), 0, signal.getRightInset(), 0);
            }
        }
    }

    @SignalHandler(signal = ThemeUpdatedSignal.class)
    public class ThemeLoadedHandler extends VgAfSignalHandler {
        @Override
        public void handleSignal(Object signal) {
            loadTheme((ThemeUpdatedSignal) signal);
        }

        public void loadTheme(ThemeUpdatedSignal signal) {
            // The components are fetched by their registered names.
            themeLoader = (ThemeManager) mStateMachine.getComponent("themeLoader");
            resourceManager = (TextureCache) mStateMachine.getComponent("resourceManager");
            applyTheme();
        }
    }

    @SignalHandler(signal = ParametersLoaded.class)
    public class SetupVisibilityHandler extends VgAfSignalHandler {

        @Override
        public void handleSignal(Object signal) {
            updateSetupVisibility((ParametersLoaded) signal);
        }

        public void updateSetupVisibility(ParametersLoaded signal) {
            appConfig = signal.parameters;
            // INVISIBLE keeps the button's space in the layout. Null parameters also hide the
            // button.
            routeSetupButton.setVisibility((appConfig != null && appConfig.navigationParams.optionsButtonAvailable) ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @SignalHandler(signal = RouteSetupViewFinishSignal.class)
    public class RouteRequestHandler extends VgAfSignalHandler {
        @Override
        public void handleSignal(Object signal) {
            answerRouteRequest((RouteSetupViewFinishSignal) signal);
        }

        public void answerRouteRequest(RouteSetupViewFinishSignal signal) {
            // Finish signals meant for other requesters are ignored.
            if (signal.requestId == mID) {
                // A null result means setup ended without a new route, so the stored request,
                // result and pointers are broadcast again.
                if (signal.result != null) {
                    mStateMachine.sendBroadcast(new RouteRequest(signal.request, signal.result, signal.routeRef, signal.navigationRef));
                } else {
                    mStateMachine.sendBroadcast(new RouteRequest(routeRequest, routeResult, routePointer, navigationPointer));
                }
            }
        }
    }
}
