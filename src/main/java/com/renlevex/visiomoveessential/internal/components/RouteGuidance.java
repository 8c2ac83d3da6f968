/*
 * Drives route guidance through a small state machine (UNINITIALIZED, IDLE, GENERATING, DISPLAY,
 * DESTROYING) that is fed entirely by broadcast signals. A route request is held as pending, and
 * tryStartRoute starts it only while guidance is IDLE: either on entering the ROUTE request state
 * or after a previous route has been torn down. Starting a route broadcasts
 * NavigationDisplayRequest. The route is then shown once three readiness flags are all set, by
 * generated instructions, a generated overlay and a delayed main-thread callback. A newer pending
 * route, or leaving the ROUTE state, instead starts a destroy sequence that ends in IDLE and
 * starts any pending route. New instructions reported by the navigation listener move the camera
 * while location tracking is off.
 */
package com.renlevex.visiomoveessential.internal.components;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.renlevex.abaf.api.Component;
import com.renlevex.abaf.api.SignalHandler;
import com.renlevex.abaf.runtime.VgAfComponent;
import com.renlevex.abaf.runtime.VgAfSignalHandler;
import com.renlevex.abaf.runtime.VgAfStateMachine;
import com.renlevex.abaf.runtime.VgAfStateSignal;
import com.renlevex.libVisioMove.VgINavigation;
import com.renlevex.libVisioMove.VgINavigationConstRefPtr;
import com.renlevex.libVisioMove.VgINavigationInstructionConstRefPtr;
import com.renlevex.libVisioMove.VgINavigationListener;
import com.renlevex.libVisioMove.VgINavigationListenerRefPtr;
import com.renlevex.libVisioMove.VgINavigationRefPtr;
import com.renlevex.libVisioMove.VgIRouteRefPtr;
import com.renlevex.libVisioMove.VgPosition;
import com.renlevex.libVisioMove.VgPositionVector;
import com.renlevex.visiomoveessential.R;
import com.renlevex.visiomoveessential.enums.VMELocationTrackingMode;
import com.renlevex.visiomoveessential.internal.data.RequestType;
import com.renlevex.visiomoveessential.internal.signals.ExploreRequestSignal;
import com.renlevex.visiomoveessential.internal.signals.GeneratingSignal;
import com.renlevex.visiomoveessential.internal.signals.InstructionRequestSignal;
import com.renlevex.visiomoveessential.internal.signals.InstructionSignal;
import com.renlevex.visiomoveessential.internal.signals.InstructionsGeneratedSignal;
import com.renlevex.visiomoveessential.internal.signals.LocationData;
import com.renlevex.visiomoveessential.internal.signals.LocationTrackingModeState;
import com.renlevex.visiomoveessential.internal.signals.MapLoaded;
import com.renlevex.visiomoveessential.internal.signals.NavigationDestroyFinish;
import com.renlevex.visiomoveessential.internal.signals.NavigationDestroyRequest;
import com.renlevex.visiomoveessential.internal.signals.NavigationDisplayRequest;
import com.renlevex.visiomoveessential.internal.signals.NavigationOverlayDestroyed;
import com.renlevex.visiomoveessential.internal.signals.NavigationOverlayGenerated;
import com.renlevex.visiomoveessential.internal.signals.PositionUtilsReady;
import com.renlevex.visiomoveessential.internal.signals.RouteRequest;
import com.renlevex.visiomoveessential.internal.utils.PositionHelper;
import com.renlevex.visiomoveessential.internal.views.VMEMapSurfaceView;
import com.renlevex.visiomoveessential.models.VMECameraUpdate;
import com.renlevex.visiomoveessential.models.VMECameraUpdateBuilder;
import com.renlevex.visiomoveessential.models.VMEPosition;
import com.renlevex.visiomoveessential.models.VMERouteRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@Component
public class RouteGuidance extends VgAfComponent {

  private static final String LOG_TAG = "VisioMoveEssential";

