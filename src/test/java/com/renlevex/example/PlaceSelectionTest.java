/*
 * Robolectric tests that point the camera at a sample place, send a tap through the window at the
 * scene view's centre, and record in selected the ids a VMEPlaceListener receives. With a listener
 * returning false, the tap opens the place info view, whose close button gives the focus back to
 * the map. With one returning true, no info opens, yet showPlaceInfo still opens it without
 * calling the listener again. A tap on a building in global view goes to the building listener
 * instead. startOnMap and tap are static so other tests can reuse them.
 */
package com.renlevex.example;

import static com.renlevex.example.MapActivityTest.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.renlevex.visiomoveessential.R;
import com.renlevex.visiomoveessential.VMEMapView;
import com.renlevex.visiomoveessential.enums.VMEViewMode;
import com.renlevex.visiomoveessential.listeners.VMEBuildingListener;
import com.renlevex.visiomoveessential.listeners.VMEPlaceListener;
import com.renlevex.visiomoveessential.models.VMECameraUpdateBuilder;
import com.renlevex.visiomoveessential.models.VMEPosition;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** A tap on a place reaches the place listener and, unless it takes the place, opens the place's info. */
@RunWith(RobolectricTestRunner.class)
public class PlaceSelectionTest {

    /**
     * Ids in order of arrival; JUnit makes a new instance for each test method, so the list starts
     * empty in each.
     */
    private final List<String> selected = new ArrayList<>();

    /** The example app on the sample bundle, once the map has the focus (state MAP), where the user acts. */
    static MapActivity startOnMap() {
        return MapActivityTest.start(MapActivity.SAMPLE_MAP_PATH);
    }

    /** A user's tap at the centre of the view, e.g. of the map's scene, where the camera looks. */
    static void tap(MapActivity activity, View view) {
        // Window coordinates of the view's top-left corner; adding half the size gives the centre,
        // e.g. a view at (0, 100) sized 480x800 gives (240, 500).
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Dispatching on the decor view sends the events down the normal touch path, to whatever
        // view lies at that point.
        View window = activity.getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event comes at the same point, 50 ms after the down, making a short tap with no
        // movement.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // A second of looper time lets the map handle the tap and open any place info.
        idle(1000);
    }

    /** Looks at the target, as the given view mode shows it, and taps where the camera looks. */
    private static void tapOn(MapActivity activity, String target, VMEViewMode viewMode) {
        // Framing a single target centres it in the scene, so the tap at the scene's centre lands
        // on it.
        activity.mapView.updateCamera(new VMECameraUpdateBuilder()
                .setTargets(Collections.singletonList(target)).setViewMode(viewMode).build());
        idle(1000);
        tap(activity, activity.mapView.findViewById(R.id.sceneView));
    }

    /**
     * takesPlaces becomes the listener's return value: with true the place info stays closed, with
     * false it opens, as the tests check.
     */
    private MapActivity start(final boolean takesPlaces) {
        MapActivity activity = startOnMap();
        activity.mapView.setPlaceListener(new VMEPlaceListener() {
            @Override
            public boolean mapDidSelectPlace(VMEMapView view, String placeId, VMEPosition position) {
                // Recorded before returning, so every selection shows up whichever value is
                // returned.
                selected.add(placeId);
                return takesPlaces;
            }
        });
        return activity;
    }

    @Test
    public void aTapOnAPlaceShowsItsNameAndDescriptionAndItsCloseButtonGivesTheMapBack() {
        MapActivity activity = start(false);
        tapOn(activity, "cafe", VMEViewMode.FLOOR);
        assertEquals(Collections.singletonList("cafe"), selected);
        // The activity logs the info event together with the place id.
        assertTrue(activity.events.toString(), activity.events.contains("mapDidDisplayPlaceInfo cafe"));
        View info = activity.mapView.findViewById(R.id.placeInfoView);
        assertEquals("Cafe", ((TextView) info.findViewById(R.id.placeName)).getText().toString());
        WebView description = info.findViewById(R.id.webView);
        // The description is HTML loaded into a WebView; Robolectric's shadow keeps the last data
        // passed to loadDataWithBaseURL.
        assertTrue(shadowOf(description).getLastLoadDataWithBaseURL().data.contains("Coffee and snacks"));

        tap(activity, info.findViewById(R.id.closeButton));
        assertNull(activity.mapView.findViewById(R.id.placeInfoView));
        // Closing the info gives the focus back to the map, which is the last event logged.
        assertEquals("mapDidGainFocus", activity.events.get(activity.events.size() - 1));
    }

    @Test
    public void aPlaceTheListenerTakesOpensNoInfoShowPlaceInfoDoesAndBuildingsGoToTheBuildingListener() {
        MapActivity activity = start(true);
        tapOn(activity, "shop", VMEViewMode.FLOOR);
        assertEquals(Collections.singletonList("shop"), selected);
        assertNull(activity.mapView.findViewById(R.id.placeInfoView));

        // showPlaceInfo opens the info directly; selected still holds only shop afterwards, so the
        // listener was not called.
        activity.mapView.showPlaceInfo("shop");
        idle(1000);
        assertTrue(activity.events.toString(), activity.events.contains("mapDidDisplayPlaceInfo shop"));
        assertNotNull(activity.mapView.findViewById(R.id.placeInfoView));
        assertEquals(Collections.singletonList("shop"), selected);

        activity.mapView.setBuildingListener(new VMEBuildingListener() {
            @Override
            public boolean mapDidSelectBuilding(VMEMapView view, String buildingId, VMEPosition position) {
                selected.add("building " + buildingId);
                return true;
            }
        });
        // The global view makes the tap hit building B1. selected gains only the building entry,
        // so the place listener was not called for this tap.
        tapOn(activity, "B1", VMEViewMode.GLOBAL);
        assertEquals(Arrays.asList("shop", "building B1"), selected);
    }
}
