/*
 * Puts places on the map engine and keeps the place and category stores that the rest of the
 * program reads. Dynamic places added through the public API become engine points, and both areas
 * and point markers can be colored. A set of signals fills the fields that later calls depend on:
 * BundleReadySignal, MapLoaded, ParametersLoaded, PositionUtilsReady and MapView. A
 * LOAD_PLACE_DATA state change reads the localized files and broadcasts MapReadyForPlaceUpdate,
 * and the reply runs ingestLocalizedData, which sets placeDataLoaded and broadcasts
 * PlaceDataLoaded. Point edits run through surfaceView.queueEvent and area colors through
 * taskRunner, while the stores are read and changed on the calling thread.
 */
package com.renlevex.visiomoveessential.internal.components;

import android.net.Uri;

import com.renlevex.abaf.api.Component;
import com.renlevex.abaf.api.SignalHandler;
import com.renlevex.abaf.runtime.VgAfComponent;
import com.renlevex.abaf.runtime.VgAfSignalHandler;
import com.renlevex.abaf.runtime.VgAfStateMachine;
import com.renlevex.abaf.runtime.VgAfStateSignal;
import com.renlevex.libVisioMove.VgAltitudeMode;
import com.renlevex.libVisioMove.VgAnchorMode;
import com.renlevex.libVisioMove.VgAnimationChannels;
import com.renlevex.libVisioMove.VgAnimationDescriptor;
import com.renlevex.libVisioMove.VgAnimationDescriptorRefPtr;
import com.renlevex.libVisioMove.VgAnimationRefPtr;
import com.renlevex.libVisioMove.VgFunctorDescriptorRefPtr;
import com.renlevex.libVisioMove.VgIApplication;
import com.renlevex.libVisioMove.VgIMapModule;
import com.renlevex.libVisioMove.VgITextureRefPtr;
import com.renlevex.libVisioMove.VgIconMarker;
import com.renlevex.libVisioMove.VgIconMarkerDescriptor;
import com.renlevex.libVisioMove.VgIconMarkerDescriptorRefPtr;
import com.renlevex.libVisioMove.VgLayerRefPtr;
import com.renlevex.libVisioMove.VgMarkerDescriptorRefPtr;
import com.renlevex.libVisioMove.VgMarkerRefPtr;
import com.renlevex.libVisioMove.VgOrientationType;
import com.renlevex.libVisioMove.VgPOIDescriptor;
import com.renlevex.libVisioMove.VgPlaceColorDescriptor;
import com.renlevex.libVisioMove.VgPlaceColorDescriptorMap;
import com.renlevex.libVisioMove.VgPoint;
import com.renlevex.libVisioMove.VgPointDescriptor;
import com.renlevex.libVisioMove.VgPointDescriptorRefPtr;
import com.renlevex.libVisioMove.VgPointRefPtr;
import com.renlevex.libVisioMove.VgPosition;
import com.renlevex.libVisioMove.VgPositionVector;
import com.renlevex.libVisioMove.VgQuery;
import com.renlevex.libVisioMove.VgSpatialList;
import com.renlevex.libVisioMove.VgSpatialRefPtr;
import com.renlevex.libVisioMove.VgStringVector;
import com.renlevex.libVisioMove.VgVectorInterpolationFunctorDescriptor;
import com.renlevex.libVisioMove.VgVectorInterpolationFunctorDescriptorRefPtr;
import com.renlevex.visiomoveessential.VMEMapView;
import com.renlevex.visiomoveessential.callbacks.VMEPlaceFilterCallback;
import com.renlevex.visiomoveessential.enums.VMEPlaceAltitudeMode;
import com.renlevex.visiomoveessential.enums.VMEPlaceAnchorMode;
import com.renlevex.visiomoveessential.enums.VMEPlaceDisplayMode;
import com.renlevex.visiomoveessential.internal.data.PlaceDescriptor;
import com.renlevex.visiomoveessential.internal.data.DefaultPlaceOrientation;
import com.renlevex.visiomoveessential.internal.data.AngleOrientation;
import com.renlevex.visiomoveessential.internal.data.VenueStore;
import com.renlevex.visiomoveessential.internal.data.RequestType;
import com.renlevex.visiomoveessential.internal.data.Site;
import com.renlevex.visiomoveessential.internal.data.FixedPlaceOrientation;
import com.renlevex.visiomoveessential.internal.bridges.PlaceApi;
import com.renlevex.visiomoveessential.internal.signals.BundleReadySignal;
import com.renlevex.visiomoveessential.internal.signals.ErrorSignal;
import com.renlevex.visiomoveessential.internal.signals.MapLoaded;
import com.renlevex.visiomoveessential.internal.signals.MapReadyForPlaceUpdateReply;
import com.renlevex.visiomoveessential.internal.signals.MapView;
import com.renlevex.visiomoveessential.internal.signals.PlaceDataAdded;
import com.renlevex.visiomoveessential.internal.signals.MapReadyForPlaceUpdate;
import com.renlevex.visiomoveessential.internal.signals.PlaceDataLoaded;
import com.renlevex.visiomoveessential.internal.signals.PlaceDataPosition;
import com.renlevex.visiomoveessential.internal.signals.PlaceDataRemoved;
import com.renlevex.visiomoveessential.internal.signals.PlaceDataUpdated;
import com.renlevex.visiomoveessential.internal.signals.PositionUtilsReady;
import com.renlevex.visiomoveessential.internal.signals.ParametersLoaded;
import com.renlevex.visiomoveessential.internal.utils.CategoryRepository;
import com.renlevex.visiomoveessential.internal.utils.ColorUtils;
import com.renlevex.visiomoveessential.internal.utils.EmptyCategoryStore;
import com.renlevex.visiomoveessential.internal.utils.EmptyPlaceStore;
import com.renlevex.visiomoveessential.internal.utils.NullPoiDescriptorSource;
import com.renlevex.visiomoveessential.internal.utils.JsonUtils;
import com.renlevex.visiomoveessential.internal.utils.LayoutDirectionUtils;
import com.renlevex.visiomoveessential.internal.utils.MapPlaceRepository;
import com.renlevex.visiomoveessential.internal.utils.PoiDescriptorCache;
import com.renlevex.visiomoveessential.internal.utils.MapTaskRunner;
import com.renlevex.visiomoveessential.internal.utils.MemoryCategoryStore;
import com.renlevex.visiomoveessential.internal.utils.PlaceFilterCallbackWrapper;
import com.renlevex.visiomoveessential.internal.utils.PlaceLoadingSettings;
import com.renlevex.visiomoveessential.internal.utils.PlaceRepository;
import com.renlevex.visiomoveessential.internal.utils.PoiDescriptorSource;
import com.renlevex.visiomoveessential.internal.utils.PositionHelper;
import com.renlevex.visiomoveessential.internal.utils.RenderOrder;
import com.renlevex.visiomoveessential.internal.utils.RouteBatchProcessor;
import com.renlevex.visiomoveessential.internal.utils.ChainedPoiDescriptorSource;
import com.renlevex.visiomoveessential.internal.views.VMEMapSurfaceView;
import com.renlevex.visiomoveessential.models.VMECategory;
import com.renlevex.visiomoveessential.models.VMEPlace;
import com.renlevex.visiomoveessential.models.VMEPlaceFilter;
import com.renlevex.visiomoveessential.models.VMEPlaceOrientation;
import com.renlevex.visiomoveessential.models.VMEPlaceSize;
import com.renlevex.visiomoveessential.models.VMEPlaceVisibilityRamp;
import com.renlevex.visiomoveessential.models.VMEPosition;
import com.renlevex.visiomoveessential.models.VMERouteRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridges the public place API to the map engine. Until ParametersLoaded arrives, the
 * place, POI and category stores are empty placeholders, so lookups return null, empty lists or
 * false instead of failing. Engine edits are queued on the map surface's thread through surfaceView
 * or taskRunner, so their effects arrive after the public method has already returned.
 */