  /**
   * Set from MapLoaded; all position and camera updates are queued onto this view.
   */
  private VMEMapSurfaceView mapView;
  /**
   * Set from PositionUtilsReady; it converts instruction positions to scene positions and fills in
   * the height of live positions.
   */
  private PositionHelper positionMapper;

  /**
   * A single listener for the component's whole life; setNavigation attaches it to each navigation
   * that is set and detaches it when the navigation is cleared.
   */
  private VgINavigationListenerRefPtr navigationListener =
      new VgINavigationListenerRefPtr(new NavigationListener());

  /**
   * This reference holder is kept for the whole life of the component; setNavigation changes what
   * it points to rather than replacing the field.
   */
  private VgINavigationRefPtr navigation = VgINavigationRefPtr.getNull();
  private VgIRouteRefPtr route = VgIRouteRefPtr.getNull();

  private VMELocationTrackingMode trackingMode = VMELocationTrackingMode.NONE;
  private VMERouteRequest routeRequest;

  /**
   * Integer.MAX_VALUE means no instruction has been selected yet. tryStartRoute sets it, and the
   * GeneratingSignal handler tests for it.
   */
  private long currentInstruction;

  /**
   * The route is displayed only when all three flags are true; resetReadiness clears them at the
   * start of each route.
   */
  private boolean instructionsReady;
  private boolean overlayReady;
  private boolean delayElapsed;

  private GuidanceState state;

  /**
   * Holds the most recent route request; a newer request replaces and disposes an older one that
   * has not started yet, and it is consumed and disposed only when guidance is IDLE.
   */
  private RouteRequest pendingRoute = null;
  /**
   * True between entering and leaving the ROUTE request state; tryDisplayRoute tears a finished
   * route down instead of showing it when this is false.
   */
  private boolean routeActive = false;

  public RouteGuidance(VgAfStateMachine aStateMachine, JSONObject aParameters)
      throws JSONException {
    super(aStateMachine, aParameters);
    setState(GuidanceState.UNINITIALIZED);
  }

  @SignalHandler(signal = MapLoaded.class)
  public class MapViewHandler extends VgAfSignalHandler {

    /**
     * Entering IDLE here does not start a pending route; that waits for onEnterRoute or for a
     * destroy to finish.
     */
    public void onMapLoaded(MapLoaded map) {
      mapView = map.surfaceView;
      setState(GuidanceState.IDLE);
    }

    @Override public void handleSignal(Object aSignal) {
      onMapLoaded((MapLoaded) aSignal);
    }
  }

  @SignalHandler(signal = RouteRequest.class)
  public class RouteRequestHandler extends VgAfSignalHandler {

    /**
     * A request that has not started yet is disposed before being replaced, so only the latest one
     * is ever started. The held object is a new RouteRequest built from the signal's fields, and
     * this component disposes it later.
     */
    public void onRouteRequest(RouteRequest route) {
      if (pendingRoute != null) {
        pendingRoute.dispose();
      }
      pendingRoute =
          new RouteRequest(route.routeRequest, route.routeResult, route.routePtr, route.navigationPtr);
    }

    @Override
    public void handleSignal(Object aSignal) {
      onRouteRequest((RouteRequest) aSignal);
    }
  }

  @SignalHandler(signal = InstructionRequestSignal.class)
  public class InstructionIndexHandler extends VgAfSignalHandler {

    /**
     * The new index goes through setCurrentInstruction, which ignores out-of-range and unchanged
     * indices.
     */
    public void onInstructionRequest(InstructionRequestSignal index) {
      setCurrentInstruction(index.instructionId);
    }

    @Override public void handleSignal(Object aSignal) {
      onInstructionRequest((InstructionRequestSignal) aSignal);
    }
  }

  @SignalHandler(signal = InstructionSignal.class)
  public class InstructionChangedHandler extends VgAfSignalHandler {

    public void onInstructionChanged(InstructionSignal signal) {
      // The camera follows instructions only when location tracking is NONE; otherwise the
      // tracking mode owns the camera.
      if (isLocationTrackingOff()) {
        boolean remaining = isRouteEnd(signal);
        updateCamera(remaining);
      }
    }

