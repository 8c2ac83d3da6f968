/*
 * Drives the SDK's search view inside the example activity. type writes into the platform search
 * field, found by its android id name, then alternates real sleeps with main-looper idling so the
 * list's filter can publish, and names reads the listed place names back. The callback appends
 * chosen place IDs, or "cancel", to results. The tests cover choosing and cancelling, the locate
 * button leading to place info, and a search asked for before the map has loaded.
 */
package com.renlevex.example;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renlevex.visiomoveessential.R;
import com.renlevex.visiomoveessential.VMEMapView;
import com.renlevex.visiomoveessential.callbacks.VMESearchViewCallback;
import com.renlevex.visiomoveessential.models.VMEPlace;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The search view lists the places whose name holds the typed text; a choice or a cancel reaches the callback. */
@RunWith(RobolectricTestRunner.class)
public class SearchViewTest {

    /**
     * JUnit builds a new instance for each test, so the list starts empty per test and keeps
     * callbacks in arrival order.
     */
    private final List<String> results = new ArrayList<>();
    private final VMESearchViewCallback callback = new VMESearchViewCallback() {
        @Override
        public void searchView(VMEMapView view, String placeId) { results.add(placeId); }
        @Override
        public void searchViewDidCancel(VMEMapView view) { results.add("cancel"); }
    };

    /** Types into the search field and waits for the list's filter to publish. */
    static ListView type(MapActivity activity, String text) throws InterruptedException {
        // The field is the platform SearchView's search_src_text inside locatePlaceBackground,
        // looked up by name through id.
        View search = activity.mapView.findViewById(R.id.locatePlaceBackground);
        ((TextView) search.findViewById(id(search, "search_src_text"))).setText(text);
        // Twenty rounds of 20 ms real sleep and 50 ms idling. The sleep lets filtering done off
        // the main thread proceed, and the idle runs what it posts back to the main looper.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(20);
            MapActivityTest.idle(50);
        }
        return search.findViewById(R.id.listView);
    }

    /**
     * getIdentifier returns 0 when no such platform id name exists.
     */
    static int id(View view, String name) {
        return view.getResources().getIdentifier("android:id/" + name, null, null);
    }

    /**
     * Each item is cast to VMEPlace, so a list holding anything else throws ClassCastException.
     */
    static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            names.add(((VMEPlace) list.getItemAtPosition(i)).getName());
        }
        return names;
    }

    @Test
    public void typedTextFiltersAndAChoiceOrCancelReachesTheCallback() throws InterruptedException {
        MapActivity activity = PlaceSelectionTest.startOnMap();
        activity.mapView.showSearchViewWithTitle("Where to?", callback);
        MapActivityTest.idle(500);
        assertTrue(activity.events.toString(), activity.events.contains("mapDidDisplaySearch"));
        // "re" matches Reception then Restaurant. Clicking position 1 sends "restaurant" to the
        // callback and removes the search view.
        ListView list = type(activity, "re");
        assertEquals(Arrays.asList("Reception", "Restaurant"), names(list));
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        MapActivityTest.idle(500);
        assertEquals(Arrays.asList("restaurant"), results);
        assertNull(activity.mapView.findViewById(R.id.locatePlaceBackground));

        // Reopened with the same callback, so results keeps the earlier choice. Tapping the
        // magnifier icon cancels and closes the view again.
        activity.mapView.showSearchViewWithTitle("Where to?", callback);
        MapActivityTest.idle(500);
        View search = activity.mapView.findViewById(R.id.searchView);
        PlaceSelectionTest.tap(activity, search.findViewById(id(search, "search_mag_icon")));
        assertEquals(Arrays.asList("restaurant", "cancel"), results);
        assertNull(activity.mapView.findViewById(R.id.locatePlaceBackground));
    }

    @Test
    public void theSearchButtonOpensTheSearchAndAChoiceSelectsThePlace() throws InterruptedException {
        MapActivity activity = PlaceSelectionTest.startOnMap();
        // The locate button opens the search without a test callback. A choice then opens that
        // place's info, reported with the place ID appended.
        PlaceSelectionTest.tap(activity, activity.mapView.findViewById(R.id.locatePlaceViewButton));
        ListView list = type(activity, "caf");
        assertEquals(Arrays.asList("Cafe"), names(list));
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        MapActivityTest.idle(1000);
        assertTrue(activity.events.toString(), activity.events.contains("mapDidDisplayPlaceInfo cafe"));
    }

    /** A search asked for while the map still loads stops nothing: the map gains the focus, and a search then opens as usual. */
    @Test
    public void aSearchAskedForWhileTheMapLoadsStopsNothing() throws InterruptedException {
        // Only create() runs here, so the map has not loaded and has no place IDs yet when the
        // first search is asked for.
        ActivityController<MapActivity> controller = Robolectric.buildActivity(MapActivity.class,
                new Intent().putExtra(MapActivity.EXTRA_MAP_PATH, MapActivity.SAMPLE_MAP_PATH)).create();
        MapActivity activity = controller.get();
        assertTrue(activity.mapView.queryAllPlaceIDs().isEmpty());
        activity.mapView.showSearchViewWithTitle("Where to?", callback);
        // Start and resume, then idle up to 100 times 100 ms until the map reports it gained
        // focus.
        controller.start().resume().visible();
        for (int i = 0; i < 100 && !activity.events.contains("mapDidGainFocus"); i++) {
            MapActivityTest.idle(100);
        }
        assertTrue(activity.events.toString(), activity.events.contains("mapDidGainFocus"));

        // After loading, a new search lists the same matches as on a map that was ready from the
        // start.
        activity.mapView.showSearchViewWithTitle("Where to?", callback);
        MapActivityTest.idle(500);
        assertEquals(Arrays.asList("Reception", "Restaurant"), names(type(activity, "re")));
    }
}
