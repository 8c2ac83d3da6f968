/*
 * Drives a route-setup panel where the user picks an origin and destinations, toggles
 * accessibility and destination optimisation, and starts the computed route. Its collaborators
 * arrive by signal: theme and texture cache, place and descriptor sources, site data and the
 * routing component, and each is needed before rows are bound or places picked. A
 * RouteSetupViewRequestSignal opens a session and supplies a request. Each edit calls
 * refreshRoute, which sends ComputeRouteRequestSignal once an origin and a destination exist, and
 * the matching ComputeRouteFinishSignal fills RouteState and redraws the list. Dismiss, back and
 * start end the session with RouteSetupViewFinishSignal, and only start includes the route.
 */
package com.renlevex.visiomoveessential.internal.components;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.renlevex.abaf.api.Component;
import com.renlevex.abaf.api.SignalHandler;
import com.renlevex.abaf.runtime.VgAfComponent;
import com.renlevex.abaf.runtime.VgAfSignalHandler;
import com.renlevex.abaf.runtime.VgAfStateMachine;
import com.renlevex.libVisioMove.VgINavigationRefPtr;
import com.renlevex.libVisioMove.VgIRouteRefPtr;
import com.renlevex.libVisioMove.VgPOIDescriptor;
import com.renlevex.visiomoveessential.R;
import com.renlevex.visiomoveessential.enums.VMERouteDestinationsOrder;
import com.renlevex.visiomoveessential.enums.VMERouteRequestType;
import com.renlevex.visiomoveessential.internal.data.Building;
import com.renlevex.visiomoveessential.internal.data.FloorInfo;
import com.renlevex.visiomoveessential.internal.data.Site;
import com.renlevex.visiomoveessential.internal.signals.ComputeRouteFinishSignal;
import com.renlevex.visiomoveessential.internal.signals.ComputeRouteRequestSignal;
import com.renlevex.visiomoveessential.internal.signals.LocatePlaceFinish;
import com.renlevex.visiomoveessential.internal.signals.LocatePlaceRequest;
import com.renlevex.visiomoveessential.internal.signals.MapLoaded;
import com.renlevex.visiomoveessential.internal.signals.PaddingSignal;
import com.renlevex.visiomoveessential.internal.signals.ParametersLoaded;
import com.renlevex.visiomoveessential.internal.signals.PlaceDataLoaded;
import com.renlevex.visiomoveessential.internal.signals.RouteSetupViewFinishSignal;
import com.renlevex.visiomoveessential.internal.signals.RouteSetupViewRequestSignal;
import com.renlevex.visiomoveessential.internal.signals.ThemeUpdatedSignal;
import com.renlevex.visiomoveessential.internal.utils.DurationFormatter;
import com.renlevex.visiomoveessential.internal.utils.ItemStateChecker;
import com.renlevex.visiomoveessential.internal.utils.PlaceRepository;
import com.renlevex.visiomoveessential.internal.utils.PoiDescriptorSource;
import com.renlevex.visiomoveessential.internal.utils.RoundedDrawable;
import com.renlevex.visiomoveessential.internal.utils.ThemeAware;
import com.renlevex.visiomoveessential.internal.views.VMEListViewWithStickyFooter;
import com.renlevex.visiomoveessential.models.VMEPlace;
import com.renlevex.visiomoveessential.models.VMEPosition;
import com.renlevex.visiomoveessential.models.VMERouteRequest;
import com.renlevex.visiomoveessential.models.VMERouteResult;
import com.renlevex.visiomoveessential.models.VMESceneContext;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

@Component
public class RouteSetupView extends VgAfComponent implements ThemeAware {
  @SignalHandler(signal = ThemeUpdatedSignal.class)
  public class ThemeHandler extends VgAfSignalHandler {
    public void onSignal(ThemeUpdatedSignal signal) {
      // Both the texture cache and the theme are fetched again on every theme update, and
      // applyTheme uses both; row binding reads them too, so this signal must come before the list
      // is first drawn.
      resourceManager = (TextureCache) mStateMachine.getComponent(
        "resourceManager"
      );
      theme = (ThemeManager) mStateMachine.getComponent("themeLoader");
      applyTheme();
    }

    @Override
    public void handleSignal(Object object) {
      onSignal((ThemeUpdatedSignal) object);
    }
  }