@Component
public class PlaceComponent extends VgAfComponent implements PlaceApi {

  private static final String TAG = "VisioMoveEssential";

  /**
   * Translates the public anchor enum into the engine's anchor enum for addPointPlace. All nine
   * anchor positions are mapped one to one, and the map cannot be modified after the static block
   * builds it.
   */
  private static final Map<VMEPlaceAnchorMode, VgAnchorMode> ANCHOR_MODE_MAP;

  static {
    Map<VMEPlaceAnchorMode, VgAnchorMode> anchorModes = new HashMap<>();
    anchorModes.put(VMEPlaceAnchorMode.TOP_LEFT, VgAnchorMode.eVgTopLeft);
    anchorModes.put(VMEPlaceAnchorMode.TOP_CENTER, VgAnchorMode.eVgTopCenter);
    anchorModes.put(VMEPlaceAnchorMode.TOP_RIGHT, VgAnchorMode.eVgTopRight);

    anchorModes.put(VMEPlaceAnchorMode.CENTER_LEFT, VgAnchorMode.eVgCenterLeft);
    anchorModes.put(VMEPlaceAnchorMode.CENTER, VgAnchorMode.eVgCenter);
    anchorModes.put(VMEPlaceAnchorMode.CENTER_RIGHT, VgAnchorMode.eVgCenterRight);

    anchorModes.put(VMEPlaceAnchorMode.BOTTOM_LEFT, VgAnchorMode.eVgBottomLeft);
    anchorModes.put(VMEPlaceAnchorMode.BOTTOM_CENTER, VgAnchorMode.eVgBottomCenter);
    anchorModes.put(VMEPlaceAnchorMode.BOTTOM_RIGHT, VgAnchorMode.eVgBottomRight);
    ANCHOR_MODE_MAP = Collections.unmodifiableMap(anchorModes);
  }

  /**
   * Translates the public altitude mode into the engine's mode for addPointPlace. Only ABSOLUTE
   * and RELATIVE are mapped.
   */
  private static final Map<VMEPlaceAltitudeMode, VgAltitudeMode> ALTITUDE_MODE_MAP;

  static {
    Map<VMEPlaceAltitudeMode, VgAltitudeMode> altitudeModes = new HashMap<>();
    altitudeModes.put(VMEPlaceAltitudeMode.ABSOLUTE, VgAltitudeMode.eAbsolute);
    altitudeModes.put(VMEPlaceAltitudeMode.RELATIVE, VgAltitudeMode.eRelative);
    ALTITUDE_MODE_MAP = Collections.unmodifiableMap(altitudeModes);
  }

  private VgIApplication application;
  private VgIMapModule mapModule;
  private VMEMapView mapView;
  /**
   * Owns the render-thread queue. Every engine point edit (add, remove, scale, move) is posted
   * here, so those edits run after the public method returns.
   */
  private VMEMapSurfaceView surfaceView;
  /**
   * Set only by PositionUtilsReady. It converts between engine and public positions and tests
   * scene bounds, so getPlaceCenter, getPlaceBounds, addPlace, scalePlace and movePlace read it
   * directly.
   */
  private PositionHelper coordinateConverter;
  private TextureCache resourceManager;
  private Site sceneProvider;
  private VenueStore mapConfig;
  /**
   * Created from surfaceView in MapLoaded and used only to post area color changes to the map
   * module.
   */
  private MapTaskRunner taskRunner;
  private CategoryRepository categoryStore;
  private PlaceRepository placeStore;
  private PoiDescriptorSource poiStore;
  /**
   * Ordered layers of localized JSON that ingestLocalizedData merges from first to last.
   * loadLocalizedFiles appends the base, default-locale and current-locale layers, and
   * addLocalizedJson appends further ones. Null entries can be appended and are skipped when the
   * layers are merged.
   */
  private List<JSONObject> localizedJsonList;
  /**
   * Becomes true only at the end of a successful ingestLocalizedData. After that, addLocalizedJson
   * applies each new layer immediately instead of waiting for a merge.
   */
  private boolean placeDataLoaded;

  public PlaceComponent(VgAfStateMachine stateMachine, JSONObject configuration) throws JSONException {
    super(stateMachine, configuration);
    // The placeholder stores let queries answer before ParametersLoaded replaces them with the
    // map-backed stores.
    this.placeStore = new EmptyPlaceStore();
    this.poiStore = new NullPoiDescriptorSource();
    this.categoryStore = new EmptyCategoryStore();
    this.localizedJsonList = new LinkedList<>();
  }

