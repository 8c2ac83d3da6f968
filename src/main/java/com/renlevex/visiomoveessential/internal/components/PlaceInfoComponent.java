/*
 * Shows a selected place's details in a bottom drawer panel over the map and handles the actions
 * on that panel. A PlaceInfo signal fills the panel from the repository received with
 * PlaceDataLoaded: it sets the name, loads an icon through the TextureCache, and shows the
 * description in a WebView, either as an http page or as inline HTML. MapLoaded supplies the
 * routing component that decides whether the go button shows, and ThemeUpdatedSignal supplies the
 * theme colors used by applyTheme and applyBackground. The go button starts a route setup tagged
 * with this component's ID, and the close button and the back key broadcast a MapRequest. Opening
 * or closing the drawer, and entering the place-info state, re-center the camera on the selected
 * place.
 */
package com.renlevex.visiomoveessential.internal.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.renlevex.abaf.api.Component;
import com.renlevex.abaf.api.SignalHandler;
import com.renlevex.abaf.runtime.VgAfComponent;
import com.renlevex.abaf.runtime.VgAfSignalHandler;
import com.renlevex.abaf.runtime.VgAfStateMachine;
import com.renlevex.abaf.runtime.VgAfStateSignal;
import com.renlevex.visiomoveessential.R;
import com.renlevex.visiomoveessential.enums.VMELocationTrackingMode;
import com.renlevex.visiomoveessential.enums.VMERouteDestinationsOrder;
import com.renlevex.visiomoveessential.enums.VMERouteRequestType;
import com.renlevex.visiomoveessential.internal.signals.DidSelectPlaceMediatorRequestSignal;
import com.renlevex.visiomoveessential.internal.signals.ExploreRequestSignal;
import com.renlevex.visiomoveessential.internal.signals.LocationTrackingModeRequest;
import com.renlevex.visiomoveessential.internal.signals.MapLoaded;
import com.renlevex.visiomoveessential.internal.signals.MapRequest;
import com.renlevex.visiomoveessential.internal.signals.PaddingSignal;
import com.renlevex.visiomoveessential.internal.signals.PlaceDataLoaded;
import com.renlevex.visiomoveessential.internal.signals.PlaceInfo;
import com.renlevex.visiomoveessential.internal.signals.RouteRequest;
import com.renlevex.visiomoveessential.internal.signals.RouteSetupFinish;
import com.renlevex.visiomoveessential.internal.signals.RouteSetupRequest;
import com.renlevex.visiomoveessential.internal.signals.ThemeUpdatedSignal;
import com.renlevex.visiomoveessential.internal.data.RequestType;
import com.renlevex.visiomoveessential.internal.utils.ThemeAware;
import com.renlevex.visiomoveessential.internal.views.VMEDragIndicatorView;
import com.renlevex.visiomoveessential.internal.views.VMEDrawerLayout;
import com.renlevex.visiomoveessential.models.VMECameraUpdate;
import com.renlevex.visiomoveessential.models.VMECameraUpdateBuilder;
import com.renlevex.visiomoveessential.models.VMEPlace;
import com.renlevex.visiomoveessential.models.VMERouteRequest;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @exclude
 *
 * A component handling the place information display functionality.
 *
 */
@Component
public class PlaceInfoComponent extends VgAfComponent implements ThemeAware {
    /**
     * Upper strip of the panel; its bottom padding follows the drawer state and the last
     * PaddingSignal. longPlaceInfo only gets a white background, in applyTheme.
     */
    private RelativeLayout shortPlaceInfo;
    private RelativeLayout longPlaceInfo;

    /**
     * Read once from resources when the component is built, in pixels and truncated to int;
     * roundCornerRadius rounds the top corners in applyBackground.
     */
    private int roundCornerRadius = (int) (mStateMachine.getContext().getResources().getDimension(R.dimen.round_corner_radius));
    private int shadowElevation = (int) (mStateMachine.getContext().getResources().getDimension(R.dimen.big_elevation_shadow));