  @SignalHandler(signal = ComputeRouteFinishSignal.class)
  public class RouteResultHandler extends VgAfSignalHandler {
    public void onSignal(ComputeRouteFinishSignal signal) {
      // The id is compared by reference, so only a result carrying the very UUID object this view
      // sent with its compute request is handled, and results for other requesters are ignored.
      if (
        signal.requestId != null && signal.requestId == requestId
      ) {
        // The ref pointers are updated in place with set rather than replaced, so RouteState keeps
        // the same holder objects that the start button later passes out.
        routeState.route.set(signal.routeRef.get());
        routeState.navigation.set(signal.navigationRef.get());
        routeState.request = signal.request;
        routeState.result = signal.result;
        TextView routeInfo = rootView.findViewById(R.id.routeInfoText);
        routeInfo.setTypeface(null, Typeface.BOLD);
        // After set the holder itself is present, so the route's validity alone decides between
        // the success and failure branches.
        if (
          routeState.route != null &&
          routeState.route.isValid()
        ) {
          // On success the editable request becomes the signal's previousRequest, while
          // routeState.request keeps the request that was actually computed; updateOptimizeToggle
          // reads the latter.
          routeRequest = signal.previousRequest;
          DurationFormatter formatter = new DurationFormatter(
            mStateMachine.getContext()
          );
          String durationText = formatter.formatDuration(
            routeState
              .route
              .getDuration()
          );
          String durationAndLengthText = String.format(
            "%s (%s)",
            durationText,
            formatter.formatLength(
              routeState
                .route
                .getLength()
            )
          );
          // Example: duration "5 min" and length "300 m" give "5 min (300 m)"; characters 0 to 5
          // get the primary colour and 6 to 13 the secondary, the +1 skipping the space so "(300
          // m)" is coloured as a whole.
          Spannable span = new SpannableString(durationAndLengthText);
          span.setSpan(
            new ForegroundColorSpan(theme.getTextPrimaryColor()),
            0,
            durationText.length(),
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
          );
          span.setSpan(
            new ForegroundColorSpan(theme.getTextSecondaryColor()),
            durationText.length() + 1,
            durationAndLengthText.length(),
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
          );
          routeInfo.setText(span);
          startRouteButton.setEnabled(true);
        } else {
          // On failure start is disabled and routeRequest is left as the user edited it, so the
          // next edit builds on it.
          routeInfo.setText(
            R.string.RouteSetupView_ComputeFail
          );
          startRouteButton.setEnabled(false);
        }
        // The toggle is set from routeState.request, which may carry OPTIMAL order, and only
        // afterwards is the editable request reset to IN_ORDER, so a later edit recomputes in the
        // user's order unless optimise is pressed again.
        updateOptimizeToggle();
        routeRequest.setRouteDestinationOrder(
          VMERouteDestinationsOrder.IN_ORDER
        );
        waypointAdapter.notifyDataSetChanged();
        // Hides the touch-blocking overlay that refreshRoute showed when it sent the request.
        routeActivityLayer.setVisibility(View.GONE);
        rootView.requestLayout();
      }
    }

    @Override
    public void handleSignal(Object object) {
      onSignal((ComputeRouteFinishSignal) object);
    }
  }

  @SignalHandler(signal = RouteSetupViewRequestSignal.class)
  public class RouteRequestHandler extends VgAfSignalHandler {
    public void onSignal(RouteSetupViewRequestSignal signal) {
      // A request is taken only while no session is open; one arriving while pendingRequestId is
      // set is dropped. With a null request the id is still recorded, but the current routeRequest
      // is kept.
      if (
        pendingRequestId == null && signal.requestId != null
      ) {
        pendingRequestId = signal.requestId;
        if (signal.request != null) {
          // A new VMERouteRequest built from the incoming one becomes the request this view edits.
          routeRequest = new VMERouteRequest(
            signal.request
          );
          // applyAccessibility also syncs the toggle and already calls refreshRoute; the
          // refreshRoute below runs again afterwards.
          applyAccessibility(
            routeRequest.isAccessible()
          );
          refreshRoute();
        }
      }
    }

    @Override
    public void handleSignal(Object object) {
      onSignal((RouteSetupViewRequestSignal) object);
    }
  }

  @SignalHandler(signal = LocatePlaceFinish.class)
  public class WaypointChoiceHandler extends VgAfSignalHandler {
    public void onSignal(LocatePlaceFinish signal) {
      // requestId is the same id sent with LocatePlaceRequest from the row click. A null or empty
      // placeId leaves the request unchanged, but the session is still re-announced below.
      if (signal.requestId.equals(requestId)) {
        if (
          signal.placeId != null && !signal
            .placeId
            .isEmpty()
        ) {
          // Row 0 is the origin row; any other row index goes to replaceWaypoint, which maps it to
          // a destination slot or an append.
          if (selectedWaypointIndex == 0) {
            setOrigin(signal.placeId);
          } else {
            replaceWaypoint(
              selectedWaypointIndex,
              signal.placeId
            );
          }
        }
        // pendingRequestId is cleared before the broadcast because RouteRequestHandler accepts a
        // request only while it is null; the saved id goes out with the current request.
        UUID localRequestID = pendingRequestId;
        pendingRequestId = null;
        mStateMachine.sendBroadcast(
          new RouteSetupViewRequestSignal(
            localRequestID,
            routeRequest
          )
        );
      }
    }

