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

/** Job S16: "Go" in the place info opens the route setup; with a start chosen, its start button shows the route. */
@RunWith(RobolectricTestRunner.class)
public class RouteSetupTest {

    @Test
    public void goOpensTheRouteSetupAndItsStartDisplaysTheRoute() throws InterruptedException {
        MapActivity activity = PlaceSelectionTest.startOnMap();
        activity.mapView.showPlaceInfo("cafe");
        MapActivityTest.idle(1000);
        PlaceSelectionTest.tap(activity, activity.mapView.findViewById(R.id.goButton));
        assertTrue(activity.events.toString(), activity.events.contains("mapDidDisplayRouteSetup"));

        ListView waypoints = (ListView) ((ViewGroup) activity.mapView.findViewById(R.id.routeWaypointList)).getChildAt(0);
        waypoints.performItemClick(waypoints.getChildAt(0), 0, waypoints.getItemIdAtPosition(0));
        MapActivityTest.idle(1000);
        ListView places = SearchViewTest.type(activity, "rec");
        assertEquals(Arrays.asList("Reception"), SearchViewTest.names(places));
        places.performItemClick(places.getChildAt(0), 0, places.getItemIdAtPosition(0));
        MapActivityTest.idle(1000);

        View start = activity.mapView.findViewById(R.id.startRouteButton);
        assertTrue(start.isEnabled());
        // reception's node, the corridor (2 m, 15 m), cafe's node (2 m) at 1.2 m/s
        assertEquals("1 min (19 m)", ((TextView) activity.mapView.findViewById(R.id.routeInfoText)).getText().toString());
        PlaceSelectionTest.tap(activity, start);
        assertTrue(activity.events.toString(), activity.events.contains("mapDidDisplayRoute"));
        assertNotNull(activity.mapView.findViewById(R.id.routeView));
    }
}