    /**
     * Root of the inflated layout and the only view that attach adds and detach removes; every
     * other view field is found inside it.
     */
    private LinearLayout placeInfoView = null;
    private VMEDrawerLayout drawer;
    private WebView webView = null;
    private TextView placeNameView = null;
    private ImageView placeInfoIcon;
    private VMEDragIndicatorView dragIndicator;
    private ImageButton closeButton;
    private ImageButton goButton;
    private ProgressBar progressBar;
    /**
     * Set on MapLoaded and read on each place selection to decide whether the go button shows, so
     * MapLoaded must arrive before any PlaceInfo signal.
     */
    private RoutingComponent routeComputer;
    private com.renlevex.visiomoveessential.internal.utils.PlaceRepository places;
    /**
     * ID of the place currently shown; it changes only when a selected place is found, and the go
     * button, the route fallback and the camera focus all reuse it.
     */
    private String placeId;
    /**
     * Last bottom padding from PaddingSignal, applied again to the short strip each time the
     * drawer closes; it starts at 0.
     */
    private int bottomPadding = 0;
    /**
     * Both are fetched again on every theme update; applyTheme and applyBackground read them
     * without a null check, so a ThemeUpdatedSignal must come before the first attach.
     */
    private TextureCache resourceManager;
   private ThemeManager theme;

    private final static String TAG = "VisioMoveEssential";

    public PlaceInfoComponent(VgAfStateMachine stateMachine,
                              JSONObject recipe) throws JSONException {
        super(stateMachine, recipe);
        // The views are built once here; attach and detach only move this same tree in and out of
        // a parent.
        initViews();
    }

    /**
     * Enables or disables dragging rather than moving the drawer: true unlocks it and shows the
     * drag indicator, false locks it and hides the indicator while keeping its space.
     */
    private void setDrawerOpen(boolean open) {
        if (open) {
            drawer.unlock();
            dragIndicator.setVisibility(View.VISIBLE);
        } else {
            drawer.lock();
            dragIndicator.setVisibility(View.INVISIBLE);
        }
    }

    private boolean isHttpUrl(String url) {
        return url.toLowerCase().startsWith("http");
    }

    @SignalHandler(signal= PaddingSignal.class)
    public class BottomPaddingHandler extends VgAfSignalHandler {
        /**
         * Stores the padding for later drawer closes and applies it to the short strip at once.
         */
        public void onPaddingSignal(PaddingSignal signal) {
            bottomPadding = signal.getBottomPadding();
            shortPlaceInfo.setPadding(0, 0, 0, bottomPadding);
        }

        @Override
        public void handleSignal(Object signal) {
            onPaddingSignal((PaddingSignal) signal);
        }
    }

