/*
 * Starts the example MapActivity on the sample map and checks the map view's camera and scene
 * calls through what the activity records. Camera updates and animations must reach their target
 * places and call back, and requested pitch, heading and distance must be held to limits. The
 * floor selector must follow scene changes and drive them when tapped, and camera targets must
 * compare equal across reads. Each step is followed by MapActivityTest.idle so that queued
 * main-thread work runs before the checks: 100 for immediate updates, 2000 for animations.
 */
package com.renlevex.example;

import static com.renlevex.example.MapActivityTest.idle;
import static org.junit.Assert.*;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renlevex.visiomoveessential.R;
import com.renlevex.visiomoveessential.VMEMapView;
import com.renlevex.visiomoveessential.callbacks.VMEAnimationCallback;
import com.renlevex.visiomoveessential.enums.VMECameraMoveReason;
import com.renlevex.visiomoveessential.enums.VMEViewMode;
import com.renlevex.visiomoveessential.listeners.VMECameraListener;
import com.renlevex.visiomoveessential.models.VMECameraContext;
import com.renlevex.visiomoveessential.models.VMECameraDistanceRange;
import com.renlevex.visiomoveessential.models.VMECameraHeading;
import com.renlevex.visiomoveessential.models.VMECameraPitch;
import com.renlevex.visiomoveessential.models.VMECameraUpdateBuilder;
import com.renlevex.visiomoveessential.models.VMELatLng;
import com.renlevex.visiomoveessential.models.VMEPosition;
import com.renlevex.visiomoveessential.models.VMESceneUpdate;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** From the example app: the camera moves to its targets, the floor shown changes. */
@RunWith(RobolectricTestRunner.class)
public class CameraSceneTest {

    /**
     * Holds the altered copy of the sample bundle used by the last test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * A camera update aimed at one place, to which the tests add pitch, heading or distance.
     */
    private static VMECameraUpdateBuilder to(String placeId) {
        return new VMECameraUpdateBuilder().setTargets(Collections.singletonList(placeId));
    }

    /** The camera's context names where the camera is; it looks along its bearing and pitch at the place. */
    private static void assertLooksAt(MapActivity activity, String placeId) {
        VMEPosition place = activity.mapView.getPlacePosition(placeId);
        VMECameraContext camera = activity.mapView.getCameraContext();
        // Horizontal distance from the camera's target to the place: radius times the cosine of
        // the pitch, e.g. radius 100 at pitch -30 gives 86.6.
        double ahead = camera.getRadius() * Math.cos(Math.toRadians(camera.getPitch()));
        // The northward part of that distance in degrees of latitude, at about 111195 metres per
        // degree; e.g. 86.6 at bearing 0 gives about 0.00078, while at bearing 90 the cosine is
        // about zero and almost nothing is added.
        double north = ahead * Math.cos(Math.toRadians(camera.getBearing())) / 111195;
        // Longitude is compared with no offset and latitude with the northward one, each within
        // 1e-6 degrees; the place id is the failure message.
        assertEquals(placeId, place.getLongitude(), camera.getTarget().getLongitude(), 1e-6);
        assertEquals(placeId, place.getLatitude(), camera.getTarget().getLatitude() + north, 1e-6);
    }

    @Test
    public void theCameraMovesToItsTargetsAndReports() {
        MapActivity activity = MapActivityTest.start(MapActivity.SAMPLE_MAP_PATH);
        final int[] moves = {0};
        final int[] finished = {0};
        activity.mapView.setCameraListener(new VMECameraListener() {
            @Override
            public void mapCameraDidMove(VMEMapView view) { moves[0]++; }
        });

        // An immediate update: an idle of 100 suffices, the move reason is DEVELOPER_ANIMATION,
        // the listener fires exactly once and the floor becomes the restaurant's.
        activity.mapView.updateCamera(to("restaurant").build());
        idle(100);
        assertLooksAt(activity, "restaurant");
        assertEquals(VMECameraMoveReason.DEVELOPER_ANIMATION, activity.mapView.getCameraMoveReason());
        assertEquals("B1-F1", activity.scene.getFloorID());
        assertEquals(1, moves[0]);

        // An animation reports several moves on its way, so the count only has to pass 1.
        activity.mapView.animateCamera(to("shop").build());
        idle(2000);
        assertLooksAt(activity, "shop");
        assertEquals("B1-F0", activity.scene.getFloorID());
        assertTrue(moves[0] > 1);

        // With the 0.5 and callback arguments, didFinish must have run exactly once by the end of
        // the 2000 idle.
        activity.mapView.animateCamera(to("toilets").build(), 0.5f, new VMEAnimationCallback() {
            @Override
            public void didFinish() { finished[0]++; }
        });
        idle(2000);
        assertLooksAt(activity, "toilets");
        assertEquals(1, finished[0]);
    }

