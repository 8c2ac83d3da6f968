/*
 * Turns map activity received as framework signals into JSON statistics events that are sent
 * through StatsLogger on the main thread. The activity covered is tracked place positions, place
 * selections, route requests, the user location and the camera's screen-center point. Each path
 * checks the TrackingConfig from StatisticsParamsUpdatedSignal, which holds an enabled switch and
 * per-kind flags. scheduleLocationReport, scheduleCameraReport and reportPlaces hold each kind, or
 * each place, to one send per 30 s window by posting a delayed rerun on handler, and newer data
 * replaces what that rerun will send. The position helper, site settings, place repository and map
 * name arrive through their own signals and must be present before reports that read them.
 */
package com.renlevex.visiomoveessential.internal.components;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.renlevex.abaf.api.Component;
import com.renlevex.abaf.api.SignalHandler;
import com.renlevex.abaf.runtime.VgAfComponent;
import com.renlevex.abaf.runtime.VgAfSignalHandler;
import com.renlevex.abaf.runtime.VgAfStateMachine;
import com.renlevex.libVisioMove.VgPosition;
import com.renlevex.visiomoveessential.VMEMapView;
import com.renlevex.visiomoveessential.internal.data.Site;
import com.renlevex.visiomoveessential.internal.data.StatsLogger;
import com.renlevex.visiomoveessential.internal.data.TrackingConfig;
import com.renlevex.visiomoveessential.internal.signals.BundleReadySignal;
import com.renlevex.visiomoveessential.internal.signals.CameraUpdateSignal;
import com.renlevex.visiomoveessential.internal.signals.LocationData;
import com.renlevex.visiomoveessential.internal.signals.MapTapGesture;
import com.renlevex.visiomoveessential.internal.signals.ParametersLoaded;
import com.renlevex.visiomoveessential.internal.signals.PlaceDataLoaded;
import com.renlevex.visiomoveessential.internal.signals.PlaceDataPosition;
import com.renlevex.visiomoveessential.internal.signals.PlaceInfo;
import com.renlevex.visiomoveessential.internal.signals.PositionUtilsReady;
import com.renlevex.visiomoveessential.internal.signals.RouteRequest;
import com.renlevex.visiomoveessential.internal.signals.StatisticsParamsUpdatedSignal;
import com.renlevex.visiomoveessential.internal.signals.SurfaceRenderRequestSignal;
import com.renlevex.visiomoveessential.internal.utils.LayoutDirectionUtils;
import com.renlevex.visiomoveessential.internal.utils.PlaceRepository;
import com.renlevex.visiomoveessential.internal.utils.PositionHelper;
import com.renlevex.visiomoveessential.models.VMELocation;
import com.renlevex.visiomoveessential.models.VMEPlace;
import com.renlevex.visiomoveessential.models.VMEPosition;
import com.renlevex.visiomoveessential.models.VMERouteRequest;
import com.renlevex.visiomoveessential.models.VMESceneContext;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Component
public class PositionReporter extends VgAfComponent
{

    private static final String TAG = "VisioMoveEssential";
  
    /**
     * Set by ViewportHandler; reportCamera uses it to pick the screen-center point and convert it
     * to a scene position.
     */
    private PositionHelper positionHelper;
    /**
     * Site settings from ParametersLoaded; positionToJson and reportCamera use them to resolve
     * layer or floor ids.
     */
    private Site sceneLayers;
    private VMELocation location; // Should be updated when a new position is received
    
