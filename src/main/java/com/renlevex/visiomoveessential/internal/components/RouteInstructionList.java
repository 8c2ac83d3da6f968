/*
 * Builds the display list of route instructions. A NavigationDisplayRequest points it at the
 * navigation, gives the route request to the formatter, and formats each instruction into a
 * NamedIndex with its text and maneuver icon; the list is then broadcast in an
 * InstructionsGeneratedSignal. The formatter's settings and places come from ParametersLoaded and
 * PlaceDataLoaded, and a MapRequest clears the navigation, the list and the route request.
 */
package com.renlevex.visiomoveessential.internal.components;

import com.renlevex.abaf.api.Component;
import com.renlevex.abaf.api.SignalHandler;
import com.renlevex.abaf.runtime.VgAfComponent;
import com.renlevex.abaf.runtime.VgAfSignalHandler;
import com.renlevex.abaf.runtime.VgAfStateMachine;
import com.renlevex.libVisioMove.VgINavigation;
import com.renlevex.libVisioMove.VgINavigationRefPtr;
import com.renlevex.visiomoveessential.internal.data.NamedIndex;
import com.renlevex.visiomoveessential.internal.signals.InstructionsGeneratedSignal;
import com.renlevex.visiomoveessential.internal.signals.MapRequest;
import com.renlevex.visiomoveessential.internal.signals.NavigationDisplayRequest;
import com.renlevex.visiomoveessential.internal.signals.ParametersLoaded;
import com.renlevex.visiomoveessential.internal.signals.PlaceDataLoaded;
import com.renlevex.visiomoveessential.internal.utils.InstructionFormatter;
import com.renlevex.visiomoveessential.internal.utils.ManeuverUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@Component
public class RouteInstructionList extends VgAfComponent {

  /**
   * This reference holder is kept; setNavigation changes what it points to.
   */
  private VgINavigationRefPtr navigation = VgINavigationRefPtr.getNull();
  private List<NamedIndex> instructions = new ArrayList<>();
  /**
   * Field initializers run after the base constructor, which is when mStateMachine is read here.
   */
  private InstructionFormatter instructionFormatter =
      new InstructionFormatter(mStateMachine.getContext());

  public RouteInstructionList(VgAfStateMachine aStateMachine, JSONObject aParameters)
      throws JSONException {
    super(aStateMachine, aParameters);
  }

  @SignalHandler(signal = ParametersLoaded.class)
  public class InstructionFormatHandler extends VgAfSignalHandler {

    public void onParametersLoaded(ParametersLoaded parameters) {
      instructionFormatter.setSettings(parameters.settings);
    }

    @Override public void handleSignal(Object aSignal) {
      onParametersLoaded((ParametersLoaded) aSignal);
    }
  }

  @SignalHandler(signal = PlaceDataLoaded.class)
  public class RouteRequestUpdateHandler extends VgAfSignalHandler {

    public void onPlaceDataLoaded(PlaceDataLoaded signal) {
      instructionFormatter.setPlaces(signal.places);
    }


    @Override public void handleSignal(Object aSignal) {
      onPlaceDataLoaded((PlaceDataLoaded) aSignal);
    }
  }

  @SignalHandler(signal = MapRequest.class)
  public class RouteResetHandler extends VgAfSignalHandler {

    public void onMapRequest(MapRequest signal) {
      setNavigation(null);
      instructions.clear();
      instructionFormatter.setRouteRequest(null);
    }

    @Override public void handleSignal(Object aSignal) {
      onMapRequest((MapRequest) aSignal);
    }
  }

  @SignalHandler(signal = NavigationDisplayRequest.class)
  public class RouteInstructionsGenerateHandler extends VgAfSignalHandler {

    /**
     * The list is cleared first, so it holds only the new route's entries. If the navigation is
     * null or invalid, buildInstructions adds nothing and an empty list is broadcast.
     */
    public void onDisplayRequest(NavigationDisplayRequest request) {
      instructions.clear();
      setNavigation(request.navigationPtr);
      instructionFormatter.setRouteRequest(request.routeRequest);
      buildInstructions();
      mStateMachine.sendBroadcast(new InstructionsGeneratedSignal(instructions));
    }

    @Override public void handleSignal(Object aSignal) {
      onDisplayRequest((NavigationDisplayRequest) aSignal);
    }
  }

  /**
   * Entry i of the list matches navigation instruction i, because instructions are appended in
   * index order from 0.
   */
  private synchronized void buildInstructions() {
    if (navigation != null && navigation.isValid()) {
      for (int i = 0; i < navigation.getNumInstructions(); i++) {
        String instruction = instructionFormatter.format(navigation, i);
        int icon = ManeuverUtils.getIconRes(ManeuverUtils.getManeuverType(navigation, i));
        NamedIndex namedIndex = new NamedIndex(instruction, icon);
        instructions.add(namedIndex);
      }
    }
  }

  /**
   * A null or invalid reference leaves the holder pointing at nothing, which makes
   * buildInstructions produce no entries.
   */
  private synchronized void setNavigation(VgINavigationRefPtr aNavigationReference) {
    VgINavigation navigationValue =
        aNavigationReference == null || !aNavigationReference.isValid() ? null
            : aNavigationReference.get();
    navigation.set(navigationValue);
  }
}