  // Methods

  private VgPlaceColorDescriptor makeColorDescriptor(final int color) {
    // The descriptor carries two colors: the top face gets the given color, and the bottom face
    // gets the color that ColorUtils.toBottomColor derives from it. Both are converted to engine
    // colors.
    VgPlaceColorDescriptor descriptor = new VgPlaceColorDescriptor();
    descriptor.setMTopColor(ColorUtils.toVgColor(color));
    descriptor.setMBottomColor(ColorUtils.toVgColor(ColorUtils.toBottomColor(color)));
    return descriptor;
  }

  /**
   * Adds no cleanup of its own. Engine points and stores are left as they are, and only the
   * superclass disposal runs.
   */
  @Override
  public void dispose() {
    super.dispose();
  }

  /**
   * Returns null when the place has no POI descriptor, for example an unknown ID or a place
   * outside the limited scenes. This relies on coordinateConverter having been set by
   * PositionUtilsReady.
   */
  @Override
  public VMEPosition getPlaceCenter(String placeID) {
    VMEPosition result = null;

    VgPOIDescriptor descriptor = this.poiStore.getDescriptor(placeID);
    if (descriptor != null) {
      VgPosition center = descriptor.getMCenter();
      String sceneID = descriptor.getMLayerName();

      result = this.coordinateConverter.toScenePosition(center, sceneID);
    }

    return result;
  }

  /**
   * Each bounding position is converted into the place's own scene through the descriptor's layer
   * name. An unknown ID, or one the scene-limited POI store filters out, gives an empty list
   * rather than null.
   */
  @Override
  public List<VMEPosition> getPlaceBounds(String placeID) {
    List<VMEPosition> result = new ArrayList<>();

    VgPOIDescriptor descriptor = this.poiStore.getDescriptor(placeID);
    if (descriptor != null) {
      String sceneID = descriptor.getMLayerName();
      VgPositionVector vgBounds = descriptor.getMBoundingPositions();
      for (int i = 0; i < vgBounds.size(); ++i) {
        result.add(this.coordinateConverter.toScenePosition(vgBounds.get(i), sceneID));
      }
    }
    return result;
  }

  /**
   * Creates the engine point on the render thread and broadcasts PlaceDataAdded from that
   * thread. The broadcast happens even when instantiation fails.
   */
  private void addPointPlace(final PlaceDescriptor place) {
    this.surfaceView.queueEvent(new Runnable() {
      @Override
      public void run() {
        // The descriptor is filled field by field from the PlaceDescriptor and then instantiated.
        // The point keeps this ID, so findPoint and applyColorToMarkers can find it later with an
        // "ID" query.
        VgPointDescriptorRefPtr descriptor = VgPointDescriptor.create();
        descriptor.setMID(place.getID());
        descriptor.setMPosition(new VgPosition(place.getPosition().getLongitude(), place.getPosition().getLatitude(), place.getPosition().getAltitude()));
        descriptor.setMAnchorPosition(PlaceComponent.ANCHOR_MODE_MAP.get(place.getAnchorMode()));
        descriptor.setMAltitudeMode(PlaceComponent.ALTITUDE_MODE_MAP.get(place.getAltitudeMode()));

        // OVERLAY places draw on top at the dynamic overlay z-index. Every other display mode
        // draws in scene order and keeps the engine's default z-index.
        if (place.getDisplayMode() == VMEPlaceDisplayMode.OVERLAY) {
          descriptor.setMDrawOnTop(true);
          descriptor.setMZIndex(RenderOrder.VisioMoveEssentialPlane.DYNAMIC_PLACE_OVERLAY.getZIndex());
        } else {
          descriptor.setMDrawOnTop(false);
        }

        descriptor.setMGeometryConstantSizeDistance(place.getSize().getSizeDistance());
        descriptor.setMScale(place.getSize().getScale());

        descriptor.setMVisibilityRampStartVisible(place.getVisibilityRamp().getStartVisible());
        descriptor.setMVisibilityRampFullyVisible(place.getVisibilityRamp().getFullyVisible());
        descriptor.setMVisibilityRampStartInvisible(place.getVisibilityRamp().getStartInvisible());
        descriptor.setMVisibilityRampFullyInvisible(place.getVisibilityRamp().getFullyInvisible());

        // A single icon marker starts with the default texture, so the point is visible before its
        // own icon loads. The texture callback replaces marker 0, which is this marker.
        final VgIconMarkerDescriptorRefPtr iconMarkerDescriptor = VgIconMarkerDescriptor.create();
        iconMarkerDescriptor.setMIcon(resourceManager.getDefaultTexture());

        final VgMarkerDescriptorRefPtr markerDescriptor = new VgMarkerDescriptorRefPtr(iconMarkerDescriptor);
        descriptor.getMMarkerDescriptors().add(markerDescriptor);
        // Each orientation subtype selects a set of heading, pitch and roll modes. Only
        // AngleOrientation sets an explicit heading. An orientation of any other class leaves the
        // engine defaults untouched.
        if (place.getOrientation() instanceof DefaultPlaceOrientation) {
          descriptor.setMHeadingOrientationType(VgOrientationType.eVgOrientationCameraFacing);
          descriptor.setMPitchOrientationType(VgOrientationType.eVgOrientationCameraFacing);
          descriptor.setMRollOrientationType(VgOrientationType.eVgOrientationFixedModulo180degrees);
        } else if (place.getOrientation() instanceof FixedPlaceOrientation) {
          descriptor.setMHeadingOrientationType(VgOrientationType.eVgOrientationCameraFacing);
          descriptor.setMPitchOrientationType(VgOrientationType.eVgOrientationFixed);
          descriptor.setMRollOrientationType(VgOrientationType.eVgOrientationFixed);
        } else if (place.getOrientation() instanceof AngleOrientation) {
          descriptor.setMHeadingOrientationType(VgOrientationType.eVgOrientationFixed);
          descriptor.setMPitchOrientationType(VgOrientationType.eVgOrientationFixed);
          descriptor.setMRollOrientationType(VgOrientationType.eVgOrientationFixed);
          descriptor.setMHeading(((AngleOrientation) place.getOrientation()).angle);
        }


        final VgPointRefPtr pointRef = application.editEngine().editInstanceFactory().instantiate(descriptor);
        if (pointRef != null && pointRef.isValid()) {
          // When sceneProvider is null, or the scene does not resolve to a valid layer, the point
          // is not attached to any layer. It stays instantiated and the broadcast below still
          // runs.
          String layerName = sceneProvider != null ? sceneProvider.resolveFloorId(place.getPosition().getScene()) : null;
          VgLayerRefPtr layerRef = application.editEngine().editLayerManager().editLayer(layerName);
          if (layerRef != null && layerRef.isValid()) {
            pointRef.setLayer(layerRef);
          }

          // The icon is loaded asynchronously. If the texture arrives invalid, the default icon
          // stays.
          resourceManager.loadTexture(place.getIconUri().toString(), new TextureCache.TextureCallback() {
            @Override
            public void onTextureReady(VgITextureRefPtr texture) {
              if (texture != null && texture.isValid()) {
                pointRef.editMarker(0).asIconMarker().setIcon(texture);
              }

            }
          });
        }

        mStateMachine.sendBroadcast(new PlaceDataAdded(place));
      }
    });

  }