    @Override
    public void handleSignal(Object object) {
      onSignal((LocatePlaceFinish) object);
    }
  }

  @SignalHandler(signal = PlaceDataLoaded.class)
  public class PlaceSourceHandler extends VgAfSignalHandler {
    public void onSignal(PlaceDataLoaded signal) {
      // Both sources are read by bindPlace, so they must be set before any row holding a place
      // name is bound.
      placeRepository = signal.places;
      poiRepository = signal.poiSource;
    }

    @Override
    public void handleSignal(Object object) {
      onSignal((PlaceDataLoaded) object);
    }
  }

  @SignalHandler(signal = ParametersLoaded.class)
  public class SceneHandler extends VgAfSignalHandler {
    public void onSignal(ParametersLoaded signal) {
      // Site data read by bindSceneInfo for the site, building and floor labels under each row.
      sceneData = signal.settings;
    }

    @Override
    public void handleSignal(Object object) {
      onSignal((ParametersLoaded) object);
    }
  }

  @SignalHandler(signal = MapLoaded.class)
  public class RouteComputerHandler extends VgAfSignalHandler {
    public void onSignal(MapLoaded signal) {
      // itemStateChecker calls this component, so MapLoaded must precede the first place pick that
      // binds VMEPlace items.
      routeComputer = (RoutingComponent) mStateMachine.getComponent(
        "routeComputer"
      );
    }

    @Override
    public void handleSignal(Object object) {
      onSignal((MapLoaded) object);
    }
  }

  @SignalHandler(signal = PaddingSignal.class)
  public class PaddingHandler extends VgAfSignalHandler {
    public void onSignal(PaddingSignal signal) {
      // findViewById also matches rootView itself when the id fits; the signal's insets go to
      // whichever view is found, and nothing happens if none is.
      View paddedRoot = rootView.findViewById(getViewId());
      if (paddedRoot != null) {
        paddedRoot.setPadding(
          signal.getLeft(),
          signal.getTop(),
          signal.getRight(),
          signal.getBottom()
        );
      }
    }

    @Override
    public void handleSignal(Object object) {
      onSignal((PaddingSignal) object);
    }
  }

  private static final String TAG = "VisioMoveEssential";
  /**
   * Destination count at which addWaypoint removes the list's footer.
   */
  private final int maxWaypoints = 7;
  private Context context;
  private View rootView;
  private ImageButton dismissButton;
  private ImageButton waypointClearButton;
  private TextView titleView;
  private VMEListViewWithStickyFooter waypointList;
  private Button startRouteButton;
  private ToggleButton accessibilityButton;
  private ToggleButton optimizeButton;
  private RelativeLayout routeActivityLayer;
  private ProgressBar progressBar;
  private VMERouteRequest routeRequest;
  private Site sceneData;
  private PlaceRepository placeRepository;
  private PoiDescriptorSource poiRepository;
  private RoutingComponent routeComputer;
  /**
   * Sent with each LocatePlaceRequest; onBind enables a VMEPlace view only if routeComputer
   * reports its ID routable, and any other kind of item stays enabled.
   */
  private ItemStateChecker itemStateChecker = new ItemStateChecker() {
    @Override
    public void onBind(View view, Object object) {
      boolean enabled = true;
      if (object instanceof VMEPlace) {
        VMEPlace place = (VMEPlace) object;
        enabled = routeComputer.isPlaceRoutable(
          place.getID()
        );
      }
      view.setEnabled(enabled);
    }
  };

  /**
   * Single adapter for the waypoint list; refreshRoute sets it on the list again to force a
   * rebuild.
   */
  @SuppressWarnings("FieldCanBeLocal")
  private final WaypointAdapter waypointAdapter;
  /**
   * Id of the external request that opened the current session, null when none is open; every
   * RouteSetupViewFinishSignal echoes it and it is cleared right after.
   */
  private UUID pendingRequestId;
  /**
   * Fixed for the lifetime of this instance and reused for both compute-route and locate-place
   * requests, so replies to either are matched against the same id.
   */
  private UUID requestId = UUID.randomUUID();
  /**
   * Last computed route; the start button hands its request, result and both ref holders out as
   * they are.
   */
  private RouteState routeState = new RouteState();
  private TextureCache resourceManager;
  /**
   * Row last tapped; read when the place pick returns, to decide between origin and destination.
   */
  private int selectedWaypointIndex;
  private ThemeManager theme;
  private int cornerRadius;