    /**
     * Place repository from PlaceDataLoaded; onPlaceSelected drops selections whose id it cannot
     * resolve.
     */
    public PlaceRepository placeLookup;
    /**
     * Seconds since epoch, refreshed on every scheduleLocationReport call, including the delayed
     * rerun, and sent as the location message timestamp.
     */
    public Long lastLocationTimestamp;
    /**
     * Stays empty until BundleReadySignal carries a map descriptor; copied into every message.
     */
    public String mapName = "";
	private VMESceneContext sceneContext = null;
	private Handler handler = null;
	private Runnable cameraPollTask = null;
	private Runnable locationPollTask = null;
	/**
	 * Per place id, the millisecond start of its current 30 s throttle window.
	 */
	public HashMap<String, Long> placeWindowStart = new HashMap<String, Long>();
	/**
	 * Delayed reportPlaces Runnable per place id, so each place has at most one rerun pending.
	 */
	private HashMap<String, Runnable> placeTasks = new HashMap<String, Runnable>();
	/**
	 * Latest unsent position per place id; newer fixes overwrite older ones inside a window, and
	 * an entry is set to null once reported.
	 */
	private HashMap<String, PlaceDataPosition> pendingPlaces = new HashMap<String, PlaceDataPosition>();
	/**
	 * Seconds-since-epoch time of each place's latest fix, sent as the message timestamp instead
	 * of the send time.
	 */
	private HashMap<String, Long> placePositionTimes = new HashMap<String, Long>();
	private StatsLogger messageSender = StatsLogger.getInstance(this.mStateMachine.getContext());
	/**
	 * Millisecond times of the last sent location and camera reports; starting them at
	 * construction means the first report of each kind is deferred until 30 s after construction.
	 */
	public Long lastLocationReport = System.currentTimeMillis();
	public Long lastCameraReport = System.currentTimeMillis();
	
	/**
	 * Used until StatisticsParamsUpdatedSignal replaces it; every report path checks enabled
	 * first.
	 */
	private TrackingConfig reportSettings = new TrackingConfig();

    
    public PositionReporter(VgAfStateMachine aStateMachine, JSONObject attributes) throws JSONException {
        super(aStateMachine, attributes);
        // The no-argument Handler binds to the constructing thread's Looper, so throttled reruns
        // run on that thread.
        handler = new Handler();
       
    }
    
    /**
     * Common fields of each event: send time in seconds, map name (empty when null) and a fixed
     * version; callers add type and may overwrite timestamp.
     */
    private JSONObject createBaseMessage(){
    	JSONObject message = new JSONObject();
    	try {
			message.put("timestamp", System.currentTimeMillis() / 1000L);
			message.put("mapName", this.mapName != null ? this.mapName : "");
			message.put("version", "1");
		}
    	catch (Exception e) {
			e.printStackTrace();
		}
    	return message;
    }
    
