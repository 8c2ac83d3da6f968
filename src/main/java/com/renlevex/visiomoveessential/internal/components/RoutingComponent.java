/*
 * Plans indoor routes: signal handlers store the scene settings, coordinate converter, place
 * sources and routing modules, and a route request then queues a RouteComputation on the map
 * surface view's event queue. That computation turns the origin and destinations into routing
 * nodes, asks the solver for a route, reorders the destinations to match, builds navigation
 * instructions and converts them into segments. Every outcome, success or failure, is broadcast as
 * a ComputeRouteFinishSignal. Requests are refused until MapLoaded has supplied a solver, and the
 * computations read the other handler-provided fields without null checks, so those signals must
 * arrive before the first request runs.
 */
package com.renlevex.visiomoveessential.internal.components;

import android.util.Log;

import com.renlevex.abaf.api.Component;
import com.renlevex.abaf.api.SignalHandler;
import com.renlevex.abaf.runtime.VgAfComponent;
import com.renlevex.abaf.runtime.VgAfSignalHandler;
import com.renlevex.abaf.runtime.VgAfStateMachine;
import com.renlevex.libVisioMove.VgINavigationInstructionConstRefPtr;
import com.renlevex.libVisioMove.VgINavigationModule;
import com.renlevex.libVisioMove.VgINavigationRefPtr;
import com.renlevex.libVisioMove.VgINavigationRequestParameters;
import com.renlevex.libVisioMove.VgIRouteRefPtr;
import com.renlevex.libVisioMove.VgIRouteRequestParameters;
import com.renlevex.libVisioMove.VgIRoutingModule;
import com.renlevex.libVisioMove.VgIRoutingNodeOption;
import com.renlevex.libVisioMove.VgIRoutingNodeParameters;
import com.renlevex.libVisioMove.VgIRoutingNodeRefPtr;
import com.renlevex.libVisioMove.VgIRoutingNodeRefPtrVector;
import com.renlevex.libVisioMove.VgIRoutingSolver;
import com.renlevex.libVisioMove.VgIntVector;
import com.renlevex.libVisioMove.VgNavigationAlgorithm;
import com.renlevex.libVisioMove.VgPOIDescriptor;
import com.renlevex.libVisioMove.VgPosition;
import com.renlevex.libVisioMove.VgStringSet;
import com.renlevex.libVisioMove.VgStringVector;
import com.renlevex.visiomoveessential.callbacks.VMEComputeRouteCallback;
import com.renlevex.visiomoveessential.enums.VMEFloorTransitionType;
import com.renlevex.visiomoveessential.enums.VMEManeuverType;
import com.renlevex.visiomoveessential.enums.VMERouteDestinationsOrder;
import com.renlevex.visiomoveessential.internal.data.AppConfig;
import com.renlevex.visiomoveessential.internal.data.PlaceDescriptor;
import com.renlevex.visiomoveessential.internal.data.Site;
import com.renlevex.visiomoveessential.internal.signals.ComputeRouteFinishSignal;
import com.renlevex.visiomoveessential.internal.signals.ComputeRouteRequestSignal;
import com.renlevex.visiomoveessential.internal.signals.MapLoaded;
import com.renlevex.visiomoveessential.internal.signals.ParametersLoaded;
import com.renlevex.visiomoveessential.internal.signals.PlaceDataLoaded;
import com.renlevex.visiomoveessential.internal.signals.PositionUtilsReady;
import com.renlevex.visiomoveessential.internal.utils.EnumMapper;
import com.renlevex.visiomoveessential.internal.utils.ManeuverUtils;
import com.renlevex.visiomoveessential.internal.utils.PlaceRepository;
import com.renlevex.visiomoveessential.internal.utils.PoiDescriptorSource;
import com.renlevex.visiomoveessential.internal.utils.PositionHelper;
import com.renlevex.visiomoveessential.internal.views.VMEMapSurfaceView;
import com.renlevex.visiomoveessential.models.VMEPlace;
import com.renlevex.visiomoveessential.models.VMEPosition;
import com.renlevex.visiomoveessential.models.VMERouteRequest;
import com.renlevex.visiomoveessential.models.VMERouteResult;
import com.renlevex.visiomoveessential.models.VMESceneContext;
import com.renlevex.visiomoveessential.models.VMESegment;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