    @Override public void handleSignal(Object aSignal) {
      onInstructionChanged((InstructionSignal) aSignal);
    }
  }

  @SignalHandler(signal = LocationData.class)
  public class PositionUpdateHandler extends VgAfSignalHandler {

    /**
     * The update is dropped when the location or its position is null, so applyPosition never sees
     * an empty location.
     */
    public void onLocationData(LocationData data) {
      if (data.location != null && data.location.getPosition() != null) {
        VMEPosition position = new VMEPosition(data.location.getPosition());
        updatePosition(position);
      }
    }

    @Override public void handleSignal(Object aSignal) {
      onLocationData((LocationData) aSignal);
    }
  }

  @SignalHandler(signal = LocationTrackingModeState.class)
  public class TrackingModeHandler extends VgAfSignalHandler {

    public void onTrackingModeState(LocationTrackingModeState state) {
      trackingMode = state.mode;
    }

    @Override public void handleSignal(Object aSignal) {
      onTrackingModeState((LocationTrackingModeState) aSignal);
    }
  }

  @SignalHandler(signal = PositionUtilsReady.class)
  public class PositionMapperHandler extends VgAfSignalHandler {

    public void onPositionUtilsReady(PositionUtilsReady ready) {
      positionMapper = ready.positionUtils;
    }

    @Override public void handleSignal(Object aSignal) {
      onPositionUtilsReady((PositionUtilsReady) aSignal);
    }
  }

  @SignalHandler(signal = InstructionsGeneratedSignal.class)
  public class MapLoadedHandler extends VgAfSignalHandler {

    /**
     * The three readiness signals may arrive in any order; whichever one sets the last flag
     * triggers the display.
     */
    public void onInstructionsGenerated(InstructionsGeneratedSignal instructions) {
      instructionsReady = true;
      tryDisplayRoute();
    }

    @Override public void handleSignal(Object aSignal) {
      onInstructionsGenerated((InstructionsGeneratedSignal) aSignal);
    }
  }

  @SignalHandler(signal = NavigationOverlayGenerated.class)
  public class CameraReadyHandler extends VgAfSignalHandler {

    public void onOverlayGenerated(NavigationOverlayGenerated generated) {
      overlayReady = true;
      tryDisplayRoute();
    }

    @Override public void handleSignal(Object aSignal) {
      onOverlayGenerated((NavigationOverlayGenerated) aSignal);
    }
  }

  @SignalHandler(signal = NavigationDisplayRequest.class)
  public class RouteGenerateHandler extends VgAfSignalHandler {

    /**
     * The delayElapsed flag is not set here but in a callback on the main looper, so the display
     * waits until that runnable has run.
     */
    public void onDisplayRequest(NavigationDisplayRequest display) {
      scheduleReady();
    }

    @Override public void handleSignal(Object aSignal) {
      onDisplayRequest((NavigationDisplayRequest) aSignal);
    }
  }

  @SignalHandler(signal = GeneratingSignal.class)
  public class RouteDisplayHandler extends VgAfSignalHandler {

    /**
     * This is reached only through tryDisplayRoute when everything is ready and the route is still
     * wanted. If no instruction was picked yet, instruction 0 is requested; setCurrentInstruction
     * then broadcasts InstructionSignal(0, Integer.MAX_VALUE).
     */
    public void onGeneratingSignal(GeneratingSignal signal) {
      //Show the route
      setState(GuidanceState.DISPLAY);
      if (Integer.MAX_VALUE == currentInstruction) {
        InstructionRequestSignal request = new InstructionRequestSignal(0);
        mStateMachine.sendBroadcast(request);
      }
    }

    @Override public void handleSignal(Object aSignal) {
      onGeneratingSignal((GeneratingSignal) aSignal);
    }
  }

  @SignalHandler(signal = VgAfStateSignal.class)
  public class RouteStateHandler extends VgAfSignalHandler {

    @Override public void handleSignal(Object aSignal) {
      onStateChanged((VgAfStateSignal) aSignal);
    }