    /**
     * Outside scenes get empty building and floor ids, while layerName always goes through
     * sceneLayers. Any exception leaves a partly filled object instead of failing the report.
     */
    private JSONObject positionToJson(VMEPosition position){
    	JSONObject pos = new JSONObject();
    	try {
			pos.put("lat", position.getLatitude());
			pos.put("lon", position.getLongitude());
			String building = "";
			String floor = "";
			if(!position.getScene().isOutside()){
				building = position.getScene().getBuildingID();
				floor = position.getScene().getFloorID();
			}
			pos.put("floor", floor);
			pos.put("building", building);
			pos.put("layerName", sceneLayers.resolveFloorId(position.getScene()));
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
    	return pos;
    }
    
    /**
     * Ignores places not listed in trackedPlaceIds; otherwise records the fix time, replaces the
     * pending position and opens a window only if none is open, so a newly seen place is first
     * reported 30 s later.
     */
    private void onPlacePositionChanged(PlaceDataPosition posData){
    	if(!reportSettings.enabled || reportSettings.trackedPlaceIds == null) return;
    	VMEPlace place = posData.place;
    	if(place == null || !Arrays.asList(reportSettings.trackedPlaceIds).contains(place.getID())){
    		return;
    	}
    	placePositionTimes.put(place.getID(), System.currentTimeMillis() / 1000L);
    	pendingPlaces.put(place.getID(), posData);
    	// An open window is kept, so repeated fixes do not push the send back.
    	if(placeWindowStart.get(place.getID()) == null){
    		placeWindowStart.put(place.getID(), System.currentTimeMillis());
    	}
    	// Goes over every pending place, not only this one.
    	reportPlaces();
    }
    
    private void onPlaceSelected(PlaceInfo placeSelection){
    	if(!reportSettings.enabled || !reportSettings.logInterest) return;
    	
    	VMEPlace place = placeLookup.getPlace(placeSelection.placeId);
    	if(place == null) return;
    	
    	JSONObject message = createBaseMessage();
		try {
			message.put("type", "selectPlace");
			message.put("id", placeSelection.placeId);
			message.put("name", place.getName());
			message.put("position", positionToJson(placeSelection.position));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		sendMessage(message);
    }
    
    /**
     * Origin and each destination become {id} for a String, {position} for a VMEPosition, and an
     * empty object for any other type.
     */
    private void onRouteRequest(VMERouteRequest routeRequest){
    	if(!reportSettings.enabled || !reportSettings.logInterest) return;
    	
    	JSONObject message = createBaseMessage();
    	try {
			message.put("type", "routing");
			JSONObject src = new JSONObject();
			if(routeRequest.getOrigin() instanceof String){
				src.put("id", routeRequest.getOrigin());
			}
			else if(routeRequest.getOrigin() instanceof VMEPosition){
				src.put("position", positionToJson((VMEPosition)routeRequest.getOrigin()));
			}
			message.put("src", src);
			
			JSONArray destinations = new JSONArray();
			for(Object dst : routeRequest.getDestinations()){
				JSONObject destination = new JSONObject();
				if(dst instanceof String){
					destination.put("id", dst);
				}
				else if(dst instanceof VMEPosition){
					destination.put("position", positionToJson((VMEPosition)dst));
				}
				destinations.put(destination);
			}
			message.put("dst", destinations);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sendMessage(message);
    }
    
    private void sendMessage(final JSONObject message){
    	// All sends are posted to the main looper, so messageSender.logEvent always runs on the main
    	// thread whatever thread the signal came from.
    	new Handler(Looper.getMainLooper()).post(new Runnable() {
			
			@Override
			public void run() {
				messageSender.logEvent(message);
			}
		});
    	
    }
    
    /**
     * Sends at once if 30 s have passed since the last camera report; otherwise arms one rerun for
     * the remainder. For example, 12000 ms after the last report it posts a rerun in 18000 ms, and
     * calls made meanwhile do nothing because cameraPollTask is set.
     */
    private void scheduleCameraReport(){
    	if(!reportSettings.enabled || !reportSettings.logCamera) return;
    	
    	Long timeSinceLastReport = System.currentTimeMillis() - lastCameraReport;
    	if(timeSinceLastReport >= 30000){
    		// Cancel an armed rerun so the immediate send is not followed by a second one.
    		if(cameraPollTask != null){
    			handler.removeCallbacks(cameraPollTask);
        		cameraPollTask = null;
    		}
    		// The window restarts only if a report was sent; when no point is picked the next call
    		// tries again straight away.
    		if(reportCamera()){
    			lastCameraReport = System.currentTimeMillis();
    		}
    	}
    	else{
    		// Schedule the report in 30s - timeSinceLastReport
    		if(cameraPollTask == null){
    			cameraPollTask = new Runnable() {
					
					@Override
					public void run() {
						scheduleCameraReport();
					}
				};
	    		handler.postDelayed(cameraPollTask, 30000 - timeSinceLastReport);
    		}
    	}
    }
    
    /**
     * Repeats the tracked-place check because the config may change between deferral and send.
     */
    private boolean reportPlacePosition(PlaceDataPosition posData){
    	if(!reportSettings.enabled || reportSettings.trackedPlaceIds == null) return false;
    	VMEPlace place = posData.place;
    	if(place == null || !Arrays.asList(reportSettings.trackedPlaceIds).contains(place.getID())){
    		return false;
    	}
    	JSONObject message = createBaseMessage();
		try {
			message.put("type", "position");
			message.put("id", place.getID());
			message.put("name", place.getName());
			message.put("position", positionToJson(posData.position));
			// Overrides the base timestamp with the time of the fix.
			if(placePositionTimes.get(place.getID()) != null){
				message.put("timestamp", placePositionTimes.get(place.getID()));
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		sendMessage(message);
    	return true;
    }
    
    /**
     * Same 30 s throttle as scheduleCameraReport, applied to the user location.
     */
    private void scheduleLocationReport(){
    	if(!reportSettings.enabled || !reportSettings.logLocation) return;
    	
    	Long timeSinceLastReport = System.currentTimeMillis() - lastLocationReport;
    	lastLocationTimestamp = System.currentTimeMillis() / 1000L;
    	if(timeSinceLastReport >= 30000){
    		if(locationPollTask != null){
    			handler.removeCallbacks(locationPollTask);
        		locationPollTask = null;
    		}
    		// reportLocation returns false until a location has been received, which leaves the
    		// window open for the next call.
    		if(reportLocation()){
    			lastLocationReport = System.currentTimeMillis();
    		}
    	}
    	else{
    		// Schedule the report in 30s - timeSinceLastReport
    		if(locationPollTask == null){
    			locationPollTask = new Runnable() {
					
					@Override
					public void run() {
						scheduleLocationReport();
					}
				};
	    		handler.postDelayed(locationPollTask, 30000 - timeSinceLastReport);
    		}
    	}
    }
    
    /**
     * Walks every pending place: entries whose window has reached 30 s are sent and their window
     * restarts, and the others get one delayed rerun of the whole method for the remainder. Sent
     * entries stay in the map as null and are skipped until new data arrives.
     */
    private void reportPlaces(){
    	for(Map.Entry<String, PlaceDataPosition> entry : pendingPlaces.entrySet()){
    		PlaceDataPosition posData = entry.getValue();
    		String id = entry.getKey();
    		if(posData == null){
    			continue;
    		}
    		Runnable task = placeTasks.get(id);
    		// placeWindowStart is set before reportPlaces is called, so every pending id has an
    		// entry here. It is reset after each send, so it marks the start of the current 30 s
    		// window per place, not the first sighting.
    		Long timeSinceFirstSeen = System.currentTimeMillis() - placeWindowStart.get(id);
    		if(timeSinceFirstSeen >= 30000){
    			if(task != null){
	    			handler.removeCallbacks(task);
	    			placeTasks.remove(id);
    			}
    			// If the place is no longer tracked, the entry stays pending and its window is not
    			// restarted.
    			if(reportPlacePosition(posData)){
    				placeWindowStart.put(id, System.currentTimeMillis());
    				// setValue on the iterated entry is allowed during iteration, unlike put or
    				// remove on the map.
    				entry.setValue(null);
    			}
    		}
    		else{
    			// Schedule the report in 30s - timeSinceFirstSeen
    			if(task == null){
	    			task = new Runnable() {
						
						@Override
						public void run() {
							reportPlaces();
						}
					};
					placeTasks.put(id, task);
		    		handler.postDelayed(task, 30000 - timeSinceFirstSeen);
    			}
    		}
    	}
    }
    
    /**
     * Called after a new config is stored, so only a switch to enabled sends it. If the package
     * lookup throws, the message is still sent without appID.
     */
    private void sendSessionInfo(){
    	if(!reportSettings.enabled) return;
    	
    	JSONObject message = createBaseMessage();
		try {
			message.put("type", "sessionInfo");
			message.put("appCodeName", "Android app");
			message.put("userAgent", android.os.Build.MODEL);
			message.put("appName", "");
			message.put("appVersion", "");
			message.put("language", LayoutDirectionUtils.getLanguageCode());
			message.put("deviceName", android.os.Build.DEVICE);
			message.put("platform", "Android");
			message.put("platformVersion", android.os.Build.VERSION.RELEASE);
			message.put("vendor", android.os.Build.BRAND);
			message.put("vendorSub", android.os.Build.MANUFACTURER);
			message.put("sdkVersion", VMEMapView.getVersion());
			message.put("sdkName", "VisioMoveEssential Android");
			
			Context context = this.mStateMachine.getContext();
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			String version = pInfo.versionName;
			
			message.put("appID", context.getPackageName() + " v" + version);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		sendMessage(message);
    }
    
    /**
     * Sends the latest stored location, tagged with id "location", with lastLocationTimestamp
     * overriding the send time.
     */
    private boolean reportLocation(){
    	if(!reportSettings.enabled ||  !reportSettings.logLocation || this.location == null) return false;
    	JSONObject message = createBaseMessage();
		try {
			message.put("type", "position");
			message.put("id", "location");
			message.put("position", positionToJson(this.location.getPosition()));
			if(lastLocationTimestamp != null){
				message.put("timestamp", lastLocationTimestamp);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		sendMessage(message);
		return true;
    }
    
    /**
     * Picks the scene point at (0.5, 0.5) into screenCenter and converts it using the floor
     * resolved from the last camera sceneContext. Returns false, sending nothing, when the pick
     * fails.
     */
    private boolean reportCamera(){
    	if(!reportSettings.enabled || !reportSettings.logCamera){
    		return false;
    	}
    	boolean didSend = false;
    	VgPosition screenCenter = new VgPosition();
    	boolean result = this.positionHelper.pickPoint(0.5, 0.5, screenCenter);
    	if(result){
    		JSONObject message = createBaseMessage();
    		try {
				message.put("type", "position");
				message.put("id", "camera");
				String floorId = this.sceneLayers.resolveFloorId(this.sceneContext);
				message.put("position", positionToJson(this.positionHelper.toScenePosition(screenCenter, floorId)));
			} catch (JSONException e) {
				e.printStackTrace();
			}
    		
    		sendMessage(message);
    		didSend = true;
    	}
    	// Runs on both paths, clearing the value held by getMSRS() on the temporary screenCenter.
    	screenCenter.getMSRS().set(null);
    	return didSend;
    }

    @SignalHandler(signal=SurfaceRenderRequestSignal.class)
    public class ReportToggleHandler extends VgAfSignalHandler {

        
        /**
         * renderNow true asks for a throttled camera report; false cancels any armed camera rerun
         * without changing lastCameraReport.
         */
        public void onReportToggled(SurfaceRenderRequestSignal signal)
        {
        	if(signal.renderNow){
        		PositionReporter.this.scheduleCameraReport();
        	}
        	else if(cameraPollTask != null){
	    		PositionReporter.this.handler.removeCallbacks(cameraPollTask);
	    		cameraPollTask = null;
        	}
        }

        public void handleSignal(Object aSignal)
        {
            onReportToggled((SurfaceRenderRequestSignal)aSignal);
        }
    }
    
    @SignalHandler(signal = PositionUtilsReady.class)
    public class ViewportHandler extends VgAfSignalHandler {

		public void onViewportChanged(PositionUtilsReady signal) {
			PositionReporter.this.positionHelper = signal.positionUtils;
		}
		public void handleSignal(Object aSignal) {
			onViewportChanged((PositionUtilsReady)aSignal);
		}
    	
    }
    
    @SignalHandler(signal = ParametersLoaded.class)
    public class SceneStateHandler extends VgAfSignalHandler {

		public void onSceneStateChanged(ParametersLoaded settings) {
			PositionReporter.this.sceneLayers = settings.settings;
		}
		public void handleSignal(Object aSignal) {
			onSceneStateChanged((ParametersLoaded)aSignal);
		}
    	
    }
    
    @SignalHandler(signal = PlaceDataLoaded.class)
    public class MapInfoHandler extends VgAfSignalHandler {

		public void onMapInfoChanged(PlaceDataLoaded info) {
			PositionReporter.this.placeLookup = info.places;
		}
		public void handleSignal(Object aSignal) {
			onMapInfoChanged((PlaceDataLoaded)aSignal);
		}
    	
    }
    
    @SignalHandler(signal=RouteRequest.class)
    public class PositionHandler extends VgAfSignalHandler {

        
        public void onPositionSignal(RouteRequest signal)
        {
        	onRouteRequest(signal.routeRequest);
        }

        public void handleSignal(Object aSignal)
        {
            onPositionSignal((RouteRequest)aSignal);
        }
    }
    
    @SignalHandler(signal=PlaceDataPosition.class)
    public class PlacePositionHandler extends VgAfSignalHandler {

        
        public void onPlacePosition(PlaceDataPosition signal)
        {
        	onPlacePositionChanged(signal);
        }

        public void handleSignal(Object aSignal)
        {
            onPlacePosition((PlaceDataPosition)aSignal);
        }
    }
    
    @SignalHandler(signal=PlaceInfo.class)
    public class PlaceSelectedHandler extends VgAfSignalHandler {

        
        public void onPlaceSelectedSignal(PlaceInfo signal)
        {
        	onPlaceSelected(signal);
        }

        public void handleSignal(Object aSignal)
        {
            onPlaceSelectedSignal((PlaceInfo)aSignal);
        }
    }
    
    @SignalHandler(signal=CameraUpdateSignal.class)
    public class SceneChangeHandler extends VgAfSignalHandler {

        
        public void onSceneChanged(CameraUpdateSignal signal)
        {
        	// Stored before scheduling so an immediate report resolves the floor from the new
        	// context.
        	PositionReporter.this.sceneContext = signal.sceneContext;
        	scheduleCameraReport();
        }

        public void handleSignal(Object aSignal)
        {
            onSceneChanged((CameraUpdateSignal)aSignal);
        }
    }
    
    @SignalHandler(signal=MapTapGesture.class)
    public class ReportTickHandler extends VgAfSignalHandler {

        
        public void onReportTick(MapTapGesture signal)
        {
        	scheduleCameraReport();
        }

        public void handleSignal(Object aSignal)
        {
            onReportTick((MapTapGesture)aSignal);
        }
    }
    
    @SignalHandler(signal = LocationData.class)
    public class LocationHandler extends VgAfSignalHandler{

		/**
		 * Null locations are ignored and the previous one is kept. The camera report here is sent
		 * directly, outside the 30 s throttle, and does not update lastCameraReport.
		 */
		public void onLocationChanged(LocationData loc){
            if(loc.location != null){
            	PositionReporter.this.location = loc.location;
            	scheduleLocationReport();
            	reportCamera();
            }
		}
		public void handleSignal(Object aSignal) {
			onLocationChanged((LocationData)aSignal);
		}
    	
    }

   
    @SignalHandler(signal = BundleReadySignal.class)
    public class MapNameHandler extends VgAfSignalHandler
    {
    
        public void onMapNameChanged(BundleReadySignal signal)
        {
            // Without a descriptor the previous map name is kept.
            if(signal.getMapDescriptor() != null){
            	PositionReporter.this.mapName = signal.getMapDescriptor().getName();
            }
        }
        
        public void handleSignal(Object aSignal)
        {
            onMapNameChanged((BundleReadySignal)aSignal);
        }
    }
    
    @SignalHandler(signal=StatisticsParamsUpdatedSignal.class)
    public class SessionInfoHandler extends VgAfSignalHandler {

        
        public void onSettingsChanged(StatisticsParamsUpdatedSignal signal)
        {
        	// A change of enabled in either direction calls sendSessionInfo, which sends only when
        	// the new config is enabled.
        	TrackingConfig oldSettings = PositionReporter.this.reportSettings;
        	PositionReporter.this.reportSettings = signal.params;
        	if(oldSettings.enabled != PositionReporter.this.reportSettings.enabled){
        		PositionReporter.this.sendSessionInfo();
        	}
        }

        public void handleSignal(Object aSignal)
        {
            onSettingsChanged((StatisticsParamsUpdatedSignal)aSignal);
        }
    }

    
    @Override
    public void dispose()
    {
        super.dispose();    
        if (handler != null) {
            // Removing with a null token drops every pending callback on this handler, including
            // place, camera and location reruns.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
       
        // Removes each placeTasks entry holding a non-null Runnable; their callbacks were already
        // dropped from handler above.
        Iterator<Map.Entry<String, Runnable>> taskIterator = placeTasks.entrySet().iterator();
        while(taskIterator.hasNext()){
        	Map.Entry<String, Runnable> taskEntry = taskIterator.next();
        	Runnable value = taskEntry.getValue();
    		if(value != null){
    			taskIterator.remove();
    		}
        }
        cameraPollTask = null;
        locationPollTask = null;
        messageSender = null;
    }

}