@Component
public class RoutingComponent extends VgAfComponent {

  private static final String TAG = "VisioMoveEssential";

  /**
   * Read by each computation when it runs, not when it is queued, so calling setExcludedModalities
   * or setExcludedAttributes affects routes already waiting in the queue.
   */
  private List<String> excludedModalities = new ArrayList<>();
  private List<String> excludedAttributes = new ArrayList<>();

  /**
   * One instance per request, run on the map view's event queue. It keeps the caller's request as
   * given and builds a second request holding the destinations that were actually routed, in route
   * order.
   */
  protected class RouteComputation implements Runnable {
    private UUID requestId;
    private VMERouteRequest request;
    private VMEComputeRouteCallback callback;
    /**
     * Starts as a null pointer and is filled only by applyRouteResult; buildResult later reads the
     * route's duration and length from it.
     */
    private VgIRouteRefPtr routeRef = VgIRouteRefPtr.getNull();
    private VgINavigationRefPtr navigationRef = VgINavigationRefPtr.getNull();
    /**
     * Its destinations are replaced by the routable ones and then reordered to match the solver's
     * order; the result reports these, while `request` is what the finish signal echoes as the
     * original.
     */
    private VMERouteRequest previousRequest;

    RouteComputation(UUID requestId, VMERouteRequest request, VMEComputeRouteCallback callback) {
      this.requestId = requestId;
      this.request = new VMERouteRequest(request);
      this.previousRequest = new VMERouteRequest(this.request);
      this.callback = callback;
    }

    /**
     * Checks three things in turn: that a solver exists, that the origin is routable and that at
     * least one destination is routable. The first check that fails produces the failure message;
     * on success the route goes to applyRouteResult, which reports the outcome itself.
     */
    private void computeRoute() {
      String failureMessage = null;
      if (routingSolver != null) {
        VgIRouteRequestParameters parameters = new VgIRouteRequestParameters();
        // The origin is resolved twice, once to test it and again to build the node, and it is
        // always placed on an edge.
        if (isRoutable(request.getOrigin())) {
          parameters.setMOrigin(
              resolveRoutingNode(request.getOrigin(), true));

          // Destinations
          VgIRoutingNodeRefPtrVector routingNodes = new VgIRoutingNodeRefPtrVector();
          // Unroutable destinations are dropped without notice: for [A, B, C] with B unroutable,
          // the solver gets nodes for A and C and validDestinations is [A, C], so the solver's
          // destination indices refer to this list.
          List<Object> validDestinations = new LinkedList<>();
          for (int i = 0; i < request.getDestinations().size(); ++i) {
            Object destination = request.getDestinations().get(i);
            if (isRoutable(destination)) {
              // Only the last destination of a non-OPTIMAL request snaps to an edge. For [A, B]
              // IN_ORDER, A may use any node and B uses an edge; with OPTIMAL both use any node.
              // The comparison is by reference, so if the last entry is unroutable, none of the
              // routed destinations is placed on an edge.
              boolean asOnEdge =
                  (destination == request.getDestinations()
                      .get(request.getDestinations().size() - 1))
                      && (request.getRouteDestinationOrder()
                      != VMERouteDestinationsOrder.OPTIMAL);
              routingNodes.add(resolveRoutingNode(destination, asOnEdge));
              validDestinations.add(destination);
            }
          }
          // Done before the empty check, so previousRequest loses all its destinations even when
          // the request then fails.
          previousRequest.removeAllDestinations();
          previousRequest.addDestinations(validDestinations);

          if (validDestinations.size() > 0) {
            parameters.setMDestinations(routingNodes);
            parameters.setMDestinationsOrder(
                EnumMapper.toDestinationsOrder(request.getRouteDestinationOrder()));
            parameters.setMRequestType(
                EnumMapper.toRequestType(request.getRequestType()));

            // Accessible routes exclude the configured attributes and modalities
            if (request.isAccessible()) {
              // Uses the accessibility lists from ParametersLoaded; these are added alongside the
              // user exclusions below, not instead of them.
              for (String attr : sceneRouteData.routingParams.accessibleRouteAttributes) {
                parameters.getMExcludedAttributes().insert(attr);
              }
              for (String mod : sceneRouteData.routingParams.accessibleRouteModalities) {
                parameters.getMExcludedModalities().insert(mod);
              }
            }

            // User-defined exclusions
            for (String attr : excludedAttributes)
            {
              parameters.getMExcludedAttributes().insert(attr);
            }
            for (String mod : excludedModalities)
            {
              parameters.getMExcludedModalities().insert(mod);
            }

            // This local shadows the field; the field is only assigned inside applyRouteResult.
            VgIRouteRefPtr routeRef = routingSolver.computeRouteDirect(parameters);

            // Clears the node pointers held by the parameters once the solver has returned.
            parameters.getMOrigin().set(null);
            for (int i = 0; i < parameters.getMDestinations().size(); ++i) {
              parameters.getMDestinations().get(i).set(null);
            }

            applyRouteResult(routeRef);
            return;
          } else {
            failureMessage = "Route failed: No valid destinations";
          }
        } else {
          failureMessage = "Route failed: Origin not valid \""
              + request.getOrigin() + "\"";
        }
      } else {
        failureMessage = "Route failed: Routing module not available.";
      }

      // Failed
      sendFailure(failureMessage);
    }