  /**
   * route and navigation start as null ref pointers rather than Java null, so isValid can be
   * called on them before any result arrives.
   */
  private class RouteState {
    public VMERouteRequest request;
    public VgIRouteRefPtr route = VgIRouteRefPtr.getNull();
    public VgINavigationRefPtr navigation = VgINavigationRefPtr.getNull();
    public VMERouteResult result;
  }

  private class WaypointAdapter extends BaseAdapter {

    @Override
    public int getCount() {
      int items = 0;
      items += routeRequest
        .getDestinations()
        .size();
      // Rows are the origin, one per destination, and a trailing empty row that exists only once
      // an origin is set. No origin and no destinations gives 1, raised to 2; an origin plus two
      // destinations gives 4; no origin with two destinations gives 3, with no trailing row.
      items += routeRequest.getOrigin() != null ? 2 : 1;
      return Math.max(items, 2);
    }

    @Override
    public Object getItem(int position) {
      Object item = null;
      // Row 0 is the origin (a place-name String, a VMEPosition or null), rows 1 to n map to
      // destination n-1, and any further row returns null, marking an empty "add" row.
      if (position == 0) {
        item = routeRequest.getOrigin();
      } else if (
        (position - 1) < routeRequest
            .getDestinations()
            .size()
      ) {
        item = routeRequest
          .getDestinations()
          .get(position - 1);
      }

      return item;
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup root) {
      // Rows are recycled, so each bind step below resets text, colour, visibility and listeners
      // rather than relying on a freshly inflated layout.
      if (view == null) {
        LayoutInflater inflater = (LayoutInflater) mStateMachine
          .getContext()
          .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(
          R.layout.vme_waypoint_view,
          root,
          false
        );
      }

      final View row = view;
      row.setBackgroundColor(theme.getPrimaryLightColor());

      bindItem(row, position);
      bindIcon(row, position);
      bindClearButton(row, position);

      return row;
    }

    private void bindItem(View listItem, int position) {
      Object item = getItem(position);

      // A non-null item that is neither a String nor a VMEPosition is not bound, so the row keeps
      // what the recycled view showed.
      if (item != null) {
        if (item instanceof String) {
          bindPlace(listItem, (String) item);
        } else if (item instanceof VMEPosition) {
          bindPosition(listItem, (VMEPosition) item);
        }
      } else {
        TextView name = listItem.findViewById(
          R.id.waypointName
        );
        name.setTextColor(theme.getAccentColor());
        // Empty rows show the add-start or add-destination prompt in the accent colour and are
        // disabled; passing a null scene hides the labels.
        name.setText(
          position == 0
            ? mStateMachine
                .getContext()
                .getString(R.string.RouteSetupView_AddStart)
            : mStateMachine
                .getContext()
                .getString(R.string.RouteSetupView_AddDestination)
        );
        name.setEnabled(false);
        bindSceneInfo(
          listItem,
          null
        );
      }
    }

    private void bindPosition(
      View listItem,
      VMEPosition savedPosition
    ) {
      TextView name = listItem.findViewById(
        R.id.waypointName
      );
      name.setTextColor(theme.getTextPrimaryColor());
      // Cleared first so a recycled row never keeps an old name when savedPosition is null.
      name.setText("");
      if (savedPosition != null) {
        name.setText(
          mStateMachine
            .getContext()
            .getString(
              R.string.Location_YourLocation
            )
        );
        bindSceneInfo(
          listItem,
          savedPosition.getScene()
        );
      }
      name.setEnabled(true);
    }