    public void onStateChanged(VgAfStateSignal signal) {
      // The old state is handled before the new one, so leaving a route is processed before
      // entering the next.
      switch ((RequestType) signal.mOldState) {
        case ROUTE:
          onExitRoute();
          break;
      }

      switch ((RequestType) signal.mNewState) {
        case ROUTE:
          onEnterRoute();
          break;
      }
    }
  }

  @SignalHandler(signal = NavigationOverlayDestroyed.class)
  public class CancelRequestHandler extends VgAfSignalHandler {

    @Override public void handleSignal(Object aSignal) {
      onOverlayDestroyed((NavigationOverlayDestroyed) aSignal);
    }

    /**
     * Overlay removal completes the teardown by announcing NavigationDestroyFinish, which
     * RouteClearedHandler handles.
     */
    public void onOverlayDestroyed(NavigationOverlayDestroyed signal) {
      mStateMachine.sendBroadcast(new NavigationDestroyFinish());
    }
  }

  @SignalHandler(signal = NavigationDestroyRequest.class)
  public class DestroyingHandler extends VgAfSignalHandler {

    @Override public void handleSignal(Object aSignal) {
      onDestroyRequest((NavigationDestroyRequest) aSignal);
    }

    public void onDestroyRequest(NavigationDestroyRequest request) {
      // Only records the state; the actual teardown is driven by the signals that follow.
      setState(GuidanceState.DESTROYING);
    }
  }

  @SignalHandler(signal = NavigationDestroyFinish.class)
  public class RouteClearedHandler extends VgAfSignalHandler {

    /**
     * The route is cleared before returning to IDLE, so tryStartRoute can immediately begin a
     * route that was queued during the teardown.
     */
    public void onNavigationDestroyFinish(NavigationDestroyFinish signal) {
      setNavigation(VgINavigationRefPtr.getNull());
      route.set(null);
      setState(GuidanceState.IDLE);
      tryStartRoute();
    }

    @Override public void handleSignal(Object aSignal) {
      onNavigationDestroyFinish((NavigationDestroyFinish) aSignal);
    }
  }

  /**
   * The index is accepted only when a valid navigation exists and the index is below its
   * instruction count. With 10 instructions and current 3, a request for 5 broadcasts
   * InstructionSignal(5, 3), a request for 3 does nothing, and a request for 12 is ignored.
   */
  private synchronized void setCurrentInstruction(long aInstructionId) {
    boolean valid = navigation != null && navigation.isValid();
    if (valid && aInstructionId < navigation.getNumInstructions()) {
      if (aInstructionId == currentInstruction) {
        return;
      }
      long oldIndex = currentInstruction;
      currentInstruction = aInstructionId;
      mStateMachine.sendBroadcast(new InstructionSignal(currentInstruction, oldIndex));
    }
  }

  /**
   * A null or invalid reference clears the navigation; the listener is removed only while the old
   * navigation is still valid.
   */
  private synchronized void setNavigation(VgINavigationRefPtr aNavigationReference) {
    VgINavigation navigationValue =
        aNavigationReference == null || !aNavigationReference.isValid() ? null
            : aNavigationReference.get();
    if (navigationValue != null) {
      navigation.set(navigationValue);
      navigation.addListener(navigationListener);
    } else {
      if (navigation.isValid()) {
        navigation.removeListener(navigationListener);
      }
      navigation.set(null);
    }
  }

  /**
   * Positions that cannot be mapped to the scene on the given layer are skipped. The camera fits
   * the rest, with top padding taken from a dimension resource and 100 on the other sides, and the
   * result is broadcast as an ExploreRequestSignal.
   */
  private void showRouteOverview(VgPositionVector positions, String layerName, boolean animate) {
    List<VMEPosition> targets = new ArrayList<>();
    for (int i = 0; i < positions.size(); i++) {
      VMEPosition target = positionMapper.toScenePosition(positions.get(i), layerName);
      if (target != null) {
        targets.add(target);
      }
    }

    int top = (int) mStateMachine.getContext().getResources().getDimension(R.dimen.route_state_top_padding);
    VMECameraUpdateBuilder builder = new VMECameraUpdateBuilder();
    VMECameraUpdate cameraUpdate =
        builder.setTargets(targets).setPaddingTop(top).setPaddingBottom(100).setPaddingRight(100).setPaddingLeft(
            100).build();

    ExploreRequestSignal signal = new ExploreRequestSignal(cameraUpdate, animate);
    mStateMachine.sendBroadcast(signal);
  }