    /**
     * Example: with routed destinations [A, C, D], a non-IN_ORDER request and solver indices [2,
     * 0, 1], previousRequest becomes [D, A, C]. An IN_ORDER request keeps its order.
     */
    private void applyRouteResult(VgIRouteRefPtr routeRef) {
      if (routeRef != null && routeRef.isValid()) {
        this.routeRef.set(routeRef.get());
        if (previousRequest.getRouteDestinationOrder() != VMERouteDestinationsOrder.IN_ORDER) {
          VgIntVector order = routeRef.getDestinationIndices();
          List<Object> reorderedDestinations = new LinkedList<>();
          for (int i = 0; i < order.size(); ++i) {
            // The indices are those of the routed destinations, which previousRequest holds.
            reorderedDestinations.add(previousRequest.getDestinations().get(order.get(i)));
          }
          previousRequest.removeAllDestinations();
          previousRequest.addDestinations(reorderedDestinations);
        }
        buildResult();
      } else {
        // A null or invalid route clears any route held in the field and reports a failure instead
        // of building a result.
        if ((this.routeRef != null)
            && this.routeRef.isValid()) {
          this.routeRef.set(null);
        }
        sendFailure("Route failed: Route not available");
      }
    }

    /**
     * A failure carries only the original request, the callback and the message, with no result or
     * route.
     */
    private void sendFailure(String message) {
      mStateMachine.sendBroadcast(new ComputeRouteFinishSignal(requestId,
          request, callback, message));
    }