  /**
   * Returns true when the filter does not restrict places to the target's layer. Otherwise it asks
   * isOnLayer to compare the target's layer with this place's layer.
   */
  private boolean matchesFilter(VMEPlaceFilter filter, String placeID) {
    return (!filter.getRestrictToTargetLayer() || isOnLayer(filter.getTarget(), placeID));
  }

  /**
   * Detaches the point from its layer before dropping the reference. PlaceDataRemoved is
   * broadcast even when no point was found.
   */
  private void removePointPlace(final PlaceDescriptor place) {

    surfaceView.queueEvent(new Runnable() {
      @Override
      public void run() {
        // The point is first detached from its layer and then has its reference set to null. The
        // PlaceDescriptor has already been removed from the stores by removePlace.
        VgPointRefPtr pointRef = findPoint(place.getID());
        if (pointRef != null && pointRef.isValid()) {
          pointRef.setLayer(VgLayerRefPtr.getNull());
          pointRef.set(null);
        }

        mStateMachine.sendBroadcast(new PlaceDataRemoved(place));
      }
    });
  }

  /**
   * Area colors are posted through taskRunner to the map module and do not touch point markers.
   * colorPlace posts this for points as well, next to the marker update.
   */
  private void applyPlaceColor(final String placeID, final int color) {
    this.taskRunner.post(new Runnable() {
      @Override
      public void run() {
        VgPlaceColorDescriptor descriptor = makeColorDescriptor(color);
        mapModule.setPlaceColor(placeID, descriptor);
      }
    });
  }

  /**
   * Acts only on places that isPoint accepts. The query and the marker edits run directly on the
   * calling thread, not through a queue. Only marker 0 of each matching point is recolored, and a
   * place with no matching spatial objects is left unchanged.
   */
  private void applyColorToMarkers(final String placeID, final int color) {
    if (isPoint(placeID)) {

      VgQuery query = new VgQuery();
      query.where("ID", VgQuery.Operator.eEquals, placeID);
      VgSpatialList spatialList = this.application.editEngine().execute(query);

      for (int i = 0; i < spatialList.size(); ++i) {
        VgPoint point = spatialList.get(i).asPoint();
        if (point != null) {
          VgMarkerRefPtr markerRef = point.editMarker(0);
          if (markerRef.isValid()) {
            VgIconMarker marker = markerRef.asIconMarker();
            if (marker != null) {
              marker.setColor(ColorUtils.toVgColor(color));
            }
          }
        }
      }
    }

  }

  /**
   * The first layer added is a base with empty "places" and "categories" objects. The default and
   * current-locale layers are added after it.
   */
  private void loadLocalizedFiles(String localizedPath) {
    JSONObject baseJSON = new JSONObject();
    try {
      baseJSON.put("places", new JSONObject());
      baseJSON.put("categories", new JSONObject());
      this.localizedJsonList.add(baseJSON);
    } catch (JSONException e) {
      e.printStackTrace();
    }

    // The default layer is the "locale.default" object of the file at
    // <localizedPath>/default/vg_localized.json. A missing file or a missing "locale" key adds
    // nothing, while a missing "default" key appends null.
    JSONObject defaultJSON = JsonUtils.readFile(localizedPath + "/default/vg_localized.json");
    if (defaultJSON != null) {
      JSONObject defaultLocale = defaultJSON.optJSONObject("locale");
      if (defaultLocale != null) {
        defaultLocale = defaultLocale.optJSONObject("default");
        this.localizedJsonList.add(defaultLocale);
      }
    }

    // The locale is resolved from mapConfig's localized path, not from the parameter.
    // loadPlaceData passes that same path, so the two agree. With localizedPath "/maps/x" and
    // locale "fr", the file read is /maps/x/fr/vg_localized.json and the layer is its "locale.fr"
    // object.
    String currentLocale = LayoutDirectionUtils.getLocale(mapConfig.getLocalizedPath());

    JSONObject localeJSON = JsonUtils.readFile(localizedPath + "/" + currentLocale + "/vg_localized.json");
    if (localeJSON != null) {
      JSONObject locale = localeJSON.optJSONObject("locale");
      if (locale != null) {
        this.localizedJsonList.add(locale.optJSONObject(currentLocale));
      }
    }


  }

  /**
   * Only the first result of the ID query is used, wrapped as a point reference. Callers run this
   * on the render thread, inside queued events.
   */
  private VgPointRefPtr findPoint(String placeID) {
    VgQuery query = new VgQuery();
    query.where("ID", VgQuery.Operator.eEquals, placeID);
    VgSpatialList spatialList = this.application.editEngine().execute(query);

    VgSpatialRefPtr ptr = spatialList.get(0);
    VgPointRefPtr pointRef = null;
    if (ptr != null && ptr.isValid()) {
      pointRef = new VgPointRefPtr(ptr.asPoint());
    }

    return pointRef;
  }

