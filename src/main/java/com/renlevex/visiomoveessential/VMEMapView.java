package com.renlevex.visiomoveessential;

import android.content.Context;
import android.content.res.TypedArray;
import android.location.Location;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import com.renlevex.abaf.runtime.VgAfStateMachine;
import com.renlevex.libVisioMove.VgILicenseManager;
import com.renlevex.visiomoveessential.callbacks.VMEAnimationCallback;
import com.renlevex.visiomoveessential.callbacks.VMEComputeRouteCallback;
import com.renlevex.visiomoveessential.callbacks.VMEPlaceFilterCallback;
import com.renlevex.visiomoveessential.callbacks.VMESearchViewCallback;
import com.renlevex.visiomoveessential.enums.VMEAnchorMode;
import com.renlevex.visiomoveessential.enums.VMECameraMoveReason;
import com.renlevex.visiomoveessential.enums.VMELocationTrackingMode;
import com.renlevex.visiomoveessential.enums.VMEPlaceAltitudeMode;
import com.renlevex.visiomoveessential.enums.VMEPlaceAnchorMode;
import com.renlevex.visiomoveessential.enums.VMEPlaceDisplayMode;
import com.renlevex.visiomoveessential.internal.bridges.MapSettingsBridge;
import com.renlevex.visiomoveessential.internal.bridges.CameraBridge;
import com.renlevex.visiomoveessential.internal.bridges.RouteBridge;
import com.renlevex.visiomoveessential.internal.bridges.LocationBridge;
import com.renlevex.visiomoveessential.internal.bridges.LocationOverlayBridge;
import com.renlevex.visiomoveessential.internal.bridges.LocationTrackingBridge;
import com.renlevex.visiomoveessential.internal.bridges.MapBridge;
import com.renlevex.visiomoveessential.internal.bridges.OverlayViewBridge;
import com.renlevex.visiomoveessential.internal.bridges.PlaceInfoBridge;
import com.renlevex.visiomoveessential.internal.bridges.PlaceApi;
import com.renlevex.visiomoveessential.internal.bridges.PlaceSearchBridge;
import com.renlevex.visiomoveessential.internal.bridges.SettingsSink;
import com.renlevex.visiomoveessential.internal.bridges.FontSetter;
import com.renlevex.visiomoveessential.internal.bridges.UiChoreographer;
import com.renlevex.visiomoveessential.internal.data.RequestType;
import com.renlevex.visiomoveessential.internal.signals.LocationTrackingModeListener;
import com.renlevex.visiomoveessential.internal.signals.MapListener;
import com.renlevex.visiomoveessential.internal.signals.BuildingListener;
import com.renlevex.visiomoveessential.internal.signals.PlaceListener;
import com.renlevex.visiomoveessential.internal.signals.SurfaceRenderRequestSignal;
import com.renlevex.visiomoveessential.internal.signals.CameraListenerSignal;
import com.renlevex.visiomoveessential.internal.signals.LifeCycleListenerSignal;
import com.renlevex.visiomoveessential.internal.signals.MapView;
import com.renlevex.visiomoveessential.internal.signals.SignalRegistry;
import com.renlevex.visiomoveessential.internal.components.ComponentRegistry;
import com.renlevex.visiomoveessential.internal.utils.VersionUtils;
import com.renlevex.visiomoveessential.internal.utils.JsonUtils;
import com.renlevex.visiomoveessential.listeners.VMEBuildingListener;
import com.renlevex.visiomoveessential.listeners.VMECameraListener;
import com.renlevex.visiomoveessential.listeners.VMELifeCycleListener;
import com.renlevex.visiomoveessential.listeners.VMELocationTrackingModeListener;
import com.renlevex.visiomoveessential.listeners.VMEMapListener;
import com.renlevex.visiomoveessential.listeners.VMEPlaceListener;
import com.renlevex.visiomoveessential.models.VMECameraContext;
import com.renlevex.visiomoveessential.models.VMECameraUpdate;
import com.renlevex.visiomoveessential.models.VMECategory;
import com.renlevex.visiomoveessential.models.VMELocation;
import com.renlevex.visiomoveessential.models.VMEMapDescriptor;
import com.renlevex.visiomoveessential.models.VMEPlace;
import com.renlevex.visiomoveessential.models.VMEPlaceFilter;
import com.renlevex.visiomoveessential.models.VMEPlaceOrientation;
import com.renlevex.visiomoveessential.models.VMEPlaceSize;
import com.renlevex.visiomoveessential.models.VMEPlaceVisibilityRamp;
import com.renlevex.visiomoveessential.models.VMEPosition;
import com.renlevex.visiomoveessential.models.VMERouteRequest;
import com.renlevex.visiomoveessential.models.VMESceneUpdate;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * EssentialSDK API
 * <p>
 * This class is the MapView widget to instantiate in your Activity to display the maps.
 */
public final class VMEMapView extends RelativeLayout
{

    public static final String TAG = "VisioMoveEssential";

    static {
        // The native library must be loaded before any VisioMove class that calls into it is used,
        // so it is done once when this class is first initialised.
        System.loadLibrary("VisioMove");
    }

    private MapSettingsBridge mapSettingsBridge;


    private SettingsSink statisticsBridge;
    private RouteBridge routeBridge;

    private LocationBridge locationBridge;
    private LocationTrackingBridge locationTrackingBridge;

