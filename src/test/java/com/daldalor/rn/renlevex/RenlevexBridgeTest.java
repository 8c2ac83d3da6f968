/*
 * Drives the map view and the native module end to end through the host: render builds a fresh
 * activity and host, renders the view with the given props plus fixed map options and a two-floor
 * altitude table, and blocks until mapDidLoad. Module calls go through call, which then lets the
 * host run so that queued engine work and the events it raises finish before the assertions.
 * Results are read in three ways: event payloads the host has collected, child views found by type
 * or ID, and the engine's own data, queried through the surface view's application. Each test
 * starts with its own render.
 */
package com.daldalor.rn.renlevex;

import static org.junit.Assert.*;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daldalor.rn.renlevex.example.RenlevexHost;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableMap;
import com.renlevex.libVisioMove.VgIApplication;
import com.renlevex.libVisioMove.VgColor;
import com.renlevex.libVisioMove.VgPoint;
import com.renlevex.libVisioMove.VgQuery;
import com.renlevex.libVisioMove.VgSpatialList;
import com.renlevex.libVisioMove.VgSurfaceView;
import com.renlevex.visiomoveessential.VMEMapView;
import com.renlevex.visiomoveessential.models.VMECameraContext;
import com.renlevex.visiomoveessential.models.VMECameraHeading;
import com.renlevex.visiomoveessential.models.VMECameraUpdateBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * RenlevexVisiomapView and the module Renlevex as React Native runs them, through the
 * host's part (RenlevexHost), on the sample map asset; and the manager's checks on its props.
 */
@RunWith(RobolectricTestRunner.class)
public class RenlevexBridgeTest {

    /**
     * The fixed location used by every location prop; markerLayers matches engine points against
     * these values to within 1e-7 degrees.
     */
    private static final double LATITUDE = 45.7641078;
    private static final double LONGITUDE = 4.8357575;

    /**
     * Both fields are replaced on each render; map is the root view the host returned.
     */
    private RenlevexHost host;
    private View map;

    /** Renders the view on the sample map with these props besides its options, and waits for the load. */
    private void render(Object... props) throws Exception {
        // Props come as alternating key and value pairs for JavaOnlyMap.of; the options and
        // altitudesMap pairs are appended after the caller's.
        List<Object> all = new ArrayList<>(Arrays.asList(props));
        // altitudesMap maps altitude ranges to floors: -1 to 4 is B1-F0 and 4.5 to 9 is B1-F1, so
        // altitude 2 lands on B1-F0 and altitude 6 on B1-F1.
        all.addAll(Arrays.asList("options", JavaOnlyMap.of("mapHash", "sample", "mapPath", "sample.zip", "autoUpdate", 1),
                "altitudesMap", JavaOnlyArray.of(
                        JavaOnlyMap.of("from", -1.0, "to", 4.0, "buildingId", "B1", "floorId", "B1-F0"),
                        JavaOnlyMap.of("from", 4.5, "to", 9.0, "buildingId", "B1", "floorId", "B1-F1"))));
        host = new RenlevexHost(Robolectric.buildActivity(Activity.class).setup().get());
        map = host.render("RenlevexVisiomapView", JavaOnlyMap.of(all.toArray()));
        // Rendering is not complete until the map asset has loaded, so every test blocks on
        // mapDidLoad before it touches the view.
        host.waitFor("mapDidLoad", 60000);
    }

    private void settle() {
        // Runs the host for 3000 so that posted engine tasks and the events they raise complete;
        // tests call this after each change they then assert on.
        host.run(3000);
    }

    private static ReadableMap location(double altitude) {
        // Only the altitude varies between calls, and through altitudesMap it selects the floor.
        return JavaOnlyMap.of("latitude", LATITUDE, "longitude", LONGITUDE, "altitude", altitude, "accuracy", 3.0);
    }

    private RenlevexHost.Answer call(String method, Object... args) throws Exception {
        // The answer records how the module's promise settled; settle runs after the call so that
        // the answer is filled in before the caller reads it.
        RenlevexHost.Answer answer = host.call("Renlevex", method, args);
        settle();
        return answer;
    }

    private List<String> events(String event) {
        // Keeps the string form of each payload whose event key matches, so tests can count events
        // or search the text for an ID such as a floor.
        List<String> found = new ArrayList<>();
        for (ReadableMap payload : host.events) {
            if (event.equals(payload.getString("event"))) {
                found.add(payload.toString());
            }
        }
        return found;
    }