    /**
     * Segments come from the navigation for the stored route, and invalid instructions are
     * skipped. If no navigation could be computed, the result still carries the route's duration
     * and length but an empty segment list.
     */
    private void buildResult() {
      computeNavigation();
      List<VMESegment> segments = new LinkedList<>();
      if ((navigationRef != null)
          && navigationRef.isValid()) {
        for (long i = 0; i < navigationRef.getNumInstructions(); ++i) {
          VgINavigationInstructionConstRefPtr instruction =
              navigationRef
                  .getInstruction(i);
          if ((instruction != null)
              && instruction.isValid()) {
            List<VMEPosition> positions = new ArrayList<>();
            for (int j = 0; j < instruction.getInstructionPositions().size(); ++j) {
              VgPosition pos = instruction.getInstructionPositions().get(j);

              // Each point is converted with the instruction's layer, which needs the converter
              // from PositionUtilsReady.
              positions.add(coordinateConverter.toScenePosition(pos, instruction.getLayer()));
            }
            // The long instruction index is cast to int for the maneuver lookup.
            VMEManeuverType maneuver = ManeuverUtils.getVMEManeuverType(
                ManeuverUtils.getManeuverType(navigationRef, (int)i));

            // For floor changes, transitionType is the first non-NONE type found among the
            // attributes, and destinationContext is the last attribute that maps to NONE. For
            // example, with attributes [X, Y, Z] where X maps to type T and Y and Z map to NONE,
            // the result is T with context Z. Other maneuvers keep NONE and an empty context.
            VMEFloorTransitionType transitionType = VMEFloorTransitionType.NONE;
            String destinationContext = "";
            if (VMEManeuverType.GO_UP == maneuver
                || VMEManeuverType.GO_DOWN == maneuver
                || VMEManeuverType.CHANGE_LAYER == maneuver) {
              VgStringSet attributes = instruction.getAttributes();
              for (int j = 0; j < attributes.size(); j++) {
                String layerName = attributes.get(j);
                VMEFloorTransitionType currentTransType =
                    ManeuverUtils.getFloorTransitionType(layerName);

                if (VMEFloorTransitionType.NONE == transitionType) {
                  transitionType = currentTransType;
                }

                if (VMEFloorTransitionType.NONE == currentTransType) {
                  destinationContext = layerName;
                }
              }
            }

            segments.add(new VMESegment(
                maneuver,
                transitionType,
                destinationContext,
                instruction.getDuration(),
                instruction.getLength(),
                positions)
            );
          }
        }
      }

      // The destinations are previousRequest's, meaning the filtered ones in route order, not the
      // caller's original list.
      VMERouteResult result = new VMERouteResult(previousRequest.getDestinations(),
          routeRef.getDuration(),
          routeRef.getLength(),
          segments);

      // Return result
      mStateMachine.sendBroadcast(new ComputeRouteFinishSignal(requestId,
          request, previousRequest, result,
          new VgIRouteRefPtr(routeRef),
          new VgINavigationRefPtr(navigationRef), callback));
    }

    /**
     * Merges consecutive floor-change instructions and treats the first node as an intersection.
     * If either module is missing, navigationRef stays a null pointer and buildResult produces no
     * segments.
     */
    private void computeNavigation() {
      VgINavigationRequestParameters vgINavigationRequestParameters =
          new VgINavigationRequestParameters(routeRef);
      vgINavigationRequestParameters.setMMergeFloorChangeInstructions(true);
      vgINavigationRequestParameters.setMFirstNodeAsIntersection(true);
      vgINavigationRequestParameters.setMAlgorithm(VgNavigationAlgorithm.eNavigationAlgorithmAuto);

      if ((routingModule != null)
          && (navigationModule != null)) {
        navigationRef = navigationModule.computeNavigationDirect(vgINavigationRequestParameters);
        if (navigationRef != null) {
          navigationRef.isValid();
        }
      }
    }

    /**
     * Runs on whichever thread drains the map view's event queue, not on the thread that handled
     * the request signal.
     */
    @Override
    public void run() {
      computeRoute();
    }
  }

  /**
   * Set by the signal handlers below. Of these, only the solver and the two modules are
   * null-checked before use during a computation.
   */
  private PositionHelper coordinateConverter;
  private Site sceneContextRegistry;
  private AppConfig sceneRouteData;
  private PlaceRepository placeRepository;
  private PoiDescriptorSource poiRepository;

  private VMEMapSurfaceView mapViewController;
  private VgIRoutingModule routingModule;
  private VgINavigationModule navigationModule;
  private VgIRoutingSolver routingSolver;
  /**
   * True only after a MapLoaded that supplied both a routing module and a solver; route requests
   * are gated on it.
   */
  private boolean routingAvailable;

  public RoutingComponent(VgAfStateMachine stateMachine, JSONObject jsonObject)
      throws JSONException {
    super(stateMachine, jsonObject);
  }

  /**
   * Returns null when there is no solver or the position's scene has no floor id. Otherwise it
   * asks the solver for the node at that longitude and latitude, with altitude 0, using either the
   * edge option or the any-node option.
   */
  private VgIRoutingNodeRefPtr createRoutingNode(VMEPosition position, boolean isOnEdge) {
    VgIRoutingNodeRefPtr routingNodeRef = null;
    if (routingSolver != null) {
      VgIRoutingNodeParameters parameters = new VgIRoutingNodeParameters();
      String layerName = sceneContextRegistry.resolveFloorId(position.getScene());
      if (layerName != null) {
        parameters.setMLayerName(layerName);
        parameters.setMOption(isOnEdge ? VgIRoutingNodeOption.eRoutingNodeOptionsOnEdge
            : VgIRoutingNodeOption.eRoutingNodeOptionsAnyNode);
        routingNodeRef = routingSolver.getRoutingNode(
            new VgPosition(position.getLongitude(), position.getLatitude(), 0), parameters);
      }
    }
    return routingNodeRef;
  }