    private OverlayViewBridge overlayViewBridge;
    private PlaceApi placeDataBridge;
    private PlaceInfoBridge placeInfoBridge;
    private PlaceSearchBridge placeSearchBridge;
    private MapBridge mapBridge;
    private FontSetter styleBridge;
    private UiChoreographer uiChoreographer;
    private LocationOverlayBridge locationOverlayBridge;
    private CameraBridge cameraBridge;

    /**
     * Null whenever the description resource failed to load or construction threw; the bridge
     * getters and setters tolerate that, but the methods that broadcast signals or start the
     * machine dereference it directly.
     */
    private VgAfStateMachine stateMachine = null;
    /**
     * These four values are read from XML attributes once, in the constructor, and are reapplied
     * to each new state machine by applyMapSettings, so a reload after unloadMap keeps the XML
     * settings rather than values later passed to the setters.
     */
    private String mapHash = null;
    private String mapPath = null;
    private String mapServerUrl = null;
    /**
     * Zero is both the attribute default and the value reported by getMapSecretCode when there is
     * no settings bridge.
     */
    private int mapSecretCode = 0;


    /////////////////////////////////////////////////////////////////////////////
    // constructor

    public VMEMapView( Context context, AttributeSet attrs )
    {
        // This one reads attributes with zero style defaults; the others forward the style
        // they are given.
        super( context, attrs );
        initialize( context, attrs, 0, 0 );
    }

    public VMEMapView( Context context, AttributeSet attrs, int defStyle )
    {
        super( context, attrs, defStyle);
        initialize( context, attrs, defStyle, 0 );
    }

    public VMEMapView(Context context, AttributeSet attrs, int defStyle, int defStyleRes)
    {
        super(context, attrs, defStyle, defStyleRes);
        initialize( context, attrs, defStyle, defStyleRes );
    }

    /////////////////////////////////////////////////////////////////////////////
    // initialisation

    private void initialize()
    {
        // Order matters: components can only be looked up once the machine exists, and the map
        // settings are pushed through the settings bridge that bindComponents fetched.
        recreateStateMachine();
        // When the machine is null, the bridge fields are left as they were, so after a failed
        // recreation they still point to components of a disposed machine.
        bindComponents();
        applyMapSettings();
    }

    /**
     * Styled attributes are read before the machine is built, because applyMapSettings pushes the
     * values read here.
     */
    private void initialize(Context context, AttributeSet attrs, int defStyle, int defStyleRes)
    {
        // read styling attribute
        readStyledAttributes( context, attrs, defStyle, defStyleRes );
        // assume center gravity
        setGravity(Gravity.CENTER);
        // display a placeholder when needed in edition mode
        if ( this.isInEditMode() )
        {
            setBackgroundResource( R.drawable.vme_map_place_holder );
        }

        // initialize the underlying StateMachine
        initialize();
    }

    private void recreateStateMachine()
    {
        // Views attached by the old machine belong to it, so they are removed before it is
        // disposed and a new one adds its own.
        if (stateMachine != null)
        {
            // remove all the currently attached views since they are now invalid
            removeAllViews();
            // then destroy the older machine
            disposeStateMachine();
        }

        try
        {
            // A null description leaves stateMachine null, in which case every bridge-guarded call
            // becomes a no-op or returns its fallback.
            JSONObject description = JsonUtils.loadJsonResource(getContext(), R.raw.vme_state_machine);
            if ( description != null ){
                stateMachine = new VgAfStateMachine(
                        getContext(),
                        ComponentRegistry.classes,
                        SignalRegistry.signalClasses,
                        EventNames.eventNames,
                        RequestType.class,
                        description);
                // The machine learns which view hosts it through this broadcast, so it must follow
                // construction and precede any component use.
                MapView signal = new MapView(this);
                stateMachine.sendBroadcast(signal);
            }
        }
        catch (RuntimeException e)
        {
            // A failure while building or wiring the machine is logged and leaves the view without
            // a machine instead of propagating out of the constructor.
            e.printStackTrace();
            disposeStateMachine();
        }
    }

