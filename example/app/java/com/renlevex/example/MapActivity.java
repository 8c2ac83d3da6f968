/*
 * Hosts a single VMEMapView as the activity's whole content. onCreate reads where to load the map
 * from out of the launching intent's extras, attaches listeners, then starts loading. The
 * listeners record each lifecycle and scene callback into the public events list and keep the
 * latest scene, so outside code such as a test can read mapView, events and scene afterwards. Both
 * listeners are set before loadMap is called. The activity's resume, pause and destroy are
 * forwarded to the view.
 */
package com.renlevex.example;

import android.app.Activity;
import android.os.Bundle;

import com.renlevex.visiomoveessential.VMEMapView;
import com.renlevex.visiomoveessential.enums.VMEViewMode;
import com.renlevex.visiomoveessential.listeners.VMELifeCycleListener;
import com.renlevex.visiomoveessential.listeners.VMEMapListener;
import com.renlevex.visiomoveessential.models.VMERouteResult;
import com.renlevex.visiomoveessential.models.VMESceneContext;

import java.util.ArrayList;
import java.util.List;

/**
 * An app's screen that shows a map: the map view fills the activity, is pointed at the bundle
 * given in the intent's "mapPath" extra (the sample bundle by default), or at a map server with the
 * "mapServerUrl", "mapHash", "mapSecretCode" and "promptUserToDownloadMap" extras, and loads it.
 */
public class MapActivity extends Activity
{
    public static final String EXTRA_MAP_PATH = "mapPath";
    public static final String SAMPLE_MAP_PATH = "asset://sample.zip";
    public static final String EXTRA_MAP_SERVER_URL = "mapServerUrl";
    public static final String EXTRA_MAP_HASH = "mapHash";
    public static final String EXTRA_MAP_SECRET_CODE = "mapSecretCode";
    public static final String EXTRA_PROMPT_USER_TO_DOWNLOAD_MAP = "promptUserToDownloadMap";

    /**
     * Public so that code driving the activity can query the loaded map directly; it is null until
     * onCreate has run.
     */
    public VMEMapView mapView;
    /** What the map reported, in order, e.g. "mapDidLoad". */
    public final List<String> events = new ArrayList<>();
    /**
     * The scene context from the most recent mapSceneDidUpdate; it stays null until the first
     * update arrives.
     */
    public VMESceneContext scene;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mapView = new VMEMapView(this, null);
        setContentView(mapView);

        String mapPath = getIntent().getStringExtra(EXTRA_MAP_PATH);
        // Only the map path has a fallback: a missing extra means the bundled sample asset. An
        // absent server URL or hash is passed on to the view as null.
        mapView.setMapPath(mapPath != null ? mapPath : SAMPLE_MAP_PATH);
        mapView.setMapServerUrl(getIntent().getStringExtra(EXTRA_MAP_SERVER_URL));
        mapView.setMapHash(getIntent().getStringExtra(EXTRA_MAP_HASH));
        // An absent secret code becomes 0, and an absent prompt flag becomes true, through the
        // defaults given to getIntExtra and getBooleanExtra.
        mapView.setMapSecretCode(getIntent().getIntExtra(EXTRA_MAP_SECRET_CODE, 0));
        mapView.setPromptUserToDownloadMap(getIntent().getBooleanExtra(EXTRA_PROMPT_USER_TO_DOWNLOAD_MAP, true));
        mapView.setLifeCycleListener(new VMELifeCycleListener() {
            @Override
            public void mapDidInitializeEngine(VMEMapView view) { events.add("mapDidInitializeEngine"); }
            @Override
            public void mapDidLoad(VMEMapView view) { events.add("mapDidLoad"); }
            @Override
            public void mapDidGainFocus(VMEMapView view) { events.add("mapDidGainFocus"); }
            @Override
            public void mapDidDisplayPlaceInfo(VMEMapView view, String placeId) { events.add("mapDidDisplayPlaceInfo " + placeId); }
            @Override
            public void mapDidDisplaySearch(VMEMapView view) { events.add("mapDidDisplaySearch"); }
            @Override
            public void mapDidDisplayRouteSetup(VMEMapView view) { events.add("mapDidDisplayRouteSetup"); }
            @Override
            public void mapDidDisplayRoute(VMEMapView view, VMERouteResult route) { events.add("mapDidDisplayRoute"); }
        });
        mapView.setMapListener(new VMEMapListener() {
            @Override
            public void mapSceneDidUpdate(VMEMapView view, VMESceneContext sceneContext, VMEViewMode viewMode) {
                scene = sceneContext;
                // Logs the scene's string form, so events shows scene changes in order among the
                // lifecycle callbacks.
                events.add("mapSceneDidUpdate " + sceneContext);
            }
        });
        mapView.loadMap();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause()
    {
        // The view is paused before the activity's own pause, which mirrors onResume, where the
        // activity resumes first.
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        // The view is disposed before the activity tears down, and mapView must not be used after
        // this.
        mapView.dispose();
        super.onDestroy();
    }
}