  private void setState(GuidanceState nextState) {
    state = nextState;
    state.onEnter();
  }

  private void updatePosition(VMEPosition position) {
    postPosition(position);
  }

  private void updateCamera(boolean remaining) {
    postCameraMode(remaining);
  }

  /**
   * Integer.MAX_VALUE is the same value tryStartRoute uses for "no instruction selected". When
   * endId holds it, the camera shows the remaining route instead of a single instruction.
   */
  private boolean isRouteEnd(InstructionSignal signal) {
    return Integer.MAX_VALUE == signal.endId;
  }

  public boolean isLocationTrackingOff() {
    return trackingMode == VMELocationTrackingMode.NONE;
  }

  private void postPosition(final VMEPosition position) {
    // The position is applied on the map view's event queue, not on the signal thread.
    mapView.queueEvent(new Runnable() {
      @Override public void run() {
        applyPosition(position);
      }
    });
  }

  private void postCameraMode(final boolean remaining) {
    mapView.queueEvent(new Runnable() {
      @Override public void run() {
        applyCameraMode(remaining);
      }
    });
  }

  /**
   * Native reference holders are cleared after the base dispose so no native object stays held by
   * this component; the listener is first removed from the navigation.
   */
  @Override public void dispose() {
    super.dispose();
    setNavigation(VgINavigationRefPtr.getNull());
    navigationListener.set(null);
    route.set(null);
  }

  /**
   * The route state is marked active before trying to start, so tryDisplayRoute later sees the
   * route as wanted.
   */
  private void onEnterRoute() {
    routeActive = true;
    tryStartRoute();
  }

  /**
   * fillPositionHeight writes into onGround[0]; the navigation is updated only when it reports
   * success.
   */
  private synchronized void applyPosition(VMEPosition position) {
    if (navigation != null && navigation.isValid()) {
      VgPosition[] onGround = new VgPosition[1];
      if (positionMapper.fillPositionHeight(position, onGround)) {
        navigation.updateCurrentPosition(onGround[0], 0.0);
      }
    }
  }

  private void applyCameraMode(boolean remaining) {
    if (remaining) {
      showRemainingRoute();
    } else {
      showCurrentInstruction();
    }
  }

  /**
   * If the route is only GENERATING, no destroy is sent here; tryDisplayRoute sends it once
   * everything is ready, because routeActive is now false.
   */
  private void onExitRoute() {
    routeActive = false;
    if (GuidanceState.DISPLAY == state) {
      mStateMachine.sendBroadcast(new NavigationDestroyRequest());
    }
  }

  private void tryStartRoute() {
    // Requiring IDLE keeps a new route from starting while another is generating, displayed or
    // being destroyed.
    if (pendingRoute != null && GuidanceState.IDLE == state) {
      setState(GuidanceState.GENERATING);

      //Clear cleanup route readiness status
      resetReadiness();

      //Set the route data
      routeRequest = pendingRoute.routeRequest;
      route.set(pendingRoute.routePtr.get());
      setNavigation(pendingRoute.navigationPtr);

      //Generate instructions
      mStateMachine.sendBroadcast(new NavigationDisplayRequest(navigation, 0, routeRequest));
      // No instruction selected yet
      currentInstruction = Integer.MAX_VALUE;

      // The request has been consumed, so it is disposed and cleared; this marks that no newer
      // route is waiting.
      pendingRoute.dispose();
      pendingRoute = null;
    }
  }

  private void tryDisplayRoute() {
    if (isAllReady()) {
      // When ready, the route is shown only if no newer route arrived meanwhile and the ROUTE
      // state is still active; otherwise it is torn down, and its destroy finish starts the
      // pending route.
      if (pendingRoute == null && routeActive) {
        mStateMachine.sendBroadcast(new GeneratingSignal());
      } else {
        mStateMachine.sendBroadcast(new NavigationDestroyRequest());
      }
    }
  }

