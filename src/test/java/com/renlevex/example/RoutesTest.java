/*
 * Tests route computation on the sample map through the example activity. request builds a FASTEST
 * request from a place ID or a position. compute hands it to computeRoute with an Outcome callback
 * and idles the main looper until a result or a failure arrives, and route unwraps the result. The
 * tests cover lengths and durations under excluded attributes and modalities, the displayed
 * navigation list and instruction pager, rerouting after location updates, place filtering by
 * route through queryPlaces, destination ordering and maneuver sequences. Outcome and query's flag
 * are written by SDK callbacks and polled by the helpers' wait loops.
 */
package com.renlevex.example;

import static com.renlevex.example.MapActivityTest.idle;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.renlevex.visiomoveessential.R;
import com.renlevex.visiomoveessential.VMEMapView;
import com.renlevex.visiomoveessential.callbacks.VMEComputeRouteCallback;
import com.renlevex.visiomoveessential.callbacks.VMEPlaceFilterCallback;
import com.renlevex.visiomoveessential.enums.VMEFloorTransitionType;
import com.renlevex.visiomoveessential.enums.VMEManeuverType;
import com.renlevex.visiomoveessential.enums.VMERouteDestinationsOrder;
import com.renlevex.visiomoveessential.enums.VMERouteRequestType;
import com.renlevex.visiomoveessential.internal.views.VMEDrawerLayout;
import com.renlevex.visiomoveessential.models.VMELocation;
import com.renlevex.visiomoveessential.models.VMEPlaceFilter;
import com.renlevex.visiomoveessential.models.VMEPosition;
import com.renlevex.visiomoveessential.models.VMERouteRequest;
import com.renlevex.visiomoveessential.models.VMERouteResult;
import com.renlevex.visiomoveessential.models.VMESceneContext;
import com.renlevex.visiomoveessential.models.VMESegment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Routes from the example app on the sample bundle (compute a route, display and follow it, filter places by
 * route), and the routing rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class RoutesTest {

    /** What a computeRoute call gave: the result, or the failure label. */
    static class Outcome implements VMEComputeRouteCallback {
        /**
         * Returned from computeRouteDidFinish. Only the display test passes true, and it then
         * expects one mapDidDisplayRoute event; every other call passes false.
         */
        final boolean accept;
        /**
         * result and failure stay null until a callback fires. compute stops waiting as soon as
         * either is set, so both still null means neither callback ran within the wait.
         */
        VMERouteResult result;
        String failure;

        Outcome(boolean accept) { this.accept = accept; }

        /**
         * The result is stored before answering, so the caller can read it whether or not the
         * route is accepted for display.
         */
        @Override
        public boolean computeRouteDidFinish(VMEMapView view, VMERouteRequest request, VMERouteResult result) {
            this.result = result;
            return accept;
        }

        @Override
        public void computeRouteDidFail(VMEMapView view, VMERouteRequest request, String error) {
            failure = error;
        }
    }

    /**
     * origin is typed Object so one helper takes both place IDs and positions. Anything that is
     * not a String is cast to VMEPosition, so any other type throws ClassCastException.
     * Destinations are added in argument order, and order decides whether they are kept that way
     * (IN_ORDER) or reordered (CLOSEST, as the ordering test expects).
     */
    static VMERouteRequest request(VMERouteDestinationsOrder order, Object origin, String... destinations) {
        VMERouteRequest request = new VMERouteRequest(VMERouteRequestType.FASTEST, order);
        if (origin instanceof String) {
            request.setOrigin((String) origin);
        } else {
            request.setOrigin((VMEPosition) origin);
        }
        for (String destination : destinations) {
            request.addDestination(destination);
        }
        return request;
    }

    /**
     * Polls at most 100 times with 100 ms of main-looper idling each, so up to 10 s of idled time,
     * and returns early once either field is set.
     */
    static Outcome compute(MapActivity activity, boolean accept, VMERouteRequest request) {
        Outcome outcome = new Outcome(accept);
        activity.mapView.computeRoute(request, outcome);
        for (int i = 0; i < 100 && outcome.result == null && outcome.failure == null; i++) {
            idle(100);
        }
        return outcome;
    }

    /**
     * Passes accept false, so the route is computed but not shown. It returns null when the
     * computation failed or did not finish in time.
     */
    static VMERouteResult route(MapActivity activity, VMERouteDestinationsOrder order, String origin, String... destinations) {
        return compute(activity, false, request(order, origin, destinations)).result;
    }

    /**
     * Returns the first GO_UP segment, or null when the route never climbs. Callers use it only on
     * routes from the ground floor to the meeting room.
     */
    private static VMESegment floorChange(VMERouteResult result) {
        for (VMESegment segment : result.getSegments()) {
            if (segment.getManeuverType() == VMEManeuverType.GO_UP) {
                return segment;
            }
        }
        return null;
    }

    private static List<VMEManeuverType> maneuvers(VMERouteResult result) {
        List<VMEManeuverType> maneuvers = new ArrayList<>();
        for (VMESegment segment : result.getSegments()) {
            maneuvers.add(segment.getManeuverType());
        }
        return maneuvers;
    }

    /**
     * Counts exact matches only, so an event that carries a suffix, such as a place ID, is not
     * counted under its bare name.
     */
    private static int count(List<String> events, String event) {
        return Collections.frequency(events, event);
    }

    @Test
    public void computesRoutesOverTheGraphWithExclusions() {
        MapActivity activity = MapActivityTest.start(MapActivity.SAMPLE_MAP_PATH);
        VMERouteDestinationsOrder inOrder = VMERouteDestinationsOrder.IN_ORDER;

        // reception -> meeting: 2 + 2 + 4 m to the stair, 4.5 m up, 4 + 4 + 2 m; 18 m at 1.2 m/s and 20 s of stairs
        VMERouteResult stairs = route(activity, inOrder, "reception", "meeting");
        // 18 m of walking plus the 4.5 m rise gives 22.5 m. 18 m at 1.2 m/s is 15 s, and with 20 s
        // on the stairs that makes 35 s.
        assertEquals(22.5, stairs.getLength(), 0.2);
        assertEquals(35, stairs.getDuration(), 0.2);
        assertEquals(Collections.singletonList("meeting"), stairs.getDestinations());
        double length = 0;
        double duration = 0;
        // The segments must add up to the route's totals, and each one must carry a non-empty
        // path.
        for (VMESegment segment : stairs.getSegments()) {
            length += segment.getLength();
            duration += segment.getDuration();
            assertFalse(segment.getPath().isEmpty());
        }
        assertEquals(stairs.getLength(), length, 0.01);
        assertEquals(stairs.getDuration(), duration, 0.01);
        assertEquals(VMEFloorTransitionType.STAIRWAY, floorChange(stairs).getFloorTransitionType());

        // a place on each floor
        assertEquals(Arrays.asList("shop", "toilets"), route(activity, inOrder, "reception", "shop", "toilets").getDestinations());

        // the east lift: 36 m more on each floor and 30 s in the lift
        activity.mapView.setExcludedAttributes(Collections.singletonList("stairway"));
        // 76.5 m and 90 s agree with 72 m walked at 1.2 m/s (60 s), plus the same 4.5 m rise and
        // 30 s in the lift.
        VMERouteResult lift = route(activity, inOrder, "reception", "meeting");
        assertEquals(76.5, lift.getLength(), 0.3);
        assertEquals(90, lift.getDuration(), 0.3);
        assertEquals(VMEFloorTransitionType.ELEVATOR, floorChange(lift).getFloorTransitionType());

        // With both floor transitions excluded, the meeting room on the other floor cannot be
        // reached, so only the failure callback runs.
        activity.mapView.setExcludedAttributes(Arrays.asList("stairway", "lift"));
        Outcome unreachable = compute(activity, false, request(inOrder, "reception", "meeting"));
        assertNull(unreachable.result);
        assertNotNull(unreachable.failure);

        // null clears the exclusions, which the next route to the cafe proves. Excluding every
        // modality the map reports then makes even that route fail.
        activity.mapView.setExcludedAttributes(null);
        assertNotNull(route(activity, inOrder, "reception", "cafe"));
        activity.mapView.setExcludedModalities(activity.mapView.getModalities());
        assertNotNull(compute(activity, false, request(inOrder, "reception", "cafe")).failure);
    }

    @Test
    public void displaysTheRouteListsAndPagesItsInstructionsAndReroutes() throws InterruptedException {
        MapActivity activity = MapActivityTest.start(MapActivity.SAMPLE_MAP_PATH);
        // accept is true here, so the computed route is displayed; the idle lets that happen
        // before events are counted.
        VMERouteResult route = compute(activity, true,
                request(VMERouteDestinationsOrder.IN_ORDER, "reception", "meeting")).result;
        idle(1000);
        assertEquals(1, count(activity.events, "mapDidDisplayRoute"));

        ListView list = activity.mapView.findViewById(R.id.navigationList);
        ViewPager pager = activity.mapView.findViewById(R.id.instructionPager);
        View next = activity.mapView.findViewById(R.id.navigationViewNextButton);
        View previous = activity.mapView.findViewById(R.id.navigationViewPreviousButton);
        // There is one list row and one pager page per segment. The pager starts on the first
        // instruction, with previous hidden.
        assertEquals(route.getSegments().size(), list.getAdapter().getCount());
        assertEquals(route.getSegments().size(), pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        assertEquals(View.INVISIBLE, previous.getVisibility());
        // Paging forward reveals previous and leaves the navigation drawer closed.
        PlaceSelectionTest.tap(activity, next);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, previous.getVisibility());
        assertFalse(((VMEDrawerLayout) activity.mapView.findViewById(R.id.navigationDrawer)).isOpened());
        PlaceSelectionTest.tap(activity, previous);
        assertEquals(0, pager.getCurrentItem());

        // the user walks east on the ground floor, 31 m away from the route by the west stair
        VMESceneContext groundFloor = new VMESceneContext("B1", "B1-F0");
        activity.mapView.updateLocation(new VMELocation(new VMEPosition(45.7641078, 4.8359764, 0, groundFloor), 0, 5));
        idle(1500);
        Thread.sleep(1100); // the SDK takes one location a second, by the wall clock
        VMEPosition here = new VMEPosition(45.7641078, 4.8359700, 0, groundFloor);
        activity.mapView.updateLocation(new VMELocation(here, 0, 5));
        idle(1500);
        // The second fix, away from the route, triggers a reroute and a second display.
        assertEquals(2, count(activity.events, "mapDidDisplayRoute"));
        // The route is recomputed from the user's position only for comparison: its segment count
        // differs from the first route's, and the list was refreshed to match it.
        VMERouteResult fromHere = compute(activity, false,
                request(VMERouteDestinationsOrder.IN_ORDER, here, "meeting")).result;
        assertNotEquals(route.getSegments().size(), fromHere.getSegments().size());
        assertEquals(fromHere.getSegments().size(), list.getAdapter().getCount());
    }

    @Test
    public void filtersPlacesByRouteInTheFiltersOrder() {
        MapActivity activity = MapActivityTest.start(MapActivity.SAMPLE_MAP_PATH);
        // from the reception: the shop 32 m, the cafe 19 m, the meeting room on the other floor
        VMEPlaceFilter filter = new VMEPlaceFilter("reception");
        filter.setRestrictToPlaceIDs(Arrays.asList("shop", "meeting", "cafe"));
        // Meeting drops out and the order follows the filter's ID list, not distance (cafe is the
        // nearer). A 30 m radius then keeps the cafe at 19 m and drops the shop at 32 m.
        assertEquals(Arrays.asList("shop", "cafe"), query(activity, filter));
        filter.setRadius(30.0);
        assertEquals(Collections.singletonList("cafe"), query(activity, filter));
    }

    /**
     * Gathers each result's destinations in callback order. The one-element array lets the
     * anonymous callback set a flag the method can read, and the wait mirrors compute's: up to 100
     * polls of 100 ms.
     */
    private static List<Object> query(MapActivity activity, VMEPlaceFilter filter) {
        final List<Object> places = new ArrayList<>();
        final boolean[] finished = {false};
        activity.mapView.queryPlaces(filter, new VMEPlaceFilterCallback() {
            @Override
            public void placeFilterDidFinish(VMEMapView view, VMEPlaceFilter placeFilter, List<VMERouteResult> results) {
                for (VMERouteResult result : results) {
                    places.addAll(result.getDestinations());
                }
                finished[0] = true;
            }
        });
        for (int i = 0; i < 100 && !finished[0]; i++) {
            idle(100);
        }
        // Fails the test when the callback never ran, instead of returning an empty list that
        // could pass for no match.
        assertTrue(finished[0]);
        return places;
    }

    @Test
    public void destinationsOrderAndManeuversFromConsecutiveInstructions() {
        MapActivity activity = MapActivityTest.start(MapActivity.SAMPLE_MAP_PATH);
        // the building B1 has no node: it is left out, and the others are reported in visiting order
        VMERouteResult closest = route(activity, VMERouteDestinationsOrder.CLOSEST, "reception", "toilets", "B1", "cafe");
        // CLOSEST visits the cafe before the toilets and drops B1. IN_ORDER keeps the given order
        // and so covers more ground.
        assertEquals(Arrays.asList("cafe", "toilets"), closest.getDestinations());
        VMERouteResult given = route(activity, VMERouteDestinationsOrder.IN_ORDER, "reception", "toilets", "B1", "cafe");
        assertEquals(Arrays.asList("toilets", "cafe"), given.getDestinations());
        assertTrue(given.getLength() > closest.getLength());

        // a waypoint where the next instruction leads to the next destination, up or down where it is on another floor
        List<VMEManeuverType> up = maneuvers(route(activity, VMERouteDestinationsOrder.IN_ORDER, "reception", "cafe", "meeting"));
        // The cafe stop shows as a WAYPOINT before the climb to the meeting room, and the last
        // maneuver is END.
        assertTrue(up.toString(), up.indexOf(VMEManeuverType.WAYPOINT) >= 0
                && up.indexOf(VMEManeuverType.WAYPOINT) < up.indexOf(VMEManeuverType.GO_UP));
        assertEquals(VMEManeuverType.END, up.get(up.size() - 1));
        // A single destination on the floor below yields GO_DOWN and no waypoint.
        List<VMEManeuverType> down = maneuvers(route(activity, VMERouteDestinationsOrder.IN_ORDER, "meeting", "reception"));
        assertTrue(down.toString(), down.contains(VMEManeuverType.GO_DOWN) && !down.contains(VMEManeuverType.WAYPOINT));
        assertEquals(VMEManeuverType.END, down.get(down.size() - 1));
    }

    @Test
    public void aFloorTheMapDoesNotHaveMatchesNoPlaceOnTheTargetsLayer() {
        MapActivity activity = MapActivityTest.start(MapActivity.SAMPLE_MAP_PATH);
        // B1-F9 is a floor the map lacks, so a filter centred there finds no place at all.
        VMEPosition unknownFloor = new VMEPosition(45.7640449, 4.8355773, 0, new VMESceneContext("B1", "B1-F9"));
        assertEquals(Collections.emptyList(), query(activity, new VMEPlaceFilter(unknownFloor)));
    }
}
