/*
 * Lays out a set of optional themed views inside a root view group for the current request state,
 * using RelativeLayout rules. The views are fetched from mComponents at construction, the root
 * view arrives with a MapView signal, feature flags arrive with ParametersLoaded and system insets
 * with PaddingSignal. Each state signal, and each inset change after the first state, runs
 * applyState, which detaches the views the state does not keep and attaches its views with freshly
 * built layout params. The bound root also passes key events to attached views in componentList
 * order and sets the route header's elevation whenever that view is added.
 */
package com.renlevex.visiomoveessential.internal.components;

import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.renlevex.abaf.api.Component;
import com.renlevex.abaf.api.SignalHandler;
import com.renlevex.abaf.runtime.VgAfComponent;
import com.renlevex.abaf.runtime.VgAfSignalHandler;
import com.renlevex.abaf.runtime.VgAfStateMachine;
import com.renlevex.abaf.runtime.VgAfStateSignal;
import com.renlevex.visiomoveessential.R;
import com.renlevex.visiomoveessential.internal.bridges.UiChoreographer;
import com.renlevex.visiomoveessential.internal.data.AppConfig;
import com.renlevex.visiomoveessential.internal.data.RequestType;
import com.renlevex.visiomoveessential.internal.signals.MapView;
import com.renlevex.visiomoveessential.internal.signals.PaddingSignal;
import com.renlevex.visiomoveessential.internal.signals.ParametersLoaded;
import com.renlevex.visiomoveessential.internal.utils.LayoutDirectionUtils;
import com.renlevex.visiomoveessential.internal.utils.ThemeAware;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@Component
public class LayoutComponent extends VgAfComponent implements UiChoreographer {

  /**
   * Each view field is filled in initComponents and may be null; every use below checks for null,
   * either directly or through isSelectorEnabled and isRouteEnabled.
   */
  private ThemeAware selectorView = null;

  private ThemeAware sceneView = null;
  private ThemeAware placeInfoView = null;
  private ThemeAware compassView = null;
  private ThemeAware locationTrackerView = null;
  private ThemeAware locatePlaceButtonView = null;
  private ThemeAware locatePlaceView = null;
  private ThemeAware routeSetupView = null;
  private ThemeAware topSafeMarginView = null;
  private ThemeAware routeView = null;
  private ThemeAware navigationView = null;
  private ThemeAware errorView = null;
  private ThemeAware splashView = null;
  /**
   * Set by FeatureSettingsSignalHandler; applyState reads it in MAP, PLACE_INFO and ROUTE, and
   * updateHeaderElevation reads it before its SDK check, so a ParametersLoaded signal has to come
   * before those states and before the route view is added.
   */
  private AppConfig featureSettings = null;

  /**
   * Last state given to applyState, kept so that an inset change can replay it; null until the
   * first state signal.
   */
  private RequestType currentState;
  /**
   * Both flags are only half of the test: isSelectorEnabled and isRouteEnabled also require the
   * view to exist, and a change takes effect at the next applyState.
   */
  private boolean selectorEnabled = true;
  private boolean routeEnabled = true;
  private ViewGroup rootView;
  /**
   * Fixed order of all views, nulls included; this order decides which view is asked first about a
   * key event.
   */
  private List<ThemeAware> componentList;
  /**
   * Field initializers run after super(...) returns, so mStateMachine can be read here; the int
   * cast truncates the pixel dimension.
   */
  private int margin = (int) mStateMachine.getContext().getResources().getDimension(R.dimen.margin);
  private int searchViewButtonHeight =
    (int) mStateMachine.getContext().getResources().getDimension(R.dimen.search_view_button_height);

  private int bigElevationShadow =
    (int) mStateMachine.getContext().getResources().getDimension(R.dimen.big_elevation_shadow);

  /**
   * Latest insets in pixels from PaddingSignal; they start at zero, so layouts built before any
   * PaddingSignal use the margins alone.
   */
  private int topInset = 0;
  private int leftInset = 0;
  private int rightInset = 0;
  private int bottomInset = 0;