  private void clearPlaceColor(final String placeID) {
    this.taskRunner.post(new Runnable() {
      @Override
      public void run() {
        mapModule.resetPlaceColor(placeID);
      }
    });
  }

  /**
   * Goes through applyColorToMarkers, so only point markers are reset. Area colors are reset
   * separately by clearPlaceColor or by resetPlaceColors.
   */
  private void clearColor(String placeID) {
    applyColorToMarkers(placeID, -1);
  }


  /**
   * Any place that isArea rejects counts as a point, including IDs with no POI descriptor.
   */
  private boolean isPoint(String placeID) {
    return !isArea(placeID);
  }

  // A place with more than one bounding position is an area, unless it was added as a dynamic place.
  private boolean isArea(String placeID) {
    VgPOIDescriptor descriptor = this.poiStore.getDescriptor(placeID);
    boolean result = false;
    if (descriptor != null) {
      result = descriptor.getMBoundingPositions().size() > 1;
    }

    if (result && this.placeStore.getPlace(placeID) instanceof PlaceDescriptor) {
      result = false;
    }

    return result;
  }

  /**
   * Compares the layer name of the target place with the source's layer. A String source is read
   * as a place ID and a VMEPosition as a scene resolved through sceneProvider. When the target
   * place is not in the place store the result is false. When the source cannot be resolved, its
   * layer stays "" and the comparison is made against that.
   */
  Boolean isOnLayer(final Object source, final String targetPlace) {
    Boolean result = false;
    if (this.placeStore.getPlace(targetPlace) != null) {
      VgPOIDescriptor targetDescriptor = this.poiStore.getDescriptor(targetPlace);
      String sourceLayer = "";

      if (source instanceof String) {
        VgPOIDescriptor sourceDescriptor = this.poiStore.getDescriptor((String) source);
        if (sourceDescriptor != null) {
          sourceLayer = sourceDescriptor.getMLayerName();
        }
      } else if (source instanceof VMEPosition) {
        VMEPosition position = (VMEPosition) source;
        sourceLayer = this.sceneProvider.resolveFloorId(position.getScene());
      }

      if (targetDescriptor.getMLayerName().equals(sourceLayer)) {
        result = true;
      }
    }

    return result;
  }

  // Signal Handlers

  @SignalHandler(signal = BundleReadySignal.class)
  public class MapDataHandler extends VgAfSignalHandler {

    /**
     * Stores the bundle that supplies the localized path, which loadPlaceData reads later. This
     * signal has to arrive before LOAD_PLACE_DATA.
     */
    public void onBundleReady(BundleReadySignal signal) {
      mapConfig = signal.getBundle();
    }

    @Override
    public void handleSignal(Object signal) {
      onBundleReady((BundleReadySignal) signal);
    }

  }

  @SignalHandler(signal = MapLoaded.class)
  public class MapContextHandler extends VgAfSignalHandler {

    /**
     * Stores the engine handles and creates taskRunner on the surface view. SceneHandler builds
     * its stores from mapModule, so this signal is meant to come first.
     */
    public void onMapLoaded(MapLoaded signal) {
      surfaceView = signal.surfaceView;
      application = signal.application;
      mapModule = signal.mapModule;
      taskRunner = new MapTaskRunner(surfaceView);
    }

    @Override
    public void handleSignal(Object signal) {
      onMapLoaded((MapLoaded) signal);
    }
  }

  @SignalHandler(signal = VgAfStateSignal.class)
  public class StateHandler extends VgAfSignalHandler {

    /**
     * Only the LOAD_PLACE_DATA state starts loading. Every other state change is ignored here.
     */
    public void onStateChanged(VgAfStateSignal stateSignal) {
      if (RequestType.LOAD_PLACE_DATA == stateSignal.mNewState) {
        loadPlaceData();
      }
    }

    @Override
    public void handleSignal(Object signal) {
      onStateChanged((VgAfStateSignal) signal);
    }
  }


  @SignalHandler(signal = MapView.class)
  public class MapViewHandler extends VgAfSignalHandler {

    /**
     * Keeps the public map view, which computeRoutes passes to the route batch processor and to
     * the callback wrapper.
     */
    public void onMapView(final MapView mapViewReady) {
      mapView = mapViewReady.mapView;
    }

    @Override
    public void handleSignal(Object signal) {
      onMapView((MapView) signal);
    }
  }


  @SignalHandler(signal = ParametersLoaded.class)
  public class SceneHandler extends VgAfSignalHandler {

    /**
     * Swaps the empty placeholder stores for stores backed by mapModule. POI lookups then pass
     * through a chain that limits descriptors to the scenes known to sceneProvider. Anything a
     * caller stored in the placeholders before this point is not carried over.
     */
    public void onParametersLoaded(final ParametersLoaded sceneReady) {
      sceneProvider = sceneReady.settings;
      // TextureCache is fetched from the state machine by the name "resourceManager". A
      // component with another type under that name fails this cast.
      resourceManager = (TextureCache) mStateMachine.getComponent("resourceManager");
      placeStore = new MapPlaceRepository(mapModule);
      categoryStore = new MemoryCategoryStore();
      PoiDescriptorCache modulePoiStore = new PoiDescriptorCache(mapModule);
      ChainedPoiDescriptorSource sceneLimitedPoiStore = new ChainedPoiDescriptorSource(modulePoiStore, sceneProvider);
      poiStore = sceneLimitedPoiStore;
    }

    @Override
    public void handleSignal(Object signal) {
      onParametersLoaded((ParametersLoaded) signal);
    }

  }


  @SignalHandler(signal = MapReadyForPlaceUpdateReply.class)
  public class ReloadHandler extends VgAfSignalHandler {

    /**
     * Ingests the localized layers once other components have replied that the map is ready for
     * place updates.
     */
    public void onMapReadyForPlaceUpdateReply(MapReadyForPlaceUpdateReply mapReadySignal) {
      ingestLocalizedData();
    }

    @Override
    public void handleSignal(Object signal) {
      onMapReadyForPlaceUpdateReply((MapReadyForPlaceUpdateReply) signal);
    }

  }


  @SignalHandler(signal = PositionUtilsReady.class)
  public class ConverterHandler extends VgAfSignalHandler {