    private void readStyledAttributes(Context context, AttributeSet attrs, int defStyle, int defStyleRes)
    {
        // The TypedArray is recycled right after the four values are copied out; no attribute may
        // be read from it afterwards.
        final TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.VMEMapView, defStyle, defStyleRes);
        this.mapPath = styledAttrs.getString(R.styleable.VMEMapView_mapPath);
        // An absent mapSecretCode attribute yields 0; absent string attributes yield null and are
        // passed on as null.
        this.mapSecretCode = styledAttrs.getInt(R.styleable.VMEMapView_mapSecretCode, 0);
        this.mapHash = styledAttrs.getString(R.styleable.VMEMapView_mapHash);
        this.mapServerUrl = styledAttrs.getString(R.styleable.VMEMapView_mapServerUrl);
        styledAttrs.recycle();
    }

    private void bindComponents()
    {
        if(stateMachine != null)
        {
            // Each cast assumes the component registered under that name has the matching type; a
            // wrong type throws ClassCastException here, not later.
            this.routeBridge = (RouteBridge) stateMachine.getComponent("computeRouteAPIBridge");
            this.locationBridge = (LocationBridge) stateMachine.getComponent("locationAPIBridge");
            this.locationTrackingBridge = (LocationTrackingBridge) stateMachine.getComponent("locationTrackingModeAPIBridge");
            this.overlayViewBridge = (OverlayViewBridge) stateMachine.getComponent("overlayViewManager");
            this.placeDataBridge = (PlaceApi) stateMachine.getComponent("placeDataSource");
            this.placeInfoBridge = (PlaceInfoBridge) stateMachine.getComponent("placeInfoAPIBridge");
            this.placeSearchBridge = (PlaceSearchBridge) stateMachine.getComponent("locatePlaceAPIBridge");
            this.mapBridge = (MapBridge) stateMachine.getComponent("mapAPIBridge");
            this.statisticsBridge = (SettingsSink) stateMachine.getComponent("statisticsAPIBridge");
            // The component named "bundleFactory" serves as the map settings bridge for path,
            // hash, secret code, server URL, cache and download prompt.
            this.mapSettingsBridge = (MapSettingsBridge) stateMachine.getComponent("bundleFactory");
            this.uiChoreographer = (UiChoreographer) stateMachine.getComponent("uiChoreographer");
            this.styleBridge = (FontSetter) stateMachine.getComponent("styleAPIBridge");
            this.locationOverlayBridge = (LocationOverlayBridge) stateMachine.getComponent("locationOverlay");
            this.cameraBridge = (CameraBridge) stateMachine.getComponent("cameraManager");
        }
    }

    private void applyMapSettings()
    {
        setMapPath(mapPath);
        setMapSecretCode(mapSecretCode);
        setMapHash(mapHash);
        setMapServerUrl(mapServerUrl);
    }

    /**
     * Setting the field to null after dispose keeps a second call from disposing the same machine
     * twice.
     */
    private void disposeStateMachine()
    {
        if(stateMachine != null) {
            stateMachine.dispose();
            stateMachine = null;
        }
    }

    /////////////////////////////////////////////////////////////////////////////
    // static methods 

    /**
     * Returns the Data SDK version in use.
     *
     * @return The version, as a string.
     */
    public static String getDataSDKVersion()
    {
        return VgILicenseManager.staticGetVersion();
    }

    /**
     * Returns the minimum required Data SDK version.
     *
     * @return The minimum required version, as a string.
     */
    public static String getMinDataSDKVersion()
    {
        // the license manager's minimum is used only when it compares greater than the built-in one
        return 1L == VersionUtils.compareVersions(
                VgILicenseManager.staticGetMinimumDataSDKVersion(),
                "2.1.3")
                ? VgILicenseManager.staticGetMinimumDataSDKVersion()
                : "2.1.3";
    }
    /**
     * Returns the current Library SDK version in use.
     *
     * @return The version, as a string.
     */
    public static String getVersion()
    {
        return "1.26.1";
    }

    /////////////////////////////////////////////////////////////////////////////
    // major methods

    /**
     * Associates a view to the specified anchor place.
     * @param id ID of the overlay view
     * @param view View to be synchronized with a place
     * @param placeId ID of the anchor place
     * @return true on success, false otherwise.
     * @see {@link #setOverlayAnchor(String, String)}
     */
    public boolean addOverlayView( String id, View view, String placeId )
    {
        // Short-circuit evaluation makes the result false without a bridge, matching the failure
        // return of the bridge call.
        return this.overlayViewBridge != null && this.overlayViewBridge.addOverlayView(id, view, placeId);
    }

    /**
     * Associates a view to the specified anchor place.
     * @param id ID of the overlay view
     * @param view View to be synchronized with a place
     * @param placeId ID of the anchor place
     * @param mode alignment mode for the overlay
     * @return true on success, false otherwise.
     * @see {@link #setOverlayAnchor(String, String)}
     */
    public boolean addOverlayView( String id, View view, String placeId, VMEAnchorMode mode)
    {
        return this.overlayViewBridge != null && this.overlayViewBridge.addOverlayView(id,view,placeId,mode);
    }

    /**
     * Associates a view to the specified position.
     * @param id ID of the overlay view
     * @param view View to be synchronized with a position
     * @param position Position to anchor overlay view to
     * @return true on success, false otherwise.
     * @see {@link #setOverlayAnchor(String, VMEPosition)}
     */
    public boolean addOverlayView( String id, View view, VMEPosition position )
    {
        return this.overlayViewBridge != null && this.overlayViewBridge.addOverlayView(id,view,position);
    }

    /**
     * Associates a view to the specified position.
     * @param id ID of the overlay view
     * @param view View to be synchronized with a position
     * @param position Position to anchor overlay view to
     * @param mode alignment mode for the overlay
     * @return true on success, false otherwise.
     * @see {@link #setOverlayAnchor(String,VMEPosition)}
     */
    public boolean addOverlayView( String id, View view, VMEPosition position, VMEAnchorMode mode )
    {
        return this.overlayViewBridge != null && this.overlayViewBridge.addOverlayView(id, view,position,mode);
    }

    /**
     * Add a place in the place data source.<br>
     *
     * @param name Name of the place
     * @param uri Uri of the place
     * @param placeData Place data content described in a Place JSON object
     * @param placePosition Anchor position of the place
     *
     * @return true if place was correctly added, false otherwise.
     *
     * @see VMEPlace
     */
    public boolean addPlace(
            String name,
            Uri uri,
            JSONObject placeData,
            VMEPosition placePosition )
    {
        return this.placeDataBridge != null && this.placeDataBridge.addPlace(name,uri,placeData,placePosition);
    }

    /**
     * Add a place in the place data source.<br>
     *
     * @param name Name of the place
     * @param uri Uri of the place
     * @param placeData Place data content described in a Place JSON object
     * @param placePosition Anchor position of the place
     * @param placeSize Size of the place
     * @param anchorMode Anchor mode of the place
     * @param altitudeMode Altitude mode of the place
     * @param displayMode Display mode of the place
     * @param orientation Orientation of the place
     * @param visibilityRamp Visibility ramp of the place
     *
     * @return true if place was correctly added, false otherwise.
     *
     * @see VMEPlace
     */
    public boolean addPlace(
            String name,
            Uri uri,
            JSONObject placeData,
            VMEPosition placePosition,
            VMEPlaceSize placeSize,
            VMEPlaceAnchorMode anchorMode,
            VMEPlaceAltitudeMode altitudeMode,
            VMEPlaceDisplayMode displayMode,
            VMEPlaceOrientation orientation,
            VMEPlaceVisibilityRamp visibilityRamp )
    {
        return this.placeDataBridge != null && this.placeDataBridge.addPlace(name, uri, placeData, placePosition, placeSize, anchorMode, altitudeMode, displayMode, orientation, visibilityRamp);
    }

    /**
     * Moves the map with an animation.
     *
     * @param update   Container class of the parameters describing the new view.
     * @param duration Animation duration.
     * @param callback Callback on the completion of the animation.
     */
    public void animateCamera(VMECameraUpdate update, float duration, VMEAnimationCallback callback)
    {
        if( this.mapBridge != null )
        {
            this.mapBridge.animateCameraWithCallback(update, duration, callback );
        }
    }

    /**
     * Moves the map with a default animation.
     *
     * @param update Container class of the parameters describing the new view.
     */
    public void animateCamera( VMECameraUpdate update )
    {
        if( this.mapBridge != null )
        {
            this.mapBridge.animateCamera( update );
        }
    }

    /**
     * Animates then moves the map with multiple operations.
     *
     * @param update Container class of the parameters describing the new view.
     */
    public void animateScene( VMESceneUpdate update )
    {
        if( this.mapBridge != null )
        {
            this.mapBridge.animateScene( update );
        }
    }

    /**
     * Computes a route with the parameters defined in a VMERouteRequest.
     * The callback method is called when the result is available.
     *
     * @param request  Container class of the parameters defining a route.
     * @param callback On route computation Callback
     * @see VMERouteRequest
     */
    public void computeRoute(VMERouteRequest request,VMEComputeRouteCallback callback)
    {
        if( this.routeBridge != null)
        {
            this.routeBridge.computeRoute(request, callback );
        }
    }

    /**
     * Creates a VMELocation object from an Android Location object.
     *
     * @param location Location object
     * @return VMELocation object created
     */
    public VMELocation createLocationFromLocation(Location location)
    {
        VMELocation result = null;
        if( this.locationBridge != null)
        {
            result = this.locationBridge.computeLocation(location );
        }
        return result;
    }

    /**
     * Creates a VMEPosition object from an Android Location object.
     *
     * @param location Location object
     * @return VMEPosition object created
     */
    public VMEPosition createPositionFromLocation(Location location)
    {
        VMEPosition result = null;
        if( this.locationBridge != null)
        {
            result = this.locationBridge.computePosition( location );
        }
        return result;
    }

    /**
     * Deletes the map with the name passed in parameter from the cache of the SDK.
     *
     * @param mapName Name of map to be deleted from the cache
     */
    public void deleteCachedMap(String mapName) throws FileNotFoundException
    {
        // Unlike most methods here, there is no null check, so this throws NullPointerException
        // when the machine failed to build.
        mapSettingsBridge.deleteCachedMap(mapName);
    }

    /**
     * Disposes the underlying state machine and its resources but keeps the view.
     */
    public void dispose()
    {
        if( this.stateMachine != null )
        {
            // The field is kept after disposal, so later calls still reach the disposed machine;
            // unloadMap or recreation is what replaces it.
            this.stateMachine.dispose();
        }
    }

    /**
     * Returns a list with the names of the attributes set for multimodal routes.
     *
     * @return List of attribute names
     */
    public List<String> getAttributes()
    {
        return ( this.routeBridge != null )
                ? this.routeBridge.getAttributeNames()
                : new ArrayList<String>();
    }

    /**
     * Get the MapDescriptor for a given map name in the cache.
     *
     * @param mapName Name of the map to get the MapDescriptor
     * @return MapDescriptor associated with the cached map
     */

    public VMEMapDescriptor getCachedMapDescriptor(String mapName)
    {
        // No null check on the settings bridge, as in deleteCachedMap.
        return mapSettingsBridge.getCachedMapDescriptor(mapName);
    }

    /**
     * Provides the context of the current camera point of view.
     *
     * @return Camera context
     * @see VMECameraContext
     */
    public VMECameraContext getCameraContext()
    {
        VMECameraContext result = null;
        if( this.cameraBridge != null)
        {
            result = this.cameraBridge.getContext();
        }
        return result;
    }

    /**
     * Returns the reason why the camera last moved.
     * @return the reason why the camera last moved
     */
    public VMECameraMoveReason getCameraMoveReason()
    {
        // ANIMATION is the fallback reported when there is no camera bridge.
        VMECameraMoveReason result = VMECameraMoveReason.ANIMATION;
        if( this.cameraBridge != null)
        {
            result = this.cameraBridge.getMoveReason();
        }
        return result;
    }

    /**
     * Get the category for a specified category ID.
     *
     * @param categoryID Category ID
     * @return Category object if it exists in the bundle
     * @see VMECategory
     */
    public VMECategory getCategory(String categoryID)
    {
        return ( this.placeDataBridge != null )
                ? this.placeDataBridge.getCategory(categoryID)
                : null;
    }

    public boolean getCompassHeadingMarkerVisible( )
    {
        // Without a location overlay bridge the marker is reported as visible, matching the other
        // visibility getters' default of true.
        return ( this.locationOverlayBridge != null )?this.locationOverlayBridge.isHeadingMarkerVisible():true;
    }

    /**
     * Returns the list of location tracking modes which the LocationTrackingButton toggles between.
     *
     * @return List of location tracking modes.
     */
    public List<VMELocationTrackingMode> getLocationTrackingButtonToggleModes()
    {
        // This default list of NONE then FOLLOW is only returned when no tracking bridge exists;
        // otherwise it is discarded.
        List<VMELocationTrackingMode> toggleModes = new ArrayList<>();
        toggleModes.add( VMELocationTrackingMode.NONE );
        toggleModes.add( VMELocationTrackingMode.FOLLOW );

        return ( this.locationTrackingBridge != null )
                ? this.locationTrackingBridge.getModes()
                : toggleModes;
    }

    /**
     * Returns the current location tracking mode.
     *
     * @return Current location tracking mode
     */
    public VMELocationTrackingMode getLocationTrackingMode( )
    {
        return ( this.locationTrackingBridge != null )
                ? this.locationTrackingBridge.getCurrentMode()
                : VMELocationTrackingMode.NONE;
    }

    /**
     * Get the mapHash property
     *
     * @return mapHash property
     */
    public String getMapHash()
    {
        // Without a settings bridge the string getters return an empty string, not null.
        return ( this.mapSettingsBridge != null )
                ? this.mapSettingsBridge.getMapHash()
                : "";
    }

    /**
     * Get the mapPath property.
     *
     * @return mapPath property
     */
    public String getMapPath()
    {
        return ( this.mapSettingsBridge != null )
                ? this.mapSettingsBridge.getMapPath()
                : "";
    }

    /**
     * Get the mapSecretCode property
     *
     * @return mapSecretCode property
     */
    public long getMapSecretCode()
    {
        return ( this.mapSettingsBridge != null )
                ? this.mapSettingsBridge.getMapSecretCode()
                : 0;
    }

    /**
     * Get the mapServerUrl property
     *
     * @return mapServerUrl property
     */
    public String getMapServerUrl( )
    {
        return ( this.mapSettingsBridge != null )?
                this.mapSettingsBridge.getMapServerUrl() :"";
    }

    /**
     * Returns a list with the names of the modalities used for multimodal routes.
     *
     * @return List of modality names
     */
    public List<String> getModalities()
    {
        return ( this.routeBridge != null )
                ? this.routeBridge.getModalityNames()
                : new ArrayList<String>();
    }

    public boolean getNavigationHeaderViewVisible()
    {
        return ( this.uiChoreographer != null )
                ? this.uiChoreographer.isRouteEnabled()
                : true;
    }

    /**
     * Get the Place for a specified place ID.
     *
     * @param placeId Place ID
     * @return Place object if it exists in the bundle
     */
    public VMEPlace getPlace(String placeId)
    {
        return ( this.placeDataBridge != null )
                ? this.placeDataBridge.getPlace(placeId)
                : null;
    }

    /**
     * Get the bounding positions of a Place
     *
     * @param placeId ID of the specified place
     * @return bounding positions of the specified place
     */
    public List<VMEPosition> getPlaceBoundingPositions(String placeId)
    {
        return ( this.placeDataBridge != null )
                ? this.placeDataBridge.getPlaceBounds(placeId)
                : new ArrayList<VMEPosition>();
    }

    /**
     * Get the anchor position of a Place
     *
     * @param placeId Place ID
     * @return anchor position of the place pointed by placeId
     */
    public VMEPosition getPlacePosition(String placeId)
    {
        return ( this.placeDataBridge != null )
                ? this.placeDataBridge.getPlaceCenter(placeId)
                : null;
    }

    /**
     * The promptUserToDownloadMap property determines whether to prompt the user
     * with a dialog when VMEMapView cannot find a map.
     * @return boolean value indicating if a prompt will appear to download a map
     */
    public boolean getPromptUserToDownloadMap()
    {
        return ( this.mapSettingsBridge != null )
                ? this.mapSettingsBridge.getPromptUserToDownloadMap()
                : true;
    }


    public boolean getSelectorViewVisible()
    {
        return ( this.uiChoreographer != null )
                ? this.uiChoreographer.isSelectorEnabled()
                : true;
    }

    /**
     * @return the current stateMachine
     */
    public VgAfStateMachine getStateMachine(){
        return stateMachine;
    }

    /**
     * Obtain the list of placeIDs tracked by the statistics
     */
    public List<String> getStatisticsTrackedPlaceIDs()
    {
        return ( this.statisticsBridge != null )
                ? this.statisticsBridge.getTrackedPlaceIds()
                : new ArrayList<String>();
    }

    /**
     * Statistics option to log any map activity
     */
    public boolean isStatisticsLog()
    {
        return ( this.statisticsBridge != null ) && this.statisticsBridge.isStatisticsEnabled();
    }

    /**
     * Statistics option to log any camera activity
     */
    public boolean isStatisticsLogCamera()
    {
        return ( this.statisticsBridge != null ) && this.statisticsBridge.isCameraLogged();
    }

    /**
     * Statistics option to log any user interest activity
     */
    public boolean isStatisticsLogInterest()
    {
        return ( this.statisticsBridge != null ) && this.statisticsBridge.isInterestLogged();
    }

    /**
     * Statistics option to log any user location activity
     */
    public boolean isStatisticsLogLocation()
    {
        return ( this.statisticsBridge != null ) && this.statisticsBridge.isLocationLogged();
    }

    /**
     * Loads the map by starting the underlying state machine.
     */
    public void loadMap()
    {
        // No null check: calling this when the state machine could not be created throws
        // NullPointerException.
        this.stateMachine.startMachine();
    }

    public void onPause()
    {
        // Pausing asks the machine to stop rendering the surface; onResume sends the same signal
        // with true. Both require a non-null machine.
        SurfaceRenderRequestSignal signal = new SurfaceRenderRequestSignal(false);
        stateMachine.sendBroadcast( signal );
    }

    public void onResume()
    {
        SurfaceRenderRequestSignal signal = new SurfaceRenderRequestSignal(true);
        stateMachine.sendBroadcast( signal );
    }

    /**
     * Query every category IDs in the bundle.
     * The returned list may be empty if there is no category in the bundle.
     *
     * @return List of category IDs
     */
    public List<String> queryAllCategoryIDs()
    {
        return ( this.placeDataBridge != null )
                ? this.placeDataBridge.getCategoryIds()
                : new ArrayList<String>();
    }

    /**
     * Query every place IDs in the bundle.
     *
     * @return List of place IDs
     */
    public List<String> queryAllPlaceIDs()
    {
        return ( this.placeDataBridge != null )
                ? this.placeDataBridge.getPlaceIds()
                : new ArrayList<String>();
    }

    /**
     * Async query places with a set of filters.
     *
     * @param filter   The set of filter
     * @param callback Callback with the list of places
     */
    public void queryPlaces(VMEPlaceFilter filter, VMEPlaceFilterCallback callback )
    {
        if( this.placeDataBridge != null)
        {
            this.placeDataBridge.computeRoutes(filter,callback );
        }
    }

    /**
     * Stop updating a previously added overlay view if it exists.
     *
     * @param id ID of the overlay view to stop updating.
     * @return true on success, false otherwise.
     * @see {@link #addOverlayView(String, View, String)}
     */
    public boolean removeOverlayView( String id )
    {
        return this.overlayViewBridge != null && this.overlayViewBridge.removeOverlayView(id);
    }

    /**
     * Remove a place with a specified place ID.
     *
     * @param placeId Place ID
     * @return true if place was correctly removed, false otherwise.
     */
    public boolean removePlace( String placeId )
    {
        return this.placeDataBridge != null && this.placeDataBridge.removePlace(placeId);
    }

    /**
     * Reset the color substitution of place with a specified place ID
     * @param placeId Place ID
     * @return true if the color on the specified place was correctly reset, false otherwise.
     */
    public boolean resetPlaceColor( String placeId )
    {
        return this.placeDataBridge != null && this.placeDataBridge.resetPlaceColor(placeId);
    }

    /**
     * Reset the color substitution of multiple places with a specified placeIds
     * @param placeIds Place IDs
     * @return true if the colors on the specified places was correctly reset, false otherwise.
     */
    public boolean resetPlaceColor( List<String> placeIds )
    {
        return ( this.placeDataBridge != null ) && this.placeDataBridge.resetPlaceColors(placeIds);
    }

    /**
     * Sets a VMEBuildingListener on the current state machine. More information in {@link VMEBuildingListener}
     * @param buildingListener the listener to set.
     */
    public void setBuildingListener( VMEBuildingListener buildingListener )
    {
        // Listener setters wrap the listener in a signal and broadcast it; they do not check for a
        // null machine.
        BuildingListener signal = new BuildingListener( this, buildingListener );
        stateMachine.sendBroadcast( signal );
    }

    /**
     * Sets a VMECameraListener on the current state machine. More information in {@link VMECameraListener}
     * @param cameraListener the listener to set.
     */
    public void setCameraListener( VMECameraListener cameraListener )
    {
        CameraListenerSignal signal = new CameraListenerSignal( this, cameraListener );
        stateMachine.sendBroadcast( signal );
    }


    public void setCompassHeadingMarkerVisible(boolean compassHeadingMarkerVisible )
    {
        if (this.locationOverlayBridge != null)
        {
            this.locationOverlayBridge.setHeadingMarkerVisible(compassHeadingMarkerVisible);
        }
    }

    /**
     * Specifies the attributes to be excluded from multimodal routes.
     *
     * @param attributes List of attribute names
     */
    public void setExcludedAttributes( List<String> attributes )
    {
        if (this.routeBridge != null)
        {
            this.routeBridge.setExcludedAttributes(attributes);
        }
    }

    /**
     * Specifies the modalities to be excluded from multimodal routes.
     *
     * @param modalities List of modality names
     */
    public void setExcludedModalities( List<String> modalities )
    {
        if (this.routeBridge != null)
        {
            this.routeBridge.setExcludedModalities(modalities);
        }
    }

    /**
     * Forces the current focus to the map view.
     */
    public void setFocusOnMap()
    {
        if( this.mapBridge != null )
        {
            this.mapBridge.resetView();
        }
    }

    /**
     * Sets a VMELifeCycleListener on the current state machine. More information in {@link VMELifeCycleListener}
     * @param lifeCycleListener the listener to set.
     */
    public void setLifeCycleListener( VMELifeCycleListener lifeCycleListener )
    {
        LifeCycleListenerSignal signal = new LifeCycleListenerSignal( this, lifeCycleListener );
        stateMachine.sendBroadcast( signal );
    }

    /**
     * Sets the list of location tracking modes which the LocationTrackingButton toggles between.<br>
     * Defaults to {@link VMELocationTrackingMode#NONE} and {@link VMELocationTrackingMode#FOLLOW}.
     *
     * @param locationTrackingButtonToggleModes List of location tracking modes.
     */
    public void setLocationTrackingButtonToggleModes(List<VMELocationTrackingMode> locationTrackingButtonToggleModes)
    {
        if( this.locationTrackingBridge != null )
        {
            this.locationTrackingBridge.setModes(locationTrackingButtonToggleModes);
        }
    }

    /**
     * Sets the location tracking mode.
     *
     * @param locationTrackingMode New location tracking mode.
     */
    public void setLocationTrackingMode(VMELocationTrackingMode locationTrackingMode)
    {
        if( this.locationTrackingBridge != null )
        {
            this.locationTrackingBridge.requestMode( locationTrackingMode );
        }
    }

    /**
     * Sets a VMELocationTrackingModeListener on the current state machine. More information in {@link VMELocationTrackingModeListener}
     * @param locationTrackingModeListener the listener to set.
     */
    public void setLocationTrackingModeListener( VMELocationTrackingModeListener locationTrackingModeListener )
    {
        LocationTrackingModeListener signal = new LocationTrackingModeListener( this, locationTrackingModeListener );
        stateMachine.sendBroadcast( signal );
    }

    /**
     * Sets the new map font
     *
     * @param mapFont Font name to set
     * @return true if font exists and was correctly set, false otherwise
     */
    public boolean setMapFont( String mapFont )
    {
        return this.styleBridge != null && this.styleBridge.setFont(mapFont);
    }

    /**
     * Set a new mapHash to the MapView
     *
     * @param mapHash New mapHash associated to the new map
     */
    public void setMapHash( String mapHash )
    {
        if( this.mapSettingsBridge != null )
        {
            this.mapSettingsBridge.setMapHash( mapHash );
        }
    }

    /**
     * Sets a VMEMapListener on the current state machine. More information in {@link VMEMapListener}
     * @param mapListener the listener to set.
     */
    public void setMapListener( VMEMapListener mapListener )
    {
        MapListener signal = new MapListener( this, mapListener );
        stateMachine.sendBroadcast( signal );
    }

    /**
     * Set a new map to the MapView with a path to the file.
     *
     * @param mapPath New mapPath
     */
    public void setMapPath( String mapPath )
    {
        if( this.mapSettingsBridge != null )
        {
            this.mapSettingsBridge.setMapPath( mapPath );
        }
    }

    /**
     * Set a new mapSecretCode to the MapView
     *
     * @param mapSecretCode New mapSecretCode
     */
    public void setMapSecretCode( int mapSecretCode )
    {
        if( this.mapSettingsBridge != null )
        {
            this.mapSettingsBridge.setMapSecretCode( mapSecretCode );
        }
    }

    /**
     * Set a new mapServerUrl to the MapView.
     *
     * @param mapServerUrl of the map server
     */
    public void setMapServerUrl( String mapServerUrl )
    {
        if( this.mapSettingsBridge != null )
        {
            this.mapSettingsBridge.setMapServerUrl( mapServerUrl );
        }
    }

    public void setNavigationHeaderViewVisible(boolean navigationHeaderViewVisible )
    {
        if (this.uiChoreographer != null)
        {
            this.uiChoreographer.setRouteEnabled(navigationHeaderViewVisible);
        }
    }

    /**
     * Updates a previously added overlay view anchor position if it exists.
     *
     * @param id  ID of the overlay view to update
     * @param anchor The new anchor for the view
     * @return true on success, false otherwise.
     * @see {@link #addOverlayView(String, View, VMEPosition)}
     */
    public boolean setOverlayAnchor( String id, VMEPosition anchor )
    {
        return this.overlayViewBridge != null && this.overlayViewBridge.setOverlayAnchor(id, anchor);
    }

    /**
     * Updates a previously added overlay view anchor place if it exists.
     *
     * @param id  ID of the overlay view to update
     * @param newAnchor The new anchor place for the view
     * @return true on success, false otherwise.
     * @see {@link #addOverlayView(String, View, String)}
     */
    public boolean setOverlayAnchor( String id, String newAnchor )
    {
        return this.overlayViewBridge != null && this.overlayViewBridge.setOverlayAnchor(id,newAnchor);
    }

    /**
     * Associates a color substitution to a place.
     *
     * @param placeId Place ID
     * @param color   New color of the place.
     * @return true if the color was correctly set, false otherwise.
     */
    public boolean setPlaceColor( String placeId, int color )
    {
        return this.placeDataBridge != null && this.placeDataBridge.colorPlace(placeId, color);
    }

    /**
     * Associates color substitutions to multiple places.
     *
     * @param colorMap Map with key = place ID, value = color to set
     * @return true if the colors were correctly set, false otherwise.
     */
    public boolean setPlaceColor( Map<String, Integer> colorMap )
    {
        return ( this.placeDataBridge != null ) && this.placeDataBridge.setPlaceColors(colorMap);
    }

    /**
     * Updates a place with a new data.
     *
     * @param placeId Place id of the Place to update
     * @param place   Place JSONObject
     * @return true if the place was correctly set, false otherwise.
     */
    public boolean setPlaceData(String placeId, JSONObject place)
    {
        return this.placeDataBridge != null && this.placeDataBridge.updatePlace(placeId, place);
    }

    /**
     * Sets a VMEPlaceListener on the current state machine. More information in {@link VMEPlaceListener}
     * @param placeListener the listener to set.
     */
    public void setPlaceListener( VMEPlaceListener placeListener )
    {
        PlaceListener signal = new PlaceListener( this, placeListener );
        stateMachine.sendBroadcast( signal );
    }

    /**
     * Updates a place's position with a new position
     *
     * @param placeId  Place id of the place
     * @param position The new position.
     * @param ground   Ground flag for the new position.
     * @return true if position was correctly set, false otherwise
     */
    public boolean setPlacePosition(String placeId, VMEPosition position, boolean ground)
    {
        return this.placeDataBridge != null && this.placeDataBridge.movePlace(placeId, position, ground);
    }

    /**
     * Modifies the display size of a place.
     *
     * @param placeId   Place id of the place
     * @param placeSize placeSize to apply
     * @param enclosing true to enclose, false otherwise
     * @return true if size was correctly set, false otherwise
     */
    public boolean setPlaceSize(String placeId, VMEPlaceSize placeSize, boolean enclosing)
    {
        return this.placeDataBridge != null && this.placeDataBridge.scalePlace(placeId, placeSize, enclosing);
    }

    /**
     * Sets whether the VMEMapView displays a dialog asking the user to download the map
     * when it cannot load the map.
     *
     * @param prompt promptUserToDownloadMap property value
     */
    public void setPromptUserToDownloadMap( boolean prompt )
    {
        if ( this.mapSettingsBridge != null )
        {
            this.mapSettingsBridge.setPromptUserToDownloadMap( prompt );
        }
    }

    public void setSelectorViewVisible(boolean selectorViewVisible)
    {
        if (this.uiChoreographer != null)
        {
            this.uiChoreographer.setSelectorEnabled(selectorViewVisible);
        }
    }

    public void setStatisticsLog(boolean enabled)
    {
        if (this.statisticsBridge !=null)
        {
            statisticsBridge.setStatisticsEnabled(enabled);
        }
    }

    public void setStatisticsLogCamera(boolean enabled)
    {
        if (this.statisticsBridge !=null)
        {
            statisticsBridge.setCameraLogged(enabled);
        }
    }

    public void setStatisticsLogInterest(boolean enabled)
    {
        if (this.statisticsBridge !=null)
        {
            statisticsBridge.setInterestLogged(enabled);
        }
    }

    public void setStatisticsLogLocation(boolean enabled)
    {
        if (this.statisticsBridge !=null)
        {
            statisticsBridge.setLocationLogged(enabled);
        }
    }

    public void setStatisticsTrackedPlaceIDs(List<String> requestedStatisticsTrackedPlaceIDs )
    {
        if (this.statisticsBridge != null)
        {
            this.statisticsBridge.setTrackedPlaceIds(requestedStatisticsTrackedPlaceIDs);
        }
    }

    /**
     * Show default place info for a placeId.
     *
     * @param placeId Place ID.
     */
    public void showPlaceInfo( String placeId )
    {
        if( this.placeInfoBridge != null )
        {
            this.placeInfoBridge.showPlaceInfo(placeId);
        }
    }

    /**
     * Shows a search view where the user can look for a place.
     * The selected place identifier is passed to the callback function.
     *
     * @param title    Title of the search view
     * @param callback Callback with the ID of the selected place
     * @see VMESearchViewCallback
     */
    public void showSearchViewWithTitle( String title, VMESearchViewCallback callback )
    {
        if( this.placeSearchBridge != null )
        {
            this.placeSearchBridge.startSearch(title, callback);
        }
    }

    /**
     * Unloads the current map by recreating the underlying state machine.
     */
    public void unloadMap()
    {
        // Re-runs the full setup: the old machine's views are removed and it is disposed, then a
        // new machine is built, bridges rebound, and the XML map settings reapplied. Settings and
        // listeners set at runtime are not carried over.
        initialize();
    }

    /**
     * Updates the camera with the given parameters.
     *
     * @param update Container class of the parameters describing the new view.
     */
    public void updateCamera( VMECameraUpdate update )
    {
        if( this.mapBridge != null )
        {
            this.mapBridge.moveCamera( update );
        }
    }

    /**
     * Updates the current location.
     *
     * @param location Location object
     */
    public void updateLocation( VMELocation location )
    {
        if( this.locationBridge != null )
        {
            this.locationBridge.broadcastLocation(location);
        }
    }

    /**
     * Updates place data.
     *
     * @param data A JSONObject describing the places
     */
    public void updatePlaceData( JSONObject data )
    {
        if( this.placeDataBridge != null )
        {
            this.placeDataBridge.addLocalizedJson(data);
        }
    }

    /**
     * Updates the current scene.
     *
     * @param update a SceneUpdate value object containing the options and elements to update
     * @see VMESceneUpdate
     */
    public void updateScene( VMESceneUpdate update )
    {
        if( this.mapBridge != null )
        {
            this.mapBridge.moveScene( update );
        }
    }
}