    private void initViews() {

        // The layout is inflated with no parent, so the layout params of its root are not applied;
        // attach sets them from its caller.
        LayoutInflater layoutInflater = (LayoutInflater) mStateMachine.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        placeInfoView = (LinearLayout)layoutInflater.inflate(R.layout.vme_place_info_view, null);
        shortPlaceInfo = placeInfoView.findViewById(R.id.shortPlaceInfo);
        longPlaceInfo = placeInfoView.findViewById(R.id.longPlaceInfo);
        // The panel is drawn slightly translucent.
        placeInfoView.setAlpha(0.95f);
        drawer = placeInfoView.findViewById(R.id.place_info_drawer);
        // Opening the drawer removes the strip's bottom padding and closing it restores
        // bottomPadding; both then re-center the camera, because the padding in focusCameraOnPlace
        // depends on whether the drawer is open.
        drawer.setOnDrawerOpenListener(new VMEDrawerLayout.OnDrawerOpenListener() {
           @Override
            public void onDrawerOpened() {
               shortPlaceInfo.setPadding(0, 0, 0, 0);
               focusCameraOnPlace();
            }
        });
        drawer.setOnDrawerCloseListener(new VMEDrawerLayout.OnDrawerCloseListener() {
            @Override public void onDrawerClosed() {
                shortPlaceInfo.setPadding(0, 0, 0, bottomPadding);
                focusCameraOnPlace();
            }
        });
        // Looked up inside the drawer; setDrawerOpen shows or hides it.
        dragIndicator = drawer.findViewById(R.id.shortPlaceInfoDragIndicator);


        placeInfoIcon = placeInfoView.findViewById(R.id.placeInfoIcon);


        placeNameView = placeInfoView.findViewById(R.id.placeName);

        webView = placeInfoView.findViewById(R.id.webView);
        // The progress bar follows page loads: it is shown when a page starts loading and hidden
        // when the page finishes.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
            }
        });
        // Starts on a blank page, so nothing shows before a place is selected.
        webView.loadUrl("about:blank");

        closeButton = placeInfoView.findViewById(R.id.closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing asks the state machine to go back to the map.
                mStateMachine.sendBroadcast(new MapRequest());
            }
        });

        goButton = placeInfoView.findViewById(R.id.goButton);
        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for the fastest route to the single selected place. The request carries mID
                // so that PlaceRequestHandler reacts only to its own setup result.
                VMERouteRequest request = new VMERouteRequest(VMERouteRequestType.FASTEST, VMERouteDestinationsOrder.IN_ORDER);
                request.addDestination(placeId);

                mStateMachine.sendBroadcast(new RouteSetupRequest(mID, request));
            }
        });

        progressBar = placeInfoView.findViewById(R.id.progressBar);
    }

    @SignalHandler(signal= MapLoaded.class)
    public class RouteComputerHandler extends VgAfSignalHandler {
        public void onMapLoaded(MapLoaded signal) {
            // The router is looked up by the name "routeComputer" once the map has loaded.
            routeComputer = (RoutingComponent) mStateMachine.getComponent("routeComputer");
        }

        @Override
        public void handleSignal(Object signal) {
            onMapLoaded((MapLoaded) signal);
        }
    }

    @SignalHandler(signal= PlaceDataLoaded.class)
    public class PlacesHandler extends VgAfSignalHandler {
        public void onPlacesLoaded(PlaceDataLoaded signal) {
            // Replaces any earlier repository; PlaceSelectedHandler looks places up in it.
            places = signal.places;
        }

        @Override
        public void handleSignal(Object signal) {
            onPlacesLoaded((PlaceDataLoaded) signal);
        }
    }

    @SignalHandler(signal = RouteSetupFinish.class)
    public class PlaceRequestHandler extends VgAfSignalHandler {
        public void onRouteSetupFinished(RouteSetupFinish request) {
            // Setup results for other components' requests are ignored. A missing or invalid route
            // falls back to reporting a plain place selection with no position, and a valid one is
            // forwarded as a RouteRequest carrying the request, the result and both handles.
            if (request.requestId == mID) {
                if (request.routePtr == null || !request.routePtr.isValid()) {
                    mStateMachine.sendBroadcast(new DidSelectPlaceMediatorRequestSignal(placeId, null));
                } else {
                    mStateMachine.sendBroadcast(new RouteRequest(request.routeRequest, request.routeResult, request.routePtr, request.navigationPtr));
                }
            }
        }

        @Override
        public void handleSignal(Object signal) {
            onRouteSetupFinished((RouteSetupFinish) signal);
        }
    }

    @SignalHandler(signal=ThemeUpdatedSignal.class)
    public class ThemeHandler extends VgAfSignalHandler {
        public void onThemeUpdated(ThemeUpdatedSignal signal) {
            // Both are fetched again on each update, then every themed view is recolored.
            resourceManager = (TextureCache) mStateMachine.getComponent("resourceManager");
            theme = (ThemeManager) mStateMachine.getComponent("themeLoader");
            applyTheme();
        }

        @Override
        public void handleSignal(Object signal) {
            onThemeUpdated((ThemeUpdatedSignal) signal);
        }
    }

    @SignalHandler(signal = PlaceInfo.class)
    public class PlaceSelectedHandler extends VgAfSignalHandler {
        public void onPlaceSelected(PlaceInfo signal) {
            // An unknown ID leaves the panel and placeId as they were.
            VMEPlace place = places.getPlace(signal.placeId);

            if (place != null) {

                placeId = signal.placeId;

                // INVISIBLE rather than GONE keeps the button's space, so the layout does not
                // shift between routable and unroutable places.
                int goButtonVisibility = routeComputer.isPlaceRoutable(signal.placeId) ? View.VISIBLE : View.INVISIBLE;
                goButton.setVisibility(goButtonVisibility);
                // The page and the icon are cleared first, so the previous place's content does
                // not show while the new one loads.
                webView.loadUrl("about:blank");

                placeInfoIcon.setImageResource(android.R.color.transparent);
                placeInfoIcon.setVisibility(View.GONE);

                String placeName = place.getName();

                // A missing or empty name falls back to the place ID; for example, a nameless
                // place with ID "B12" shows "B12".
                if (placeName == null || placeName.length() == 0) {
                    placeName = place.getID();
                }

                placeNameView.setText(placeName);

                String iconPath = place.getIcon();

                if (iconPath != null) {
                    // The icon is loaded asynchronously and becomes visible only when the callback
                    // delivers a drawable; until then it stays GONE.
                    resourceManager.loadDrawable(iconPath, new TextureCache.DrawableCallback() {
                        @Override
                        public void onDrawableReady(Drawable d) {
                            placeInfoIcon.setVisibility(View.VISIBLE);
                            placeInfoIcon.setImageDrawable(d);
                        }
                    });
                }

                String description = place.getHtmlDescription();
                // An empty description locks the drawer and hides its indicator, so only the strip
                // can be used.
                int descriptionLength = description.length();

                if (descriptionLength > 0) {
                    setDrawerOpen(true);

                    // Text that starts with "http" is treated as a link and loaded. A malformed
                    // link is dropped, which leaves the blank page loaded.
                    if (isHttpUrl(description)) {
                            try {
                                URL url = new URL(description);
                                webView.loadUrl(url.toString());
                            } catch (MalformedURLException ignored) {
                            }
                    } else {
                        // Inline HTML description, rendered with the theme's primary text color
                        String defaultColor = "#" + (theme != null ? Integer.toHexString(theme.getTextPrimaryColor()).substring(2) : Integer.toHexString(ContextCompat.getColor(mStateMachine.getContext(), R.color.vme_text_color_primary)).substring(2));
                        // defaultColor drops the alpha byte of the ARGB hex: 0xFF336699 becomes
                        // "ff336699", then "#336699". The description is wrapped in a page whose
                        // body text uses that color, and dir='auto' lets the text direction follow
                        // the content.
                        String start = "<html><head><link rel='stylesheet' type='text/css' href='renlevex.css'/><style type=\"text/css\">body{color:"+ defaultColor + ";}</style></head><body dir='auto'>";
                        String end = "</body></html>";
                        String calculatedString = start + description + end;
                        // The asset base URL lets the relative renlevex.css link resolve from
                        // the app's assets.
                        webView.loadDataWithBaseURL("file:///android_asset/", calculatedString,
                                "text/html", "UTF8", null);
                    }
                }
                else {
                    setDrawerOpen(false);
                }
            }
        }

        @Override
        public void handleSignal(Object signal) {
            onPlaceSelected((PlaceInfo) signal);
        }
    }

    @Override
    public int getViewId() {
        return R.id.placeInfoView;
    }

    @Override
    public void detach(ViewGroup parent) {
        // Pauses the page before removal; pauseTimers acts on every WebView in the process, and
        // attach resumes both.
        webView.onPause();
        webView.pauseTimers();
        placeInfoView.clearFocus();
        placeInfoView.clearAnimation();
        parent.removeView(placeInfoView);
    }

    @SignalHandler(signal = VgAfStateSignal.class)
    public class StateHandler extends VgAfSignalHandler {
        public void onStateChanged(VgAfStateSignal signal) {
            // Entering the place-info state re-centers the camera on the current place.
            if (signal.mNewState == RequestType.PLACE_INFO) {
                focusCameraOnPlace();
            }
        }

        @Override
        public void handleSignal(Object signal) {
            onStateChanged((VgAfStateSignal) signal);
        }
    }

    /**
     * The rounded gradient replaces the flat color that applyTheme gives the strip; a theme update
     * after attach puts the flat color back until the next attach.
     */
    private void applyBackground() {
        GradientDrawable background = new GradientDrawable();
        background.setStroke(2, theme.getPrimaryColor());
        background.setColor(theme.getPrimaryLightColor());
        float cornerRadius = 0.1f;
        // The eight radii are x/y pairs clockwise from top-left: the two top corners get
        // roundCornerRadius and the two bottom corners a near-zero 0.1.
        background.setCornerRadii(new float[]{roundCornerRadius, roundCornerRadius, roundCornerRadius, roundCornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius});
        shortPlaceInfo.setBackground(background);
    }

    private void applyTheme(){

        drawer.findViewById(R.id.shortPlaceInfo);

        // The close icon is tinted with the secondary text color, passed for all three tint
        // colors.
        closeButton.setImageBitmap(resourceManager.tintDrawable(ContextCompat.getDrawable(mStateMachine.getContext(), R.drawable.vme_icon_close), theme.getTextSecondaryColor(), theme.getTextSecondaryColor(), theme.getTextSecondaryColor()));

        placeNameView.setTextColor(theme.getTextPrimaryColor());
        dragIndicator.setTheme(theme);

        webView.setBackgroundColor(theme.getPrimaryLightColor());

        progressBar.getIndeterminateDrawable().setColorFilter(theme.getPrimaryDarkColor(), PorterDuff.Mode.SRC_IN);

        // A flat color here; attach replaces it with the rounded gradient from applyBackground.
        shortPlaceInfo.setBackgroundColor(theme.getPrimaryColor());
        longPlaceInfo.setBackgroundColor(Color.WHITE);

        goButton.setImageBitmap(resourceManager.tintDrawable(ContextCompat.getDrawable(mStateMachine.getContext(), R.drawable.vme_icon_navigation_mirror), theme.getAccentColor(), theme.getAccentColor(), theme.getAccentInverseColor()));
    }

    @Override
    public void attach(ViewGroup parent, RelativeLayout.LayoutParams placeInfoViewLayout) {
        // If the panel already has a parent nothing happens, so repeated calls add no second copy
        // and do not restart the animation.
        if (placeInfoView.getParent() != null) {
            return;
        }

        // The caller's params are set here because inflating with no parent applied none.
        placeInfoView.setLayoutParams(placeInfoViewLayout);
        parent.addView(placeInfoView);

        // Each showing starts with the drawer closed and the panel above its siblings, then slides
        // in from the bottom.
        drawer.close();
        placeInfoView.bringToFront();

        Animation slideInBottomAnimation;

        slideInBottomAnimation = AnimationUtils.loadAnimation(mStateMachine.getContext(), R.anim.vme_slide_in_bottom);

        placeInfoView.startAnimation(slideInBottomAnimation);
        // Undoes the pauses made in detach.
        webView.resumeTimers();

        applyBackground();
        webView.onResume();
    }

    private void focusCameraOnPlace() {

       // Location tracking is set to NONE before the camera is moved onto the place.
       LocationTrackingModeRequest trackingModeRequest = new LocationTrackingModeRequest(VMELocationTrackingMode.NONE);
        mStateMachine.sendBroadcast(trackingModeRequest);

        int paddingBottom;

        // The bottom padding matches the part of the map the panel covers: the whole drawer when
        // it is open, otherwise only its handle. For example, an open drawer 600 pixels tall gives
        // a padding of 600.
        if (drawer.isOpened()) {
            paddingBottom = drawer.getHeight();
        } else {
            paddingBottom = drawer.getHandle().getHeight();
        }

        VMECameraUpdate cameraUpdate = new VMECameraUpdateBuilder()
                .setTargets(Arrays.asList(placeId))
                .setPaddingTop(5)
                .setPaddingBottom(paddingBottom)
                .setPaddingRight(5)
                .setPaddingLeft(5)
                .build();

        // The camera update is broadcast; this component does not move the camera itself.
        ExploreRequestSignal request = new ExploreRequestSignal(cameraUpdate, true);
        mStateMachine.sendBroadcast(request);

    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean handled = false;
        // Only the key release counts, so one press sends one MapRequest; every other key and
        // action returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            mStateMachine.sendBroadcast(new MapRequest());
            handled = true;
        }

        return handled;
    }

    @Override
    public void dispose() {
        super.dispose();
        // Views are kept only through placeInfoView; the other view fields still hold references,
        // but the web view is destroyed.
        placeInfoView = null;
        webView.destroy();
    }
}