  private boolean isAllReady() {
    return instructionsReady && overlayReady && delayElapsed;
  }

  private void resetReadiness() {
    instructionsReady = overlayReady = delayElapsed = false;
  }

  private void scheduleReady() {
    Context context = mStateMachine.getContext();
    // Posted to the main looper with a delay of 1 ms, so the flag is set in a later message than
    // the one that scheduled it.
    new Handler(context.getMainLooper()).postDelayed(new Runnable() {
      @Override public void run() {
        delayElapsed = true;
        tryDisplayRoute();
      }
    }, 0x01);
  }

  /**
   * Collects the positions of the current instruction and the following ones while each next
   * instruction is valid and on the same layer. For example, with current 2, instructions 2 and 3
   * on layer A and 4 on layer B, only the positions of 2 and 3 are gathered, and the overview uses
   * layer A.
   */
  private synchronized void showRemainingRoute() {

    if (navigation == null || !navigation.isValid()) {
      return;
    }

    VgPositionVector onGroundPositions = new VgPositionVector();
    long numInstructions = navigation.getNumInstructions();
    for (long i = currentInstruction; i < numInstructions; i++) {
      // Get the next instruction
      VgINavigationInstructionConstRefPtr instruction = navigation.getInstruction(i);
      if (instruction == null || !instruction.isValid()) {
        continue;
      }

      // Add on ground instruction positions to list
      for (int pos = 0; pos < instruction.getInstructionPositions().size(); ++pos) {
        onGroundPositions.add(instruction.getInstructionPositions().get(pos));
      }

      // The loop stops at the first missing, invalid or layer-changing successor, so the overview
      // never mixes layers.
      VgINavigationInstructionConstRefPtr nextInstruction = navigation.getInstruction(i + 1);
      if (nextInstruction == null || !nextInstruction.isValid() || !instruction.getLayer().equals(
          nextInstruction.getLayer())) {
        break;
      }
    }

    // Adjust the camera to fit the remaining overview
    VgINavigationInstructionConstRefPtr instruction = navigation.getInstruction(currentInstruction);
    if (instruction != null && instruction.isValid()) {
      showRouteOverview(onGroundPositions, instruction.getLayer(), false);
    }
  }

  /**
   * Fits only the current instruction's positions, with an animated camera move, unlike
   * showRemainingRoute.
   */
  private synchronized void showCurrentInstruction() {

    if (navigation == null || !navigation.isValid()) {
      return;
    }

    VgINavigationInstructionConstRefPtr instruction = navigation.getInstruction(currentInstruction);
    if (instruction != null && instruction.isValid()) {
      showRouteOverview(instruction.getInstructionPositions(), instruction.getLayer(), true);
    }
  }

  private class NavigationListener extends VgINavigationListener {

    /**
     * A new instruction reported by the navigation goes back through the signal bus, so it passes
     * through setCurrentInstruction like any other request.
     */
    @Override public void notifyNewInstruction(VgINavigationConstRefPtr navigation, long instId) {
      InstructionRequestSignal request = new InstructionRequestSignal(instId);
      mStateMachine.sendBroadcast(request);
    }

    @Override
    public void notifyPositionUpdated(VgINavigationConstRefPtr navigation, VgPosition aPosition,
                                      double aDirection) {

    }
  }

  /**
   * Each constant's onEnter runs from setState right after the state is stored; only DESTROYING
   * does anything, which is to log.
   */
  private enum GuidanceState {
    UNINITIALIZED {
      @Override
      public void onEnter() {

      }
    },
    IDLE {
      @Override
      public void onEnter() {

      }
    },
    GENERATING {
      @Override
      public void onEnter() {

      }
    },
    DISPLAY {
      @Override
      public void onEnter() {

      }
    },
    DESTROYING {
      @Override
      public void onEnter() {
        Log.i(LOG_TAG, "DESTROYING");
      }
    };

    public abstract void onEnter();

  }
}
