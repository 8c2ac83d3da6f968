package com.renlevex.example;

import static org.junit.Assert.*;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.renlevex.visiomoveessential.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * "Go" in the place info opens the route setup; with a start chosen, its accessible-route toggle leaves out the
 * stairway and its start button shows the route.
 */
@RunWith(RobolectricTestRunner.class)
public class RouteSetupTest {

    @Test
    public void goOpensTheRouteSetupAndItsStartDisplaysTheRoute() throws InterruptedException {
        // The map has to be showing before the place info is asked for; the idle lets the info
        // finish showing before its go button is looked up.
        MapActivity activity = PlaceSelectionTest.startOnMap();
        activity.mapView.showPlaceInfo("meeting");
        MapActivityTest.idle(1000);
        PlaceSelectionTest.tap(activity, activity.mapView.findViewById(R.id.goButton));
        assertTrue(activity.events.toString(), activity.events.contains("mapDidDisplayRouteSetup"));

        // The waypoint list is the first child of its container. Tapping row 0 opens a search, and
        // the place chosen there fills that waypoint.
        ListView waypoints = (ListView) ((ViewGroup) activity.mapView.findViewById(R.id.routeWaypointList)).getChildAt(0);
        waypoints.performItemClick(waypoints.getChildAt(0), 0, waypoints.getItemIdAtPosition(0));
        MapActivityTest.idle(1000);
        ListView places = SearchViewTest.type(activity, "rec");
        assertEquals(Arrays.asList("Reception"), SearchViewTest.names(places));
        places.performItemClick(places.getChildAt(0), 0, places.getItemIdAtPosition(0));
        MapActivityTest.idle(1000);

        View start = activity.mapView.findViewById(R.id.startRouteButton);
        // The start button is checked only once a waypoint has been chosen.
        assertTrue(start.isEnabled());
        TextView info = activity.mapView.findViewById(R.id.routeInfoText);
        // reception's node (2 m), the corridor (2 m, 4 m), the stair (4.5 m up, 20 s), then 4 + 4 + 2 m at 1.2 m/s
        assertEquals("1 min (23 m)", info.getText().toString());
        // on the default screen, a touch on the accessible-route toggle leaves out the stairway: the route takes the lift
        PlaceSelectionTest.tap(activity, activity.mapView.findViewById(R.id.accessibilityButton));
        // This matches the lift route in RoutesTest: about 76.5 m and 90 s, shown as 76 m and 2
        // min.
        assertEquals("2 min (76 m)", info.getText().toString());
        PlaceSelectionTest.tap(activity, start);
        assertTrue(activity.events.toString(), activity.events.contains("mapDidDisplayRoute"));
        assertNotNull(activity.mapView.findViewById(R.id.routeView));
    }
}