  /**
   * Only place-id strings and VMEPosition values are accepted; any other type resolves to null.
   */
  private VgIRoutingNodeRefPtr resolveRoutingNode(Object location, boolean isOnEdge) {
    if (location instanceof String) {
      return resolveRoutingNodeByName((String) location, isOnEdge);
    }
    if (location instanceof VMEPosition) {
      return createRoutingNode((VMEPosition) location, isOnEdge);
    }
    return null;
  }

  /**
   * First tries the solver's own node for that name. If that node is missing or invalid, it falls
   * back to the place's position; an unknown place gives a null position and so a null node.
   */
  private VgIRoutingNodeRefPtr resolveRoutingNodeByName(String name, boolean isOnEdge) {
    VgIRoutingNodeRefPtr nodeRef = null;
    if (routingSolver != null) {
      nodeRef = routingSolver.getRoutingNode(name);
      if (nodeRef == null || !nodeRef.isValid()) {
        // find place position
        VMEPosition position = resolvePosition(placeRepository.getPlace(name));
        if (position != null) {
          nodeRef = createRoutingNode(position, isOnEdge);
        }
      }
    }
    return nodeRef;
  }

  /**
   * Builds an on-edge node only to test whether it is valid; the node is then discarded.
   */
  private boolean isPositionRoutable(VMEPosition position) {
    VgIRoutingNodeRefPtr routingNodeRef = createRoutingNode(position, true);
    return ((routingNodeRef != null) && routingNodeRef.isValid());
  }


  /**
   * The place must exist in the repository, even when the solver knows the name, before
   * routability is tested.
   */
  public boolean isPlaceRoutable(String placeId) {
    VMEPlace place = placeRepository.getPlace(placeId);
    if (place != null) {
      VgIRoutingNodeRefPtr routingNodeRef = resolveRoutingNodeByName(placeId, true);
      return ((routingNodeRef != null) && (routingNodeRef.isValid()));
    }
    return false;
  }

  /**
   * Needs routingModule from MapLoaded; the names are copied into a new list on each call.
   */
  public List<String> getModalityNames() {
    List<String> modalityNames = new ArrayList<>();
    VgStringVector outModalities = new VgStringVector();
    routingModule.getAllModalityNames(outModalities);
    for (int i = 0; i < outModalities.size(); i++) {
      String currentModality = outModalities.get(i);
      modalityNames.add(currentModality);
    }
    return modalityNames;
  }

  /**
   * Passing null clears all user-excluded modalities.
   */
  public void setExcludedModalities(List<String> modalities)
  {
    excludedModalities.clear();
    if (modalities != null)
    {
      excludedModalities.addAll(modalities);
    }
  }

  public boolean isRoutable(Object location) {
    if (location instanceof String) {
      return isPlaceRoutable((String) location);
    }
    if (location instanceof VMEPosition) {
      return isPositionRoutable((VMEPosition) location);
    }
    return false;
  }

  /**
   * A PlaceDescriptor supplies its own position. A VMEPlace is looked up by id in the POI source
   * and its centre is converted to geodetic form, with latitude passed first and altitude 0.
   * Anything else, including null, gives null.
   */
  VMEPosition resolvePosition(Object location) {
    VMEPosition position = null;
    if (location instanceof PlaceDescriptor) {
      position = ((PlaceDescriptor) location).getPosition();
    } else if (location instanceof VMEPlace) {
      VMEPlace place = (VMEPlace) location;
      VgPOIDescriptor poi = poiRepository.getDescriptor(place.getID());
      if (poi != null) {
        VMESceneContext sceneContext = sceneContextRegistry.findContext(poi.getMLayerName());
        VgPosition geoPos = coordinateConverter.toGeodeticPosition(poi.getMCenter());
        position = new VMEPosition(geoPos.getMYOrLatitude(),
            geoPos.getMXOrLongitude(),
            0.0,
            sceneContext);
      }
    }
    return position;
  }