    /**
     * From here on, position conversion and the scene-bounds checks are available.
     */
    public void onPositionUtilsReady(final PositionUtilsReady converter) {
      coordinateConverter = converter.positionUtils;

    }

    @Override
    public void handleSignal(Object signal) {
      onPositionUtilsReady((PositionUtilsReady) signal);
    }
  }

  /**
   * Reads the localized layers, then asks the other components to get ready. Ingestion itself
   * waits for the MapReadyForPlaceUpdateReply signal.
   */
  public void loadPlaceData() {
    this.loadLocalizedFiles(mapConfig.getLocalizedPath());

    this.mStateMachine.sendBroadcast(new MapReadyForPlaceUpdate());
  }

  @Override
  public void computeRoutes(VMEPlaceFilter filter, VMEPlaceFilterCallback filterCallback) {
    // The candidate IDs are the filter's restricted IDs when the list is non-empty, and every map
    // place ID otherwise.
    List<String> allIDs = filter.getRestrictToPlaceIDs() != null && filter.getRestrictToPlaceIDs().size() > 0
            ? new ArrayList<String>(filter.getRestrictToPlaceIDs()) : this.getPlaceIds();
    List<VMERouteRequest> routeRequests = new ArrayList<>();

    // A null target produces no requests, yet the processor still starts, with an empty list. A
    // target that is neither a String nor a VMEPosition still yields requests, but with no origin
    // set.
    if (filter.getTarget() != null) {
      for (String placeID : allIDs) {
        if (matchesFilter(filter, placeID)) {
          VMERouteRequest request = new VMERouteRequest();

          if (filter.getTarget() instanceof String) {
            request.setOrigin((String) filter.getTarget());
          } else if (filter.getTarget() instanceof VMEPosition) {
            request.setOrigin((VMEPosition) filter.getTarget());
          }
          request.addDestination(placeID);
          routeRequests.add(request);
        }
      }
    }

    // Each request has one origin and one destination. For example, with target "A" and candidates
    // "B" and "C", two requests are built: A to B and A to C. The wrapper receives the filter, so
    // it can apply the filter to the route results.
    PlaceFilterCallbackWrapper wrapper = new PlaceFilterCallbackWrapper(filter, filterCallback, mapView);
    RouteBatchProcessor processor = new RouteBatchProcessor(routeRequests, mapView, wrapper);
    processor.start();

  }