    private void bindSceneInfo(
      View listItem,
      VMESceneContext scene
    ) {
      TextView building = listItem.findViewById(
        R.id.buildingName
      );
      building.setTextColor(theme.getTextSecondaryColor());
      // INVISIBLE rather than GONE keeps the labels' space, so row height does not change with
      // whether a scene is known; both labels are shown again only when a lookup succeeds.
      building.setVisibility(View.INVISIBLE);
      TextView floor = listItem.findViewById(R.id.floorName);
      floor.setTextColor(theme.getTextSecondaryColor());
      floor.setVisibility(View.INVISIBLE);
      if (scene != null) {
        // An outdoor scene shows only the site name; an indoor one shows the building, and the
        // floor only when both the building and the floor are found by their ids.
        if (scene.isOutside()) {
          building.setText(sceneData.name);
          building.setVisibility(View.VISIBLE);
        } else {
          Building buildingData = sceneData.buildings.get(
            scene.getBuildingID()
          );
          if (buildingData != null) {
            building.setText(buildingData.name);
            building.setVisibility(View.VISIBLE);
            FloorInfo floorData = buildingData.findFloor(
              scene.getFloorID()
            );
            if (floorData != null) {
              floor.setText(floorData.name);
              floor.setVisibility(View.VISIBLE);
            }
          }
        }
      }
    }

    private void bindPlace(View listItem, String internalName) {
      TextView name = listItem.findViewById(
        R.id.waypointName
      );
      name.setTextColor(theme.getTextPrimaryColor());
      // Both lookups use the internal name stored in the request.
      VgPOIDescriptor placeData = poiRepository.getDescriptor(
        internalName
      );
      VMEPlace place = placeRepository.getPlace(
        internalName
      );

      // Both the place and its descriptor must be known. Otherwise the row shows the not-available
      // text without scene labels.
      if (place != null && placeData != null) {
        name.setText(place.getName());
        bindSceneInfo(
          listItem,
          sceneData.findContext(placeData.getMLayerName())
        );
      } else {
        name.setText(
          mStateMachine
            .getContext()
            .getString(R.string.RouteSetupView_PlaceNotAvailable)
        );
        bindSceneInfo(
          listItem,
          null
        );
      }
      name.setEnabled(true);
    }

    private void bindIcon(View listItem, final int position) {
      ImageView icon = listItem.findViewById(R.id.waypointIcon);
      Object item = getItem(position);
      Drawable iconDrawable = ContextCompat.getDrawable(
        context,
        R.drawable.vme_icon_instruction_start
      );
      Bitmap tintedIcon;
      if (item != null) {
        // With an origin and two destinations, getCount is 4
        // and lastRowIndex is 3. Row 1 gets the waypoint icon, and row 2, the last real
        // destination, gets the end icon. The trailing empty row has a null item, so it gets the
        // plus icon.
        int lastRowIndex = getCount() - 1;
        // Position 0 always takes the start icon, whether or not an origin is set.
        if (position == 0) {
          tintedIcon = resourceManager.tintDrawable(
            iconDrawable,
            theme.getAccentColor(),
            theme.getAccentColor(),
            theme.getAccentInverseColor()
          );
        } else if (position < (lastRowIndex - 1)) {
          iconDrawable = ContextCompat.getDrawable(
            context,
            R.drawable.vme_icon_instruction_waypoint
          );
          tintedIcon = resourceManager.tintDrawable(
            iconDrawable,
            theme.getAccentColor(),
            theme.getAccentColor(),
            theme.getAccentInverseColor()
          );
        } else {
          iconDrawable = ContextCompat.getDrawable(
            context,
            R.drawable.vme_icon_instruction_end
          );
          tintedIcon = resourceManager.tintDrawable(
            iconDrawable,
            theme.getAccentColor(),
            theme.getAccentColor(),
            theme.getAccentInverseColor()
          );
        }
      } else if (position == 0) {
        // The origin slot keeps the start icon even when empty.
        tintedIcon = resourceManager.tintDrawable(
          iconDrawable,
          theme.getAccentColor(),
          theme.getAccentColor(),
          theme.getAccentInverseColor()
        );
      } else {
        // Every other empty row takes the plus icon.
        iconDrawable = ContextCompat.getDrawable(
          context,
          R.drawable.vme_icon_plus
        );
        tintedIcon = resourceManager.tintDrawable(
          iconDrawable,
          theme.getAccentColor(),
          theme.getAccentColor(),
          theme.getAccentInverseColor()
        );
      }
      icon.setImageBitmap(tintedIcon);
    }