    /** The pitch is kept in [-89, -1], a heading that is not a number is 0, the distance stays in its range and the validator's. */
    @Test
    public void theCameraKeepsToItsLimits() {
        MapActivity activity = MapActivityTest.start(MapActivity.SAMPLE_MAP_PATH);
        activity.mapView.updateCamera(to("cafe").setPitch(VMECameraPitch.newPitch(10)).setHeading(VMECameraHeading.newHeading(90))
                .setDistanceRange(VMECameraDistanceRange.newAltitudeRange(100, 200)).build());
        idle(100);
        VMECameraContext camera = activity.mapView.getCameraContext();
        // A pitch of 10 is held at -1, the heading 90 is kept as the bearing, and the altitude
        // range 100 to 200 gives a radius of 100.
        assertEquals(-1, camera.getPitch(), 1e-9);
        assertEquals(90, camera.getBearing(), 1e-9);
        assertEquals(100, camera.getRadius(), 1e-6);

        activity.mapView.updateCamera(to("cafe").setPitch(VMECameraPitch.newPitch(-120)).setHeading(VMECameraHeading.newHeading(Float.NaN))
                .setDistanceRange(VMECameraDistanceRange.newAltitudeRange(50000, 60000)).build());
        idle(100);
        camera = activity.mapView.getCameraContext();
        // A pitch of -120 is held at -89, a NaN heading becomes a bearing of 0, and the altitude
        // range 50000 to 60000 ends at a radius of 10000.
        assertEquals(-89, camera.getPitch(), 1e-9);
        assertEquals(0, camera.getBearing(), 1e-9);
        assertEquals(10000, camera.getRadius(), 1e-3);

        activity.mapView.updateCamera(to("cafe").setPitch(VMECameraPitch.newPitch(-30))
                .setDistanceRange(VMECameraDistanceRange.newRadiusRange(100, 400)).build());
        idle(100);
        // The expected radius of 50 lies below the requested 100 to 400, so here a limit other
        // than the request decides the distance.
        assertEquals(50, activity.mapView.getCameraContext().getRadius(), 1e-6);
    }