  /**
   * The layer is always appended, so a later full ingestion would also include it. It is applied
   * immediately only when loading has finished and the layer is not null.
   */
  @Override
  public void addLocalizedJson(JSONObject localizedJSON) {
    this.localizedJsonList.add(localizedJSON);
    // Once the place data is loaded nothing ingests the list again, so the layer is applied now:
    // its places are merged into theirs and its categories replace those of the same ID.
    if (this.placeDataLoaded && localizedJSON != null) {
      try {
        JSONObject placesJSON = localizedJSON.optJSONObject("places");
        if (placesJSON != null) {
          Iterator<String> iterator = placesJSON.keys();
          while (iterator.hasNext()) {
            String key = iterator.next();
            updatePlace(key, placesJSON.getJSONObject(key));
          }
        }
        JSONObject categoriesJSON = localizedJSON.optJSONObject("categories");
        if (categoriesJSON != null) {
          Iterator<String> iterator = categoriesJSON.keys();
          while (iterator.hasNext()) {
            String key = iterator.next();
            this.categoryStore.addCategory(new VMECategory(key, categoriesJSON.getJSONObject(key)));
          }
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Returns true as soon as the place has a POI descriptor. It resets the area color through the
   * queue and clears point markers directly; each of these affects only its own kind of place.
   */
  @Override
  public boolean resetPlaceColor(String placeID) {
    boolean result = this.poiStore.getDescriptor(placeID) != null;
    if (result) {
      clearPlaceColor(placeID);
      clearColor(placeID);
    }

    return result;
  }

  /**
   * Like resetPlaceColor, the result only says whether a POI descriptor exists. The area color is
   * queued and the marker color is applied at once, so the visible change can come after the
   * return.
   */
  @Override
  public boolean colorPlace(String placeID, int color) {
    boolean result = this.poiStore.getDescriptor(placeID) != null;
    if (result) {
      applyPlaceColor(placeID, color);
      applyColorToMarkers(placeID, color);
    }
    return result;
  }

  /**
   * Convenience form with default settings: size 20, bottom-center anchor, absolute altitude,
   * overlay display, camera-facing orientation and the default visibility ramp.
   */
  @Override
  public boolean addPlace(String placeID, Uri iconUri, JSONObject json, VMEPosition position) {
    return this.addPlace(placeID, iconUri, json, position,
            new VMEPlaceSize(20f),
            VMEPlaceAnchorMode.BOTTOM_CENTER,
            VMEPlaceAltitudeMode.ABSOLUTE,
            VMEPlaceDisplayMode.OVERLAY,
            VMEPlaceOrientation.newPlaceOrientationFacing(),
            new VMEPlaceVisibilityRamp());
  }

  @Override
  public boolean addPlace(String placeID, Uri iconUri, JSONObject json, VMEPosition position, VMEPlaceSize size, VMEPlaceAnchorMode anchorMode, VMEPlaceAltitudeMode altitudeMode, VMEPlaceDisplayMode displayMode, VMEPlaceOrientation orientation, VMEPlaceVisibilityRamp visibilityRamp) {
    // Positions outside the scene are rejected before any store is touched.
    if (!this.coordinateConverter.isInsideScene(position)) {
      return false;
    }

    boolean result = true;
    VMEPlace place = this.placeStore.getPlace(placeID);

    // Only dynamic places can be replaced. If the ID belongs to a map place, the call is refused.
    // An existing dynamic place is removed first, so its point removal is queued before the new
    // point is created.
    if (place != null) {
      if (!(place instanceof PlaceDescriptor)) {
        return false;
      }

      this.removePlace(placeID);
    }

    try {
      // Constructing the PlaceDescriptor can throw JSONException. In that case nothing is added,
      // the method returns false, and any earlier removal stays in effect.
      PlaceDescriptor newPlace = new PlaceDescriptor(placeID, iconUri, json, position, size, anchorMode, altitudeMode, displayMode, orientation, visibilityRamp);
      this.placeStore.addPlace(newPlace);
      this.addPointPlace(newPlace);
    } catch (JSONException e) {
      e.printStackTrace();
      result = false;
    }

    return result;
  }

  @Override
  public boolean scalePlace(final String placeID, final VMEPlaceSize size, final boolean animated) {

    // The result is true once the work is queued for a dynamic place. It does not report whether
    // the engine point was actually found.
    boolean result = false;
    if (this.placeStore.getPlace(placeID) instanceof PlaceDescriptor) {
      this.surfaceView.queueEvent(new Runnable() {
        @Override
        public void run() {

          VgPointRefPtr pointRef = findPoint(placeID);
          if (pointRef != null && pointRef.isValid()) {

            // A running scale animation is stopped so that two animations do not drive the same
            // channel.
            VgAnimationRefPtr ptr = pointRef.editAnimation("animationScale");
            if (ptr.isValid() && ptr.isPlaying()) {
              ptr.stop();
            }

            if (animated) {
              VgAnimationDescriptorRefPtr animationDescriptor = VgAnimationDescriptor.create();
              VgVectorInterpolationFunctorDescriptorRefPtr function = VgVectorInterpolationFunctorDescriptor.create();

              function.setMStartTime(0.0f);
              function.setMStartPosition(coordinateConverter.createPosition(1.0, 1.0, 1.0));
              // The animation scales from 1 to the ratio of the target scale to the current scale,
              // on top of the point's present scale. For example, a current scale of 2 and a
              // target of 3 animate from 1 to 1.5 over 0.5 seconds. Without animation, the
              // absolute scale is set instead.
              float ratio = size.getScale() / pointRef.getScale();
              function.setMEndPosition(coordinateConverter.createPosition(ratio, ratio, ratio));
              function.setMEndTime(0.5f);
              function.setMCubic(false);

              animationDescriptor.setMDuration(0.5f);
              animationDescriptor.getMFunctorDescriptors().set(VgAnimationChannels.getMscLocalScaleChannel(), new VgFunctorDescriptorRefPtr(function));

              VgAnimationRefPtr newPtr = application.editEngine().editInstanceFactory().instantiate(animationDescriptor);
              pointRef.setAnimation("animationScale", newPtr);
              newPtr.start();
            } else {
              pointRef.setScale(size.getScale());
            }

            // The constant-size distance is applied in both branches and takes effect immediately,
            // even while the scale animates.
            pointRef.setGeometryConstantSizeDistance(size.getSizeDistance());
          }
        }
      });
      result = true;
    }

    return result;
  }

  @Override
  public boolean movePlace(final String placeID, final VMEPosition position, final boolean animated) {
    boolean result = false;

    if (this.placeStore.getPlace(placeID) instanceof PlaceDescriptor) {

      this.surfaceView.queueEvent(new Runnable() {
        @Override
        public void run() {
          // Works on a local copy of the flag, so a move that is too short can turn off animation
          // for this call only.
          boolean animate = animated;
          VgPointRefPtr pointRef = findPoint(placeID);
          if (pointRef != null && pointRef.isValid()) {
            String contextID = sceneProvider.resolveFloorId(position.getScene());
            VgPosition currentPosition = new VgPosition(pointRef.getPosition());
            VgPosition nextPosition = new VgPosition(position.getLongitude(), position.getLatitude(), position.getAltitude());

            // When distanceBetween reports less than 0.1, the point jumps to the new position even
            // if animation was requested.
            if (coordinateConverter.distanceBetween(currentPosition, nextPosition) < 0.1) {
              animate = false;
            }

            VgAnimationRefPtr ptr = pointRef.editAnimation("animationPosition");
            if (ptr.isValid() && ptr.isPlaying()) {
              ptr.stop();
            }
            // The layer is switched before the position changes, so the point already belongs to
            // the new scene's layer while it animates toward the new position.
            pointRef.setLayer(application.editEngine().editLayerManager().editLayer(contextID));

            if (animate) {
              VgAnimationDescriptorRefPtr animationDescriptor = VgAnimationDescriptor.create();
              VgVectorInterpolationFunctorDescriptorRefPtr function = VgVectorInterpolationFunctorDescriptor.create();
              function.setMStartTime(0.0f);
              function.setMStartPosition(currentPosition);
              function.setMEndPosition(nextPosition);
              function.setMEndTime(0.5f);
              animationDescriptor.setMDuration(0.5f);
              function.setMCubic(false);
              animationDescriptor.getMFunctorDescriptors().set(VgAnimationChannels.getMscPositionChannel(), new VgFunctorDescriptorRefPtr(function));

              VgAnimationRefPtr newPtr = application.editEngine().editInstanceFactory().instantiate(animationDescriptor);
              pointRef.setAnimation("animationPosition", newPtr);
              newPtr.start();
            } else {
              pointRef.setPosition(nextPosition);
            }
          }

        }
      });


      // PlaceDataPosition is broadcast from the calling thread right after queueing, so it can
      // arrive before the engine point has moved.
      result = true;

      VMEPlace place = this.placeStore.getPlace(placeID);
      if (place != null) {
        this.mStateMachine.sendBroadcast(new PlaceDataPosition(place, position));
      }
    }
    return result;
  }

  @Override
  public boolean updatePlace(String placeID, JSONObject json) {
    // Only places with a POI descriptor can be updated. An ID that is missing from the place store
    // but has a descriptor is added as a new place.
    if (this.poiStore.getDescriptor(placeID) == null) {
      return false;
    }

    VMEPlace place = this.placeStore.getPlace(placeID);

    // A null json is replaced by blank name, icon, description and categories before the merge.
    if (json == null) {

      try {
        json = new JSONObject();
        json.put("name", "");
        json.put("icon", "");
        json.put("description", "");
        json.put("categories", new JSONArray());
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

    // The base holds only the non-empty fields of the existing place. The incoming json is merged
    // onto it with JsonUtils.merge, and the result rebuilds the VMEPlace.
    JSONObject baseJSON = new JSONObject();
    if (place != null) {
      try {
        if (place.getName().isEmpty() == false) {
          baseJSON.put("name", place.getName());
        }

        if (place.getIcon().isEmpty() == false) {
          baseJSON.put("icon", place.getIcon());
        }

        if (place.getHtmlDescription().isEmpty() == false) {
          baseJSON.put("description", place.getHtmlDescription());
        }

        if (place.getCategories().size() > 0) {
          JSONArray categories = new JSONArray();
          for (String categoryIdentifier : place.getCategories()) {
            categories.put(categoryIdentifier);
          }
          baseJSON.put("categories", categories);
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }


    if (json != null) {
      try {
        JSONObject mergedJSON = JsonUtils.merge(baseJSON, json);
        VMEPlace newPlace = new VMEPlace(placeID, mergedJSON);
        // The old entry is removed before the rebuilt one is added, so the store holds a single
        // place per ID.
        if (place != null) {
          this.placeStore.removePlace(placeID);
        }

        this.placeStore.addPlace(newPlace);

        // PlaceDataUpdated is broadcast when a place already existed. PlaceDataAdded is broadcast
        // when the place is new to the store.
        if (place != null) {
          this.mStateMachine.sendBroadcast(new PlaceDataUpdated(newPlace));
        } else {
          this.mStateMachine.sendBroadcast(new PlaceDataAdded(newPlace));
        }
        return true;

      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

    return false;
  }

  @Override
  public boolean resetPlaceColors(List<String> placeIDs) {

    // Area IDs are collected and reset in one direct mapModule call, while point markers are
    // cleared one at a time. An unknown ID makes the result false but does not stop the other IDs.
    // An empty list still calls the module, with an empty vector, and returns true.
    VgStringVector vector = new VgStringVector();
    boolean result = true;
    for (String key : placeIDs) {
      if (this.poiStore.getDescriptor(key) != null) {
        if (isPoint(key)) {
          clearColor(key);
        } else {
          vector.add(key);
        }
      } else {
        result = false;
      }
    }

    this.mapModule.resetPlaceColor(vector);
    return result;
  }

  @Override
  public boolean setPlaceColors(Map<String, Integer> colorMap) {

    // Follows the same split as resetPlaceColors: points are colored through their markers, and
    // areas are gathered into one map passed directly to mapModule. An unknown ID makes the result
    // false, and the remaining IDs are still colored.
    Set<String> keys = colorMap.keySet();
    VgPlaceColorDescriptorMap map = new VgPlaceColorDescriptorMap();

    boolean result = true;
    for (String key : keys) {
      if (this.poiStore.getDescriptor(key) != null) {
        int color = colorMap.get(key);

        if (isPoint(key)) {
          applyColorToMarkers(key, color);
        } else {
          VgPlaceColorDescriptor descriptor = makeColorDescriptor(color);
          map.set(key, descriptor);
        }
      } else {
        result = false;
      }
    }

    this.mapModule.setPlaceColor(map);
    return result;
  }

  public void ingestLocalizedData() {

    try {


      // Folds the layers with JsonUtils.merge, starting from the base and following list order.
      // Null layers are skipped.
      JSONObject baseJSON = new JSONObject();
      for (JSONObject localizedJSON : this.localizedJsonList) {
        if (localizedJSON != null) {
          baseJSON = JsonUtils.merge(baseJSON, localizedJSON);
        }
      }

      JSONObject placesJSON = baseJSON.optJSONObject("places");
      JSONObject categoriesJSON = baseJSON.optJSONObject("categories");

      Iterator<String> iterator = placesJSON.keys();

      String key;
      while (iterator.hasNext()) {
        key = iterator.next();

        JSONObject localized = placesJSON.getJSONObject(key);
        // A localized entry creates a place only when all of these hold: the store reports the ID,
        // getPlace returns null for it, skipLocalizedPlaces is false, and the entry has a "name".
        // Every other localized place entry leaves the store unchanged.
        if (this.placeStore.containsPlace(key)) {
          VMEPlace place = this.placeStore.getPlace(key);
          if (place == null && PlaceLoadingSettings.skipLocalizedPlaces == false && localized.optString("name", null) != null) {
            place = new VMEPlace(key, localized);

            this.placeStore.addPlace(place);
          }
        }

      }

      // Every merged category is added to the category store under its key.
      if (categoriesJSON != null) {
        iterator = categoriesJSON.keys();

        while (iterator.hasNext()) {
          key = iterator.next();
          JSONObject localizedJSON = categoriesJSON.getJSONObject(key);
          VMECategory category = new VMECategory(key, localizedJSON);
          this.categoryStore.addCategory(category);
        }

      }

      // PlaceDataLoaded is sent only after both loops finish. A JSONException at any step
      // broadcasts ErrorSignal instead, and placeDataLoaded stays false.
      this.placeDataLoaded = true;
      this.mStateMachine.sendBroadcast(new PlaceDataLoaded(this.placeStore, this.categoryStore, this.poiStore));
    } catch (JSONException e) {
      this.mStateMachine.sendBroadcast(new ErrorSignal("Error in localized data file !"));
    }
  }


  /**
   * Only dynamic places can be removed. The place entry and its POI descriptor are dropped at once
   * on the calling thread, and the engine point is detached later on the render thread.
   */
  @Override
  public boolean removePlace(String placeID) {
    boolean result = false;

    VMEPlace place = this.placeStore.getPlace(placeID);
    if (place != null && place instanceof PlaceDescriptor) {

      this.placeStore.removePlace(placeID);
      this.poiStore.removeDescriptor(placeID);

      this.removePointPlace((PlaceDescriptor) place);
      result = true;
    }

    return result;
  }

  /**
   * Before ParametersLoaded, this and the other lookups below answer from the empty placeholder
   * stores.
   */
  @Override
  public VMEPlace getPlace(String placeID) {
    return this.placeStore.getPlace(placeID);
  }

  @Override
  public List<String> getPlaceIds() {
    return this.placeStore.getMapPlaceIds();
  }


  @Override
  public VMECategory getCategory(String categoryName) {
    return this.categoryStore.getCategory(categoryName);
  }

  @Override
  public List<String> getCategoryIds() {
    return this.categoryStore.getCategoryNames();
  }

}