    private void bindClearButton(
      View listItem,
      final int position
    ) {
      // The field is overwritten by every row that is bound, so after a layout pass it points to
      // the last bound row's button.
      waypointClearButton = listItem.findViewById(
        R.id.waypointClear
      );
      waypointClearButton.setVisibility(View.VISIBLE);
      waypointClearButton.setImageBitmap(
        resourceManager.tintDrawable(
          ContextCompat.getDrawable(
            mStateMachine.getContext(),
            R.drawable.vme_icon_close
          ),
          theme.getTextSecondaryColor(),
          theme.getTextSecondaryColor(),
          theme.getTextSecondaryColor()
        )
      );
      if (getItem(position) != null) {
        if (position == 0) {
          // Clearing goes through setOrigin(null), which also resets the order to IN_ORDER and
          // recomputes.
          waypointClearButton.setOnClickListener(
            new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                setOrigin(null);
              }
            }
          );
        } else {
          waypointClearButton.setOnClickListener(
            new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                // Row position maps to destination index position - 1; position is captured as
                // final, so the listener removes the slot this row showed when it was bound.
                removeWaypoint(position - 1);
              }
            }
          );
        }
      } else {
        // Hide button
        waypointClearButton.setVisibility(View.GONE);
      }
      // In a ListView a focusable child keeps the row's item click from firing, so the button
      // stays unfocusable and onItemClick still reaches the row.
      waypointClearButton.setFocusable(false);
    }
  }

  public RouteSetupView(
    VgAfStateMachine stateMachine,
    JSONObject configJson
  ) throws JSONException {
    super(stateMachine, configJson);
    // Default request used until an external request arrives: fastest route, destinations in the
    // given order and no origin.
    routeRequest = new VMERouteRequest(
      VMERouteRequestType.FASTEST,
      VMERouteDestinationsOrder.IN_ORDER
    );
    // getDimension returns pixels as a float, which is truncated to int for RoundedDrawable.
    cornerRadius = (int) mStateMachine
      .getContext()
      .getResources()
      .getDimension(
        R.dimen.inter_corner_radius
      );

    LayoutInflater inflater = (LayoutInflater) mStateMachine
      .getContext()
      .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    try {
      // Inflated without a parent; attach later adds it to the host ViewGroup with the caller's
      // layout params.
      rootView = inflater.inflate(
        R.layout.vme_route_setup_view,
        null
      );
    } catch (Throwable e) {
      // The failure is printed and then rethrown, so construction fails.
      e.printStackTrace();
      throw e;
    }
    context = rootView.getContext();
    titleView = rootView.findViewById(
      R.id.routeSetupTitle
    );
    dismissButton = rootView.findViewById(
      R.id.dismissButton
    );
    dismissButton.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // Dismiss ends the session without a route; the finish signal carries only the session
          // id.
          mStateMachine.sendBroadcast(
            new RouteSetupViewFinishSignal(
              pendingRequestId
            )
          );
          pendingRequestId = null;
        }
      }
    );
    waypointList = rootView.findViewById(
      R.id.routeWaypointList
    );
    waypointAdapter = new WaypointAdapter();
    waypointList.setAdapter(waypointAdapter);
    waypointList.setOnItemClickListener(
      new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(
          AdapterView<?> adapterView,
          View view,
          int position,
          long id
        ) {
          // The tapped row is stored for WaypointChoiceHandler; the prompt is add-start for row 0
          // and add-destination for any other row.
          selectedWaypointIndex = position;
          String locPrompt = mStateMachine
            .getContext()
            .getString(
              R.string.RouteSetupView_AddDestination
            );
          if (selectedWaypointIndex == 0) {
            locPrompt = mStateMachine
              .getContext()
              .getString(R.string.RouteSetupView_AddStart);
          }

          // Sent with this view's requestId, which WaypointChoiceHandler matches when the pick
          // returns.
          mStateMachine.sendBroadcast(
            new LocatePlaceRequest(
              requestId,
              locPrompt,
              itemStateChecker
            )
          );
        }
      }
    );
    // Looked up inside the list view, not through rootView.
    startRouteButton = waypointList.findViewById(
      R.id.startRouteButton
    );
    startRouteButton.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // Hands out whatever RouteState holds; the button is enabled only after a valid route
          // result.
          mStateMachine.sendBroadcast(
            new RouteSetupViewFinishSignal(
              pendingRequestId,
              routeState.request,
              routeState.result,
              routeState.route,
              routeState.navigation
            )
          );
          pendingRequestId = null;
        }
      }
    );
    // Stays disabled until the first valid route arrives.
    startRouteButton.setEnabled(false);

    accessibilityButton = rootView.findViewById(
      R.id.accessibilityButton
    );
    accessibilityButton.setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(
          CompoundButton compoundButton,
          boolean isChecked
        ) {
          // Fires on user taps and also when applyAccessibility calls setChecked with a changed
          // value; each time the request is updated and recomputed.
          applyAccessibility(isChecked);
        }
      }
    );
    optimizeButton = rootView.findViewById(
      R.id.optimizeButton
    );
    optimizeButton.setOnClickListener(
      new View.OnClickListener() {
        // Pressing optimise requests OPTIMAL order; once the result arrives the computed request
        // is optimal, so updateOptimizeToggle shows the button checked and disabled.
        @Override
        public void onClick(View view) {
          //noinspection ConstantConditions
          routeRequest.setRouteDestinationOrder(
            VMERouteDestinationsOrder.OPTIMAL
          );
          refreshRoute();
        }
      }
    );
    routeActivityLayer = rootView.findViewById(
      R.id.routeActivity
    );
    progressBar = routeActivityLayer.findViewById(
      R.id.routeActivityProgressBar
    );
    // Hidden until refreshRoute starts a computation.
    routeActivityLayer.setVisibility(View.GONE);
    routeActivityLayer.setOnTouchListener(
      new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
          return true; // consume all touch events so they do not
          // reach the views below
        }
      }
    );
  }

  private void removeWaypoint(int index) {
    // index is a destination index, one less than the row index.
    routeRequest.removeDestinationAtIndex(index);
    refreshRoute();
  }

  private void replaceWaypoint(
    int index,
    String waypointName
  ) {
    if (index == 0) {
      setOrigin(waypointName);
    }
    // The row one past the last destination is the trailing add row, so it appends. With two
    // destinations, tapping row 3 appends, while tapping row 2 replaces destination index 1.
    if (index == routeRequest.getDestinations().size() + 1) {
      // New point, add
      addWaypoint(waypointName);
    } else {
      // Already existing point, replace at index
      //noinspection ConstantConditions
      routeRequest.setRouteDestinationOrder(
        VMERouteDestinationsOrder.IN_ORDER
      );
      routeRequest.replaceDestination(
        index - 1,
        waypointName
      );
      refreshRoute();
    }
  }

  /**
   * Any origin change, including clearing it with null, drops a previously requested optimal order
   * before recomputing.
   */
  private void setOrigin(String origin) {
    //noinspection ConstantConditions
    routeRequest.setRouteDestinationOrder(
      VMERouteDestinationsOrder.IN_ORDER
    );
    routeRequest.setOrigin(origin);
    refreshRoute();
  }

  private void applyAccessibility(
    final boolean isAccessible
  ) {
    routeRequest.setAccessible(isAccessible);
    // Keeps the toggle in step when accessibility comes from an incoming request rather than a
    // tap.
    accessibilityButton.setChecked(isAccessible);
    refreshRoute();
  }

  private void refreshRoute() {
    // A computation needs an origin and at least one destination; otherwise nothing is sent and
    // the panel is reset.
    if (
      routeRequest.getOrigin() != null && routeRequest
          .getDestinations()
          .size() > 0
    ) {
      // The overlay blocks touches until RouteResultHandler hides it.
      routeActivityLayer.setVisibility(View.VISIBLE);
      mStateMachine.sendBroadcast(
        new ComputeRouteRequestSignal(requestId, routeRequest)
      );
    } else {
      startRouteButton.setEnabled(false);
      TextView info = rootView.findViewById(
        R.id.routeInfoText
      );
      info.setText("");
      updateOptimizeToggle();
      // Setting the adapter again makes the list rebuild its rows from the current request.
      waypointList.setAdapter(waypointAdapter);
      waypointAdapter.notifyDataSetChanged();
    }
  }

  private void addWaypoint(String waypointName) {
    routeRequest.setRouteDestinationOrder(
      VMERouteDestinationsOrder.IN_ORDER
    );
    routeRequest.addDestination(waypointName);
    refreshRoute();
    // Checked after refreshRoute; once seven or more destinations exist, the list footer is
    // removed.
    if (
      routeRequest.getDestinations().size() >= maxWaypoints
    ) {
      waypointList.removeFooter();
    }
  }

  private void updateOptimizeToggle() {
    // Hidden unless the last computed request had an origin, at least two destinations and a valid
    // route; with a single destination there is nothing to reorder.
    if (
      routeState == null || routeState.request == null || routeState
          .request
          .getOrigin() == null || (routeState
          .request
          .getDestinations()
          .size() <= 1 || !routeState
          .route
          .isValid())
    ) {
      optimizeButton.setVisibility(View.INVISIBLE);
    } else {
      // An optimal order shows the toggle checked and disabled; otherwise it is enabled and
      // unchecked, so a press requests optimisation.
      if (
        routeState
            .request
            .getRouteDestinationOrder() == VMERouteDestinationsOrder.OPTIMAL || routeState
            .request
            .getRouteDestinationOrder() == VMERouteDestinationsOrder.OPTIMAL_FINISH_ON_LAST
      ) {
        optimizeButton.setEnabled(false);
        optimizeButton.setChecked(true);
      } else {
        optimizeButton.setEnabled(true);
        optimizeButton.setChecked(false);
      }
      optimizeButton.setVisibility(View.VISIBLE);
    }
  }

  private void applyTheme() {
    dismissButton.setImageBitmap(
      resourceManager.tintDrawable(
        ContextCompat.getDrawable(
          mStateMachine.getContext(),
          R.drawable.vme_icon_previous_arrow
        ),
        theme.getTextSecondaryColor(),
        theme.getTextSecondaryColor(),
        theme.getTextSecondaryColor()
      )
    );
    rootView.findViewById(
      R.id.routeSetupHeader
    ).setBackgroundColor(theme.getPrimaryColor());
    DrawableCompat.setTint(
      progressBar.getIndeterminateDrawable(),
      theme.getAccentColor()
    );
    rootView.findViewById(
      R.id.headerSeparator
    ).setBackgroundColor(theme.getPrimaryDarkColor());
    rootView.findViewById(
      R.id.routeWaypointSeparator
    ).setBackgroundColor(theme.getPrimaryDarkColor());
    titleView.setTextColor(theme.getTextPrimaryColor());
    rootView.findViewById(
      R.id.routeWaypointList
    ).setBackgroundColor(theme.getPrimaryColor());
    ((TextView) rootView.findViewById(R.id.routeInfoText))
      .setTextColor(theme.getTextPrimaryColor());
    rootView.setBackgroundColor(theme.getPrimaryColor());
    // ColorStateList uses the first state set that matches: enabled gives the accent colour, not
    // enabled gives the disabled colour.
    ColorStateList startRouteButtonStates = new ColorStateList(
      new int[][] {
        { android.R.attr.state_enabled},
        { -android.R.attr.state_enabled}},
      new int[] {
        theme.getAccentColor(),
        theme.getButtonDisabledColor()}
    );
    ColorStateList startRouteButtonTextStates =
      new ColorStateList(
        new int[][] {
          { android.R.attr.state_enabled},
          { -android.R.attr.state_enabled}},
        new int[] {
          theme.getAccentInverseColor(),
          theme.getButtonDisabledInverseColor()}
      );
    RoundedDrawable btnDrawable = new RoundedDrawable();
    btnDrawable.setColorStateList(startRouteButtonStates);
    btnDrawable.setCornerRadius(cornerRadius);
    startRouteButton.setBackground(btnDrawable);
    startRouteButton.setTextColor(startRouteButtonTextStates);
    // Accessibility text uses the accent colour when checked and the button-enabled colour
    // otherwise.
    ColorStateList accessibilityButtonText =
      new ColorStateList(
        new int[][] {
          { android.R.attr.state_checked},
          { -android.R.attr.state_checked}},
        new int[] {
          theme.getAccentColor(),
          theme.getButtonEnabledColor()}
      );
    accessibilityButton.setTextColor(
      accessibilityButtonText
    );
    ColorStateList optimizeButtonText = new ColorStateList(
      new int[][] {
        { android.R.attr.state_enabled},
        { -android.R.attr.state_enabled}},
      new int[] {
        theme.getButtonEnabledColor(),
        theme.getButtonDisabledColor()}
    );
    optimizeButton.setTextColor(optimizeButtonText);
  }

  @Override
  public int getViewId() {
    return R.id.routeSetupView;
  }

  @Override
  public void detach(ViewGroup viewRoot) {
    // Removes the panel from the host; the view tree is kept, so attach can add it again.
    viewRoot.removeView(rootView);
  }

  @Override
  public void attach(
    ViewGroup viewRoot,
    RelativeLayout.LayoutParams params
  ) {
    // When the view is already shown nothing changes, not even its layout params; addView runs
    // only without a parent, avoiding the exception addView throws for a child that already has
    // one.
    if (!rootView.isShown()) {
      rootView.setLayoutParams(params);
      if (rootView.getParent() == null) {
        viewRoot.addView(rootView);
      }
    }
  }

  @Override
  public boolean onKey(
    View view,
    int keyCode,
    KeyEvent keyEvent
  ) {
    boolean result = false;
    switch (keyCode) {
      case KeyEvent.KEYCODE_BACK:
        // Only the key-up of back is consumed, and the down event returns false; the panel then
        // closes without a route, as with dismiss.
        if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
          mStateMachine.sendBroadcast(
            new RouteSetupViewFinishSignal(pendingRequestId)
          );
          pendingRequestId = null;
          result = true;
        }
        break;
    }
    return result;
  }
}