    /**
     * Searches depth first for a floorName TextView showing name, then climbs to the view whose
     * parent is floorListView, which is the whole list row. Returns null when no such text is
     * found; a match must sit inside floorListView for the climb to stop.
     */
    private static View findFloorRow(View view, String name) {
        if (view instanceof TextView && view.getId() == R.id.floorName && name.equals(((TextView) view).getText().toString())) {
            while (((View) view.getParent()).getId() != R.id.floorListView) {
                view = (View) view.getParent();
            }
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View row = findFloorRow(((ViewGroup) view).getChildAt(i), name);
                if (row != null) {
                    return row;
                }
            }
        }
        return null;
    }

    /**
     * Returns the text of the selector's first direct TextView child, read by the tests as its
     * title, or null if there is none.
     */
    private static String title(View selector) {
        for (int i = 0; i < ((ViewGroup) selector).getChildCount(); i++) {
            if (((ViewGroup) selector).getChildAt(i) instanceof TextView) {
                return ((TextView) ((ViewGroup) selector).getChildAt(i)).getText().toString();
            }
        }
        return null;
    }

    /**
     * Sends a down event and, 50 ms later, an up event at (5, 5) in the view's coordinates, so the
     * row gets a real touch sequence instead of a performClick.
     */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    @Test
    public void theSceneChangesFloorAndTheSelectorFollows() {
        MapActivity activity = MapActivityTest.start(MapActivity.SAMPLE_MAP_PATH);
        // The last recorded event names the building and floor the scene now shows.
        activity.mapView.updateScene(VMESceneUpdate.newViewModeFloorID(VMEViewMode.FLOOR, "B1-F1"));
        idle(100);
        assertEquals("mapSceneDidUpdate VMESceneContext{Building ID=B1, Floor ID=B1-F1}",
                activity.events.get(activity.events.size() - 1));

        // Asking for building B1 with no floor shows B1-F0.
        activity.mapView.animateScene(VMESceneUpdate.newViewModeBuildingID(VMEViewMode.FLOOR, "B1"));
        idle(2000);
        assertEquals("B1-F0", activity.scene.getFloorID());

        View selector = activity.mapView.findViewById(R.id.selectorViewContainer);
        // Clicking the selector opens its floor list, whose rows the tap below selects.
        selector.performClick();
        idle(1000);
        View firstFloor = findFloorRow(selector, "First floor");
        assertNotNull(firstFloor);
        tap(firstFloor);
        idle(2000);
        assertEquals("B1-F1", activity.scene.getFloorID());
        // Once a floor is selected, the title joins the building name and the floor name.
        assertEquals("Main building, First floor", title(selector));

        // Outside, the site is shown and named.
        activity.mapView.animateScene(VMESceneUpdate.newViewMode(VMEViewMode.GLOBAL));
        idle(2000);
        assertEquals("Sample site", title(selector));

        // The selector is laid out again when the map is shown next.
        activity.mapView.setSelectorViewVisible(false);
        activity.mapView.showPlaceInfo("cafe");
        idle(1000);
        activity.mapView.setFocusOnMap();
        idle(1000);
        assertFalse(activity.mapView.getSelectorViewVisible());
        assertNull(activity.mapView.findViewById(R.id.selectorViewContainer));
    }

    @Test
    public void aCameraTargetSeenBeforeIsFoundInASet() {
        MapActivity activity = MapActivityTest.start(MapActivity.SAMPLE_MAP_PATH);
        activity.mapView.updateCamera(to("cafe").build());
        idle(100);
        // The target read after coming back to cafe must equal this one with the same hash, or the
        // set lookup fails.
        Set<VMELatLng> seen = new HashSet<>(Collections.singleton(activity.mapView.getCameraContext().getTarget()));
        activity.mapView.updateCamera(to("shop").build());
        idle(100);
        activity.mapView.updateCamera(to("cafe").build());
        idle(100);
        assertTrue(seen.contains(activity.mapView.getCameraContext().getTarget()));
    }

    /** A floor row that the list takes back for another building's floor shows that floor's description. */
    @Test
    public void aReusedFloorRowShowsTheDescriptionOfItsNewFloor() throws Exception {
        // Copies the sample into the temporary folder, swapping the layout's final closing braces
        // for text that adds building B2, Annex, whose one floor B2-F0 has the description
        // Storage.
        MapActivity activity = MapActivityTest.start(MapActivityTest.copyOfSample(folder.getRoot().toPath(), "vg_venue_layout.json",
                "\n    }\n  }\n}", "\n    },\n    \"B2\": {\"name\": \"Annex\", \"displayIndex\": 1, \"floors\": "
                + "{\"B2-F0\": {\"layer\": \"B2-L0\", \"name\": \"Annex ground\", \"description\": \"Storage\"}}}\n  }\n}"));
        View selector = activity.mapView.findViewById(R.id.selectorViewContainer);
        selector.performClick();
        idle(1000);
        assertNotNull(findFloorRow(selector, "First floor"));
        // The right button moves the selector to the next building, so the list now shows Annex's
        // floors.
        selector.findViewById(R.id.selectorViewRightButton).performClick();
        idle(1000);
        View row = findFloorRow(selector, "Annex ground");
        assertNotNull(row);
        TextView description = row.findViewById(R.id.floorDescription);
        assertEquals(View.VISIBLE, description.getVisibility());
        assertEquals("Storage", description.getText().toString());
    }
}
