/*
 * Drives the example activity from the map to place info, back, to search and back again, then
 * checks the order of the recorded events that are not scene updates.
 */
package com.renlevex.example;

import static org.junit.Assert.*;

import com.renlevex.visiomoveessential.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Each lifecycle callback comes as the map enters its state; setFocusOnMap gives the map back its focus. */
@RunWith(RobolectricTestRunner.class)
public class LifeCycleTest {

    @Test
    public void eachStateGivesItsCallbackAndSetFocusOnMapGivesMapDidGainFocus() {
        MapActivity activity = PlaceSelectionTest.startOnMap();
        activity.mapView.showPlaceInfo("shop");
        MapActivityTest.idle(1000);
        assertNotNull(activity.mapView.findViewById(R.id.placeInfoView));
        // Each setFocusOnMap must remove the panel just shown, as the null checks confirm.
        activity.mapView.setFocusOnMap();
        MapActivityTest.idle(1000);
        assertNull(activity.mapView.findViewById(R.id.placeInfoView));
        activity.mapView.showSearchViewWithTitle("Find", null);
        MapActivityTest.idle(1000);
        activity.mapView.setFocusOnMap();
        MapActivityTest.idle(1000);
        assertNull(activity.mapView.findViewById(R.id.locatePlaceBackground));

        List<String> lifeCycle = new ArrayList<>();
        for (String event : activity.events) {
            // Scene updates are left out because how many come depends on camera moves.
            if (!event.startsWith("mapSceneDidUpdate")) {
                lifeCycle.add(event);
            }
        }
        // Every return to the map adds its own mapDidGainFocus after the panel's display event.
        assertEquals(Arrays.asList("mapDidInitializeEngine", "mapDidLoad", "mapDidGainFocus",
                "mapDidDisplayPlaceInfo shop", "mapDidGainFocus", "mapDidDisplaySearch", "mapDidGainFocus"), lifeCycle);
    }
}