  public List<String> getAttributeNames() {
    List<String> attributeNames = new ArrayList<>();
    VgStringVector outAttributes = new VgStringVector();
    routingModule.getAllAttributeNames(outAttributes);
    for (int i = 0; i < outAttributes.size(); i++) {
      String currentAttribute = outAttributes.get(i);
      attributeNames.add(currentAttribute);
    }
    return attributeNames;
  }

  /**
   * Passing null clears all user-excluded attributes.
   */
  public void setExcludedAttributes(List<String> attributes)
  {
    excludedAttributes.clear();
    if (attributes != null)
    {
      excludedAttributes.addAll(attributes);
    }
  }

  /**
   * One signal supplies both the routing parameters used for accessible routes and the registry
   * that maps scenes to floor ids.
   */
  @SignalHandler(signal = ParametersLoaded.class)
  public class SceneDataSignalHandler extends VgAfSignalHandler {
    public void applySceneData(ParametersLoaded signal) {
      sceneRouteData = signal.parameters;
      sceneContextRegistry = signal.settings;
    }

    @Override
    public void handleSignal(Object signalMessage) {
      applySceneData((ParametersLoaded) signalMessage);
    }
  }

  /**
   * Supplies the converter used for instruction points and POI centres.
   */
  @SignalHandler(signal = PositionUtilsReady.class)
  public class ConverterSignalHandler extends VgAfSignalHandler {
    public void applyConverter(PositionUtilsReady signal) {
      coordinateConverter = signal.positionUtils;
    }

    @Override
    public void handleSignal(Object signalMessage) {
      applyConverter((PositionUtilsReady) signalMessage);
    }
  }

  /**
   * Supplies the place lookup used for routability and the POI source used to position places.
   */
  @SignalHandler(signal = PlaceDataLoaded.class)
  public class PlaceSourcesSignalHandler extends VgAfSignalHandler {
    public void applyPlaceSources(PlaceDataLoaded signal) {
      placeRepository = signal.places;
      poiRepository = signal.poiSource;
    }

    @Override
    public void handleSignal(Object signalMessage) {
      applyPlaceSources((PlaceDataLoaded) signalMessage);
    }
  }

  @SignalHandler(signal = MapLoaded.class)
  public class RoutingModulesSignalHandler extends VgAfSignalHandler {
    public void applyRoutingModules(MapLoaded signal) {
      mapViewController = signal.surfaceView;
      routingModule = signal.routingModule;
      // Reset on each map load, and set again only if the new module provides a solver.
      routingAvailable = false;
      if (routingModule != null) {
        routingSolver = routingModule.getRoutingSolver();
        if (routingSolver != null) {
          routingAvailable = true;
        }
      }
      navigationModule = signal.navigationModule;
    }

    @Override
    public void handleSignal(Object signalMessage) {
      applyRoutingModules((MapLoaded) signalMessage);
    }
  }

  @SignalHandler(signal = ComputeRouteRequestSignal.class)
  public class RouteRequestSignalHandler extends VgAfSignalHandler {
    public void handleRouteRequest(ComputeRouteRequestSignal signal) {
      // With no routing, the failure is broadcast at once on the handler's thread and nothing is
      // queued.
      if (!routingAvailable) {
        Log.w(TAG, "Routing not available");
        mStateMachine.sendBroadcast(
            new ComputeRouteFinishSignal(signal.requestId, signal.request, signal.callback,
                "Route failed: Routing module not available."));
      } else {
        RouteComputation routeBuilder = new RouteComputation(
            signal.requestId, signal.request, signal.callback);
        // The route is computed later on the map view's queue, and its outcome arrives as a
        // separate finish signal.
        mapViewController.queueEvent(routeBuilder);
      }
    }


    @Override
    public void handleSignal(Object signalMessage) {
      handleRouteRequest((ComputeRouteRequestSignal) signalMessage);
    }

  }
}