    /** A tap as the user's finger gives it, at the middle of the view. */
    private void tap() {
        // Both events share one down time and the up comes 50 later; a down and an up at the same
        // centre pixel make a single tap.
        long now = SystemClock.uptimeMillis();
        int x = map.getWidth() / 2;
        int y = map.getHeight() / 2;
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    /**
     * Depth-first search that returns the first view of the type, the starting view included, or
     * null when there is none.
     */
    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private VMEMapView mapView() {
        // The map view sits somewhere inside the rendered root, so it is looked up by type.
        return find(map, VMEMapView.class);
    }

    private VgIApplication engine() {
        // The engine is reached through the surface view, so assertions read the engine's own
        // state rather than what the SDK reports.
        return find(map, VgSurfaceView.class).getApplication();
    }

    /** The layers of the engine's points at the user's location: the position marker's. */
    private Set<String> markerLayers() {
        Set<String> layers = new HashSet<>();
        // Queries every point object in the engine; only those at the test location are kept, and
        // their layer names show which floor the marker is drawn on.
        VgSpatialList points = engine().editEngine().execute(new VgQuery().where("class", VgQuery.Operator.eEquals, "Vg3DModule::VgPoint"));
        for (int i = 0; i < points.size(); i++) {
            VgPoint point = (VgPoint) points.get(i).get();
            if (Math.abs(point.getPosition().getMXOrLongitude() - LONGITUDE) < 1e-7
                    && Math.abs(point.getPosition().getMYOrLatitude() - LATITUDE) < 1e-7) {
                layers.add(point.getLayer().get().getName());
            }
        }
        return layers;
    }

    /** The colour the engine keeps for the place's top, as 0xRRGGBB, or null when the place has its own. */
    private Integer placeColor(String placeId) {
        VgColor color = engine().editMapModule().getPlaceColor(placeId);
        if (color == null) {
            return null;
        }
        // Scales each channel from 0..1 to 0..255 and packs them as 0xRRGGBB: red 1, green 0.533
        // and blue 0 round to 255, 136 and 0, which gives 0xFF8800.
        return Math.round(color.getMRed() * 255) << 16 | Math.round(color.getMGreen() * 255) << 8 | Math.round(color.getMBlue() * 255);
    }

    @Test
    public void mapLoadsAndEventsReachJavaScript() throws Exception {
        render();
        // Loading must also give the map focus exactly once, and the first scene update reports
        // floor B1-F0.
        assertEquals(1, events("mapDidGainFocus").size());
        assertEquals("B1-F0", host.waitFor("mapSceneDidUpdate", 0).getString("floorId"));
        assertTrue(mapView().getSelectorViewVisible());

        tap();
        // The tap must reach JavaScript as exactly one touched event.
        assertEquals(1, events("touched").size());
    }

    @Test
    public void locationShowsOnTheFloorOfItsAltitude() throws Exception {
        render("location", location(6));
        settle();
        // Altitude 6 falls in the 4.5 to 9 range, floor B1-F1, whose marker points lie on layer
        // B1-L1.
        assertEquals(new HashSet<>(Arrays.asList("B1-L1")), markerLayers());

        Thread.sleep(1100); // the map takes at most one location a second, by the wall clock
        host.setProps(map, JavaOnlyMap.of("location", location(2)));
        settle();
        // Altitude 2 falls in -1 to 4, so the marker moves to layer B1-L0 and none of its points
        // are left on B1-L1.
        assertEquals(new HashSet<>(Arrays.asList("B1-L0")), markerLayers());
    }

    @Test
    public void dataColoursAndNamesPlaces() throws Exception {
        // selectColor is the colour of the selected place; poisInfos give each place its own
        // colour and label, and shop has a label only.
        render("selectColor", "#FF8800", "data", JavaOnlyMap.of("placeIds", JavaOnlyArray.of("cafe", "shop"), "poisInfos", JavaOnlyArray.of(
                JavaOnlyMap.of("planId", "cafe", "color", "#00AA00", "label", "Open cafe"),
                JavaOnlyMap.of("planId", "shop", "label", "Closed shop"))));
        settle();
        assertEquals(Integer.valueOf(0x00AA00), placeColor("cafe"));
        // shop has no colour entry, so the engine keeps no colour for it and placeColor gives
        // null.
        assertNull(placeColor("shop"));
        assertEquals("Open cafe", mapView().getPlace("cafe").getName());
        assertEquals("Closed shop", mapView().getPlace("shop").getName());

        // the selected place takes selectColor, and its data colour back when deselected
        call("displayPlace", JavaOnlyMap.of("placeId", "cafe"), JavaOnlyMap.of());
        assertEquals(Integer.valueOf(0xFF8800), placeColor("cafe"));
        call("clearPlaceSelection");
        assertEquals(Integer.valueOf(0x00AA00), placeColor("cafe"));

        // place by place
        host.setProps(map, JavaOnlyMap.of("withoutAllPlaceIds", true, "data", JavaOnlyMap.of("poisInfos", JavaOnlyArray.of(
                JavaOnlyMap.of("planId", "reception", "color", "#0000FF", "label", "Desk")))));
        settle();
        // reception, which is not in the first data set, is coloured and named by the second one.
        assertEquals(Integer.valueOf(0x0000FF), placeColor("reception"));
        assertEquals("Desk", mapView().getPlace("reception").getName());
    }

    @Test
    public void gotoPositionMovesTheCamera() throws Exception {
        render();
        // gotoPosition with global must change the camera context; settled only shows that the
        // promise finished.
        VMECameraContext before = mapView().getCameraContext();
        assertTrue(call("gotoPosition", JavaOnlyMap.of("global", true)).settled);
        assertNotEquals(before, mapView().getCameraContext());

        assertTrue(call("gotoPosition", JavaOnlyMap.of("floorId", "B1-F1")).settled);
        // Only the latest scene update counts, because loading already sent one for B1-F0.
        List<String> scenes = events("mapSceneDidUpdate");
        assertTrue(scenes.get(scenes.size() - 1).contains("B1-F1"));

        before = mapView().getCameraContext();
        assertTrue(call("gotoPosition", JavaOnlyMap.of("location", location(2))).settled);
        assertNotEquals(before, mapView().getCameraContext());

        // With defaultAltitude set, the altitude in the call becomes the camera's distance: 40
        // gives a radius of 40, to within 0.01.
        host.setProps(map, JavaOnlyMap.of("defaultAltitude", true));
        RenlevexHost.Answer answer = call("gotoPosition", JavaOnlyMap.of("placeId", "cafe", "altitude", 40));
        assertNull(answer.rejected);
        assertEquals(40, mapView().getCameraContext().getRadius(), 0.01);
    }

    @Test
    public void computeRouteDisplaysTheRoute() throws Exception {
        render();
        // Routes from a location to a place with pmr on; success resolves with an empty string and
        // adds the route view.
        RenlevexHost.Answer answer = call("computeRoute", JavaOnlyMap.of(
                "from", JavaOnlyMap.of("location", location(2)), "to", JavaOnlyMap.of("placeId", "toilets"), "pmr", true));
        assertEquals("", answer.resolved);
        assertNotNull(map.findViewById(R.id.routeView));

        // An unknown destination rejects with code exception and a message that names both ends.
        answer = call("computeRoute", JavaOnlyMap.of(
                "from", JavaOnlyMap.of("placeId", "reception"), "to", JavaOnlyMap.of("placeId", "nowhere")));
        assertNull(answer.resolved);
        assertEquals("exception", answer.rejected.getString("code"));
        assertTrue(answer.rejected.getString("message").startsWith("Unable to compute route [from=reception, to=nowhere"));
    }

    @Test
    public void placeCardShowsClosesAndReportsClicks() throws Exception {
        // disableClickWhenRouteRunning only matters at the end of the test, once a route is
        // running.
        render("disableClickWhenRouteRunning", true);
        // The camera is centred on cafe first, so the tap at the middle of the view lands on it.
        call("gotoPosition", JavaOnlyMap.of("placeId", "cafe"));
        tap();
        assertEquals("cafe", host.waitFor("placeClick", 0).getString("placeId"));

        // The card is built from topContent and bottomContent items by type: text, availability
        // with a colour, and a button whose data comes back with its click.
        RenlevexHost.Answer answer = call("displayPlace", JavaOnlyMap.of("placeId", "cafe"), JavaOnlyMap.of(
                "topContent", JavaOnlyArray.of(JavaOnlyMap.of("type", "text", "label", "Cafe")),
                "bottomContent", JavaOnlyArray.of(
                        JavaOnlyMap.of("type", "availability", "label", "Open", "color", "#00AA00"),
                        JavaOnlyMap.of("type", "button", "id", "order", "label", "Order",
                                "data", JavaOnlyMap.of("menu", JavaOnlyArray.of("coffee", "tea"))))));
        assertTrue(answer.settled);
        assertEquals("Cafe", ((TextView) map.findViewById(R.id.placeText)).getText().toString());
        assertEquals("Open", ((TextView) map.findViewById(R.id.placeAvailabilityLabel)).getText().toString());
        assertTrue(map.findViewById(R.id.placeButton).isShown());
        map.findViewById(R.id.placeButton).performClick();
        ReadableMap click = host.waitFor("buttonClick", 0);
        assertEquals("order", click.getString("buttonId"));
        assertEquals("cafe", click.getString("placeId"));
        // The button's data map is merged into the click payload, so menu arrives as its own key.
        assertEquals("tea", click.getArray("menu").getString(1));
        map.findViewById(R.id.placeClose).performClick();
        assertEquals(1, events("closeClick").size());

        // clearPlaceSelection resolves with no value and removes the card from the view tree.
        assertNull(call("clearPlaceSelection").resolved);
        assertNull(map.findViewById(R.id.placeButton));

        // while a route runs, place clicks and cards are off
        call("computeRoute", JavaOnlyMap.of("from", JavaOnlyMap.of("placeId", "reception"), "to", JavaOnlyMap.of("placeId", "cafe")));
        call("gotoPosition", JavaOnlyMap.of("placeId", "cafe"));
        tap();
        // With a route running, the tap adds no placeClick; the single one counted is from before
        // the route.
        assertEquals(1, events("placeClick").size());
        call("displayPlace", JavaOnlyMap.of("placeId", "cafe"), JavaOnlyMap.of());
        // While the route runs, displayPlace shows no card either.
        assertNull(map.findViewById(R.id.placeClose));
    }

    @Test
    public void placeCardForAThemeWithoutLayoutOrALocationOffTheMap() throws Exception {
        render();
        call("displayPlace", JavaOnlyMap.of("placeId", "cafe"), JavaOnlyMap.of("theme", "none"));
        // A theme with no layout still shows the card, or at least its close button.
        assertTrue(map.findViewById(R.id.placeClose).isShown());

        // A location at 0, 0 lies off the map, so no card appears.
        call("displayPlace", JavaOnlyMap.of("location", JavaOnlyMap.of("latitude", 0.0, "longitude", 0.0, "altitude", 0.0, "accuracy", 3.0)), JavaOnlyMap.of());
        assertNull(map.findViewById(R.id.placeClose));
    }

    @Test
    public void hideSelectorViewHidesTheSelector() throws Exception {
        render("hideSelectorView", true);
        assertFalse(mapView().getSelectorViewVisible());
    }

    @Test
    public void optionsAgainForTheLoadedMapKeepIt() throws Exception {
        render();
        // Passing the loaded map's options again, with or without mapPath, must not reload it; the
        // sleep gives a reload time to start and report before the count is checked.
        host.setProps(map, JavaOnlyMap.of("options", JavaOnlyMap.of("mapHash", "sample", "mapPath", "sample.zip", "autoUpdate", 1)));
        host.setProps(map, JavaOnlyMap.of("options", JavaOnlyMap.of("mapHash", "sample", "autoUpdate", 1)));
        Thread.sleep(2000);
        settle();
        assertEquals(1, events("mapDidLoad").size());
    }

    @Test
    public void aDroppedViewReleasesItsMap() throws Exception {
        render();
        VMEMapView dropped = mapView();
        // Once the host drops the view, its map ignores camera updates: a heading of 90 leaves the
        // bearing at 0.
        host.drop(map);
        dropped.updateCamera(new VMECameraUpdateBuilder().setHeading(VMECameraHeading.newHeading(90)).build());
        settle();
        assertEquals(0, dropped.getCameraContext().getBearing(), 0);
    }

    @Test
    public void propsWithoutLatitudeOrWithEmptyEntries() throws Exception {
        render("location", location(6));
        settle();
        assertFalse(markerLayers().isEmpty());
        // A location without a latitude removes the marker rather than placing it.
        host.setProps(map, JavaOnlyMap.of("location", JavaOnlyMap.of("longitude", LONGITUDE)));
        settle();
        assertTrue(markerLayers().isEmpty());

        // an entry with neither colour nor label, or none at all, is skipped: it does not blank the name
        host.setProps(map, JavaOnlyMap.of("withoutAllPlaceIds", true, "data", JavaOnlyMap.of("poisInfos", JavaOnlyArray.of(
                JavaOnlyMap.of("planId", "cafe"), null, JavaOnlyMap.of("planId", "shop", "color", "#00AA00")))));
        settle();
        // cafe keeps its name from the map, and shop, which has a colour but no label, gets the
        // colour while its name stays empty.
        assertEquals("Cafe", mapView().getPlace("cafe").getName());
        assertEquals("", mapView().getPlace("shop").getName());
        assertEquals(Integer.valueOf(0x00AA00), placeColor("shop"));
    }
}