  public LayoutComponent(final VgAfStateMachine stateMachine,
                         final JSONObject jsonObject) throws JSONException {
    super(stateMachine, jsonObject);

    // The signal handlers and layout builders all read the view fields and componentList, so these
    // must be filled before any signal is handled.
    initComponents();
  }

  private void updateHeaderElevation(View view) {
    // Below Lollipop setElevation is unavailable, so nothing changes. With a navigation view the
    // header lies flat and shows its separator; without one it casts a bigElevationShadow shadow
    // and the separator is hidden.
    if (featureSettings.navigationParams.navigationViewAvailable || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
        return;
      }
      view.setElevation(0);
      view.findViewById(R.id.headerSeparator).setVisibility(View.VISIBLE);
    } else {
      view.setElevation(bigElevationShadow);
      view.findViewById(R.id.headerSeparator).setVisibility(View.GONE);
    }
  }

  @SignalHandler(signal = MapView.class)
  public class RootViewSignalHandler extends VgAfSignalHandler {
    public void onRootViewSignal(final MapView signal) {
      // applyState passes rootView to every attach and detach, so views always go into whichever
      // root was bound last.
      bindRootView(signal.mapView);
    }


    @Override
    public void handleSignal(Object signal) {
      onRootViewSignal((MapView) signal);
    }
  }

  @SignalHandler(signal = PaddingSignal.class)
  public class InsetsSignalHandler extends VgAfSignalHandler {
    public void onInsetsChanged(final PaddingSignal signal) {
      if (topInset != signal.getTop()
        || bottomInset != signal.getBottom()
        || leftInset != signal.getLeft()
        || rightInset != signal.getRight()) {
        topInset = signal.getTop();
        bottomInset = signal.getBottom();
        leftInset = signal.getLeft();
        rightInset = signal.getRight();

        // The layout is rebuilt only when a value really changed. Before any state signal there is
        // no layout yet: the first state applied uses the values kept here.
        if (currentState != null) {
          applyState(currentState);
        }
      }
    }


    @Override
    public void handleSignal(Object signal) {
      onInsetsChanged((PaddingSignal) signal);
    }
  }

  @SignalHandler(signal = ParametersLoaded.class)
  public class FeatureSettingsSignalHandler extends VgAfSignalHandler {
    public void onFeatureSettings(final ParametersLoaded signal) {
      // Only stored: nothing is laid out again until the next state or inset change.
      featureSettings = signal.parameters;
    }


    @Override
    public void handleSignal(Object signal) {
      onFeatureSettings((ParametersLoaded) signal);
    }
  }

  @SignalHandler(signal = VgAfStateSignal.class)
  public class StateSignalHandler extends VgAfSignalHandler {
    public void onStateSignal(final VgAfStateSignal signal) {
      // States of this machine are RequestType values; applyState switches on them.
      RequestType newState = (RequestType) signal.mNewState;

      applyState(newState);
    }


    @Override
    public void handleSignal(Object signal) {
      onStateSignal((VgAfStateSignal) signal);
    }
  }

  private void bindRootView(final ViewGroup rootView) {
    this.rootView = rootView;
    // The root has to hold focus for its OnKeyListener to receive key events, hence the focusable
    // flags and requestFocus.
    this.rootView.setFocusable(true);
    this.rootView.setFocusableInTouchMode(true);
    this.rootView.requestFocus();
    this.rootView.setOnKeyListener(new View.OnKeyListener() {
      @Override
      public boolean onKey(View v, int keyCode, KeyEvent keyEvent) {
        boolean consumedKey = false;
        // Views are asked in componentList order, and only those that are direct children of the
        // root. The first one to return true ends the loop. Example: if an attached selectorView
        // consumes a key, no later view in the list sees it.
        for (ThemeAware vgComponent : componentList) {
          // Views that are null in componentList are unconfigured and skipped.
          if (vgComponent == null || !isViewAttached(vgComponent)) {
            continue;
          }
          consumedKey = vgComponent.onKey(v, keyCode, keyEvent);
          if (consumedKey) {
            break;
          }
        }
        return consumedKey;
      }
    });

    this.rootView.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
      @Override
      public void onChildViewAdded(View parent, View child) {
        // This runs on every addition of a child with the routeView id, so the header elevation
        // follows the navigation setting each time the route view is attached.
        if (child.getId() == R.id.routeView) {
          updateHeaderElevation(child);
        }
      }

      @Override
      public void onChildViewRemoved(View parent, View child) {

      }
    });
  }

  /**
   * Apart from SELECT_DATASET, each case first detaches the views its state does not keep, then
   * attaches its own views. Views that the hide step spares stay attached into the next state.
   * Enum values with no case here change only currentState.
   */
  private void applyState(final RequestType request) {
    currentState = request;
    switch (request) {
      // Only the scene is attached, at one pixel square; views already attached are left as they
      // are.
      case SELECT_DATASET:
        if (sceneView != null) {
          sceneView.attach(rootView, createTinyLayoutParams());
        }
        break;
      case MAP:
        // sceneView is spared from detaching and then attached again with full-screen params.
        hideViewsExcept(Arrays.asList(sceneView));
        if (sceneView != null) {
          sceneView.attach(rootView, createFullScreenLayoutParams());
        }

        if (featureSettings.compassParams.enabled && compassView != null) {
          compassView.attach(rootView, createCompassLayoutParams());
        }

        if (featureSettings.locationParams.buttonAvailable && locationTrackerView != null) {
          locationTrackerView.attach(rootView, createLocationTrackerLayoutParams());
        }

        if (featureSettings.locatePlaceParams.buttonAvailable && locatePlaceButtonView != null) {
          locatePlaceButtonView.attach(rootView, createLocatePlaceButtonLayoutParams());
        }

        if (isSelectorEnabled()) {
          selectorView.attach(rootView, createSelectorLayoutParams());
        }
        break;
      case PLACE_INFO:
        hideViewsExcept(Arrays.asList(sceneView));
        if (sceneView != null) {
          sceneView.attach(rootView, createFullScreenLayoutParams());
        }

        if (featureSettings.locatePlaceParams.buttonAvailable && locatePlaceButtonView != null) {
          locatePlaceButtonView.attach(rootView, createLocatePlaceButtonLayoutParams());
        }


        if (placeInfoView != null) {
          placeInfoView.attach(rootView, createPlaceInfoLayoutParams());
        }
        break;
      case LOCATE_PLACE:
        // routeSetupView is spared too, so a route setup that is on screen stays attached while
        // the locate-place view is added.
        hideViewsExcept(Arrays.asList(sceneView, routeSetupView));
        if (locatePlaceView != null) {
          locatePlaceView.attach(rootView, createLocatePlaceLayoutParams());
        }
        break;
      case ROUTE_SETUP:
        // The scene is not attached again here, so it keeps the layout params it was last given.
        hideViewsExcept(Arrays.asList(sceneView));
        if (routeSetupView != null) {
          routeSetupView.attach(rootView, createRouteSetupLayoutParams());
        }

        break;
      case ROUTE:
        hideViewsExcept(Arrays.asList(sceneView));
        if (sceneView != null) {
          sceneView.attach(rootView, createFullScreenLayoutParams());
        }


        // Example: with routes disabled but a navigation view available, the margin view is still
        // attached so that navigationView can be placed below it.
        if ((isRouteEnabled() || featureSettings.navigationParams.navigationViewAvailable)
          && topSafeMarginView != null) {
          // The route and navigation views are placed BELOW it, so it has to be attached first.
          topSafeMarginView.attach(rootView, createTopSafeMarginLayoutParams());
        }

        if (isSelectorEnabled()) {
          selectorView.attach(rootView, createSelectorLayoutParams());
        }

        if (isRouteEnabled()) {
          routeView.attach(rootView, createRouteLayoutParams());
        }

        // Placed below routeView when routes are enabled, and otherwise directly below the top
        // safe margin, if there is one.
        if (featureSettings.navigationParams.navigationViewAvailable) {
          if (navigationView != null) {
            navigationView.attach(rootView, createNavigationLayoutParams());
          }
        }

        if (featureSettings.compassParams.enabled && compassView != null) {
          compassView.attach(rootView, createCompassLayoutParams());
        }

        if (featureSettings.locationParams.buttonAvailable && locationTrackerView != null) {
          locationTrackerView.attach(rootView, createLocationTrackerLayoutParams());
        }

        break;
      case ERROR:
        // ERROR and UPDATE_BUNDLE both detach every configured view, scene included, before they
        // show a single view.
        hideAllViews();
        if (errorView != null) {
          errorView.attach(rootView, createErrorLayoutParams());
        }
        break;
      case UPDATE_BUNDLE:
        hideAllViews();
        if (splashView != null) {
          // Wrap-content params with no rules put the splash view at the parent's top-left corner.
          splashView.attach(rootView, createSceneLayoutParams());
        }
        break;
    }
  }

  /**
   * Membership uses List.contains, so equals. A null entry, such as an unconfigured sceneView,
   * matches no configured view and spares nothing.
   */
  private void hideViewsExcept(List<ThemeAware> views) {
    for (ThemeAware vgComponent : componentList) {
      if (vgComponent != null && !views.contains(vgComponent)) {
        vgComponent.detach(rootView);
      }
    }
  }

  /**
   * Only direct children of rootView are checked, and they are matched by view id, not by object.
   */
  private boolean isViewAttached(ThemeAware vgComponent) {
    boolean attached = false;

    for (int i = 0 ; i < rootView.getChildCount() ; i++) {
      if (rootView.getChildAt(i).getId() == vgComponent.getViewId()) {
        attached = true;
        break;
      }
    }

    return attached;
  }

  private void initComponents() {
    placeInfoView = (ThemeAware) mComponents.get("placeInfoView");
    selectorView = (ThemeAware) mComponents.get("selectorView");
    sceneView = (ThemeAware) mComponents.get("sceneView");
    compassView = (ThemeAware) mComponents.get("compassView");
    locationTrackerView = (ThemeAware) mComponents.get("locationTrackerView");
    locatePlaceButtonView = (ThemeAware) mComponents.get("locatePlaceButtonView");
    locatePlaceView = (ThemeAware) mComponents.get("locatePlaceView");
    routeSetupView = (ThemeAware) mComponents.get("routeSetupView");
    topSafeMarginView = (ThemeAware) mComponents.get("topSafeMarginView");
    routeView = (ThemeAware) mComponents.get("routeView");
    navigationView = (ThemeAware) mComponents.get("navigationView");
    errorView = (ThemeAware) mComponents.get("errorView");
    splashView = (ThemeAware) mComponents.get("splashView");

    // The list keeps thirteen entries whether or not each view exists; the loops that use it skip
    // the nulls.
    componentList = Arrays.asList(selectorView
            , placeInfoView
            , sceneView
            , compassView
            , locationTrackerView
            , locatePlaceButtonView
            , locatePlaceView
            , routeSetupView
            , routeView
            , topSafeMarginView
            , navigationView
            , errorView
            , splashView
    );
  }

  /**
   * The end margin adds the inset on the end side, and in RTL the end is the left edge. Example:
   * margin 16, rightInset 24 in LTR gives 40. When the selector is shown the view sits above it,
   * and the selector's own margin already holds bottomInset; otherwise bottomInset is added here.
   */
  private RelativeLayout.LayoutParams createCompassLayoutParams() {
    RelativeLayout.LayoutParams params =
      new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT
        , ViewGroup.LayoutParams.WRAP_CONTENT);
    params.setMarginEnd(margin + ((LayoutDirectionUtils.isRtl())
      ? leftInset
      : rightInset));
    params.bottomMargin = margin;
    if (isSelectorEnabled()) {
      params.addRule(RelativeLayout.ABOVE, selectorView.getViewId());
    } else {
      params.bottomMargin += bottomInset;
      params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    }
    params.addRule(RelativeLayout.ALIGN_PARENT_END);

    return params;
  }

  /**
   * Same placement as the compass: end side, above the selector or inset from the bottom.
   */
  private RelativeLayout.LayoutParams createLocationTrackerLayoutParams() {
    RelativeLayout.LayoutParams params =
        new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT
            , ViewGroup.LayoutParams.WRAP_CONTENT);
    params.setMarginEnd(margin + ((LayoutDirectionUtils.isRtl())
        ? leftInset
        : rightInset));
    params.bottomMargin = margin;
    if (isSelectorEnabled()) {
      params.addRule(RelativeLayout.ABOVE, selectorView.getViewId());
    } else {
      params.bottomMargin += bottomInset;
      params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    }
    params.addRule(RelativeLayout.ALIGN_PARENT_END);

    return params;
  }

  private RelativeLayout.LayoutParams createSceneLayoutParams() {
    RelativeLayout.LayoutParams params =
      new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT
        , ViewGroup.LayoutParams.WRAP_CONTENT);

    return params;
  }

  /**
   * A full-width bar of searchViewButtonHeight pixels at the top. For example, margin 16 and
   * topInset 48 put it 64 pixels down. Both relative and absolute side rules are set, so it
   * resolves in either layout direction.
   */
  private RelativeLayout.LayoutParams createLocatePlaceButtonLayoutParams() {
    RelativeLayout.LayoutParams params =
      new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
        , searchViewButtonHeight);

    params.setMargins(margin + leftInset, margin + topInset, margin + rightInset, 0);

    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    params.addRule(RelativeLayout.ALIGN_PARENT_END);
    params.addRule(RelativeLayout.ALIGN_PARENT_START);
    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

    return params;
  }

  /**
   * Centred at the bottom and lifted by margin plus bottomInset, e.g. 16 + 32 = 48 pixels.
   */
  private RelativeLayout.LayoutParams createSelectorLayoutParams() {
    RelativeLayout.LayoutParams params =
      new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT
        , ViewGroup.LayoutParams.WRAP_CONTENT);

    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    params.addRule(RelativeLayout.CENTER_HORIZONTAL);

    params.bottomMargin = margin + bottomInset;
    return params;
  }

  /**
   * One pixel square keeps the scene in the hierarchy without taking visible space.
   */
  private RelativeLayout.LayoutParams createTinyLayoutParams() {
    RelativeLayout.LayoutParams params =
      new RelativeLayout.LayoutParams(1, 1);

    return params;
  }

  /**
   * Aligned to every parent edge with no margins, so insets never shrink the scene.
   */
  private RelativeLayout.LayoutParams createFullScreenLayoutParams() {
    RelativeLayout.LayoutParams params =
      new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
        , ViewGroup.LayoutParams.MATCH_PARENT);

    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    params.addRule(RelativeLayout.ALIGN_PARENT_START);
    params.addRule(RelativeLayout.ALIGN_PARENT_END);

    return params;
  }

  private RelativeLayout.LayoutParams createPlaceInfoLayoutParams() {
    RelativeLayout.LayoutParams params =
      new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
        , ViewGroup.LayoutParams.MATCH_PARENT);

    // No vertical margins here, only the side insets.
    params.setMargins(leftInset, 0, rightInset, 0);

    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    params.addRule(RelativeLayout.ALIGN_PARENT_START);
    params.addRule(RelativeLayout.ALIGN_PARENT_END);

    return params;
  }

  private RelativeLayout.LayoutParams createLocatePlaceLayoutParams() {
    // Aligning to opposite parent edges stretches the view to the parent's bounds despite
    // WRAP_CONTENT; no margins or insets are applied.
    RelativeLayout.LayoutParams params =
      new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT
        , ViewGroup.LayoutParams.WRAP_CONTENT);

    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    params.addRule(RelativeLayout.ALIGN_PARENT_START);
    params.addRule(RelativeLayout.ALIGN_PARENT_END);
    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

    return params;
  }

  private RelativeLayout.LayoutParams createRouteSetupLayoutParams() {
    // Stretched to the parent on all sides in the same way as the locate-place view.
    RelativeLayout.LayoutParams params =
      new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT
        , ViewGroup.LayoutParams.WRAP_CONTENT);

    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    params.addRule(RelativeLayout.ALIGN_PARENT_START);
    params.addRule(RelativeLayout.ALIGN_PARENT_END);

    return params;
  }

  private RelativeLayout.LayoutParams createRouteLayoutParams() {
    RelativeLayout.LayoutParams params =
        new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
            , ViewGroup.LayoutParams.WRAP_CONTENT);

    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    params.addRule(RelativeLayout.ALIGN_PARENT_START);
    params.addRule(RelativeLayout.ALIGN_PARENT_END);
    // In ROUTE topSafeMarginView, when configured, is attached whenever routes are enabled.
    if (topSafeMarginView != null) {
      params.addRule(RelativeLayout.BELOW, topSafeMarginView.getViewId());
    }

    return params;
  }

  private RelativeLayout.LayoutParams createNavigationLayoutParams() {
    RelativeLayout.LayoutParams params =
        new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
            , ViewGroup.LayoutParams.WRAP_CONTENT);

    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    params.addRule(RelativeLayout.ALIGN_PARENT_START);
    params.addRule(RelativeLayout.ALIGN_PARENT_END);
    // With routes disabled and no margin view, no vertical rule is added, so the navigation view
    // sits at the parent's top.
    if (isRouteEnabled() || topSafeMarginView != null) {
      params.addRule(RelativeLayout.BELOW,
        isRouteEnabled() ? routeView.getViewId() : topSafeMarginView.getViewId());
    }

    return params;
  }

  /**
   * The height equals topInset, so the view reserves exactly the top inset. With topInset 0 it has
   * zero height and the views below it start at the top.
   */
  private RelativeLayout.LayoutParams createTopSafeMarginLayoutParams() {
    RelativeLayout.LayoutParams params =
      new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
        , topInset);

    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    params.addRule(RelativeLayout.ALIGN_PARENT_START);
    params.addRule(RelativeLayout.ALIGN_PARENT_END);

    return params;
  }

  private RelativeLayout.LayoutParams createErrorLayoutParams() {
    // Centred in the parent with margin on all four sides; insets are not added.
    RelativeLayout.LayoutParams params =
      new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT
        , ViewGroup.LayoutParams.WRAP_CONTENT);

    params.setMarginStart(margin);
    params.setMarginEnd(margin);

    params.bottomMargin = params.topMargin = margin;

    params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

    return params;
  }

  private void hideAllViews() {
    for (ThemeAware vgComponent : componentList) {
      if (vgComponent != null) {
        vgComponent.detach(rootView);
      }
    }
  }

  @Override
  public void setSelectorEnabled(boolean enabled) {
    // Only stores the flag; views move at the next applyState.
    this.selectorEnabled = enabled;
  }

  @Override
  public boolean isSelectorEnabled() {
    // True only when a selector view exists, so callers may then use selectorView without a null
    // check.
    return selectorView != null && selectorEnabled;
  }

  @Override
  public void setRouteEnabled(boolean enabled) {
    // Only stores the flag; the route view and the rules that refer to it change at the next
    // applyState.
    this.routeEnabled = enabled;
  }

  @Override
  public boolean isRouteEnabled() {
    return routeView != null && routeEnabled;
  }

  @Override
  public void dispose() {
    super.dispose();
  }
}
