/*
 * Robolectric tests that load the sample bundle through MapActivityTest.start and check
 * VMEMapView's place API two ways: against the view's own queries and against the engine beneath
 * it. The engine is reached through the VgSurfaceView that is the scene view's first child. point
 * looks up a place in the engine by its ID, assertAt compares latitude and longitude within
 * DEGREES, and groundUnder picks, through the engine camera, the ground point under an overlay
 * view's anchor. Each change is followed by idle, half a second of main looper time, before
 * results are read. The tests cover bundle data, data edits, custom places, colours, overlay
 * views, refused input, a malformed bundle and disposal right after an edit.
 */
package com.renlevex.example;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renlevex.libVisioMove.VgColor;
import com.renlevex.libVisioMove.VgIApplication;
import com.renlevex.libVisioMove.VgIMapModule;
import com.renlevex.libVisioMove.VgPoint;
import com.renlevex.libVisioMove.VgPosition;
import com.renlevex.libVisioMove.VgQuery;
import com.renlevex.libVisioMove.VgSpatialList;
import com.renlevex.libVisioMove.VgSurfaceView;
import com.renlevex.visiomoveessential.R;
import com.renlevex.visiomoveessential.VMEMapView;
import com.renlevex.visiomoveessential.enums.VMEAnchorMode;
import com.renlevex.visiomoveessential.enums.VMEPlaceAltitudeMode;
import com.renlevex.visiomoveessential.enums.VMEPlaceAnchorMode;
import com.renlevex.visiomoveessential.enums.VMEPlaceDisplayMode;
import com.renlevex.visiomoveessential.models.VMEPlace;
import com.renlevex.visiomoveessential.models.VMEPlaceOrientation;
import com.renlevex.visiomoveessential.models.VMEPlaceSize;
import com.renlevex.visiomoveessential.models.VMEPlaceVisibilityRamp;
import com.renlevex.visiomoveessential.models.VMEPosition;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** Place queries, edits, colours and overlay views, from the example app on the sample bundle. */
@RunWith(RobolectricTestRunner.class)
public class PlacesTest {
    /**
     * Tolerance for positions in degrees; the north and south points used below are 0.00006 apart,
     * six times this, so they stay distinguishable.
     */
    private static final double DEGREES = 1e-5; // about a metre

    /**
     * Holds the edited bundle of the malformed-data test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private MapActivity activity;
    private VMEMapView map;
    private VgIApplication engine;

    /**
     * Each test calls this first; it sets activity, map and engine for the helpers below.
     */
    private void load() {
        activity = MapActivityTest.start(MapActivity.SAMPLE_MAP_PATH);
        map = activity.mapView;
        ViewGroup scene = map.findViewById(R.id.sceneView);
        // The engine is reached through the surface view that is the scene view's first child, so
        // tests can read the engine's own state.
        engine = ((VgSurfaceView) scene.getChildAt(0)).getApplication();
    }

    private static void idle() {
        // Only virtual looper time, with no real sleep, unlike MapActivityTest.idle.
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
    }

    private static VMEPosition at(VMEPosition position, double northDegrees) {
        // Shifts only the latitude and keeps longitude, altitude and scene; positive is north, so
        // -0.00003 is about three metres south by the tolerance above.
        return new VMEPosition(position.getLatitude() + northDegrees, position.getLongitude(), position.getAltitude(), position.getScene());
    }

    /** The engine's point of that id, or null when the map has none. */
    private VgPoint point(String id) {
        // Asks the engine for the spatial objects whose ID equals id and takes the first one as a
        // point.
        VgSpatialList points = engine.editEngine().execute(new VgQuery().where("ID", VgQuery.Operator.eEquals, id));
        // An empty result gives null, which the removal check below relies on.
        return points.size() > 0 ? points.get(0).asPoint() : null;
    }

    private static void assertAt(VMEPosition expected, VgPosition actual) {
        // VgPosition holds latitude in its Y-or-latitude field and longitude in its X-or-longitude
        // field; altitude and scene are not compared.
        assertEquals(expected.getLatitude(), actual.getMYOrLatitude(), DEGREES);
        assertEquals(expected.getLongitude(), actual.getMXOrLongitude(), DEGREES);
    }

    @Test
    public void placesAndCategoriesMatchTheBundle() {
        load();
        // List equality, so the order of the ids is checked as well as their set.
        assertEquals(Arrays.asList("outside", "B1", "reception", "cafe", "shop", "meeting", "restaurant", "toilets"), map.queryAllPlaceIDs());
        assertEquals(Arrays.asList("services", "food", "shopping"), map.queryAllCategoryIDs());
        VMEPlace shop = map.getPlace("shop");
        assertEquals("Newsagent", shop.getName());
        assertEquals("Papers, books and gifts", shop.getHtmlDescription());
        // Categories come back as a set, so their order is not checked.
        assertEquals(new HashSet<>(Arrays.asList("shopping")), shop.getCategories());
        assertEquals("Food and drink", map.getCategory("food").getName());

        VMEPosition meeting = map.getPlacePosition("meeting");
        // Bundle positions must match to 1e-9 degrees, far tighter than DEGREES.
        assertEquals(45.7640449, meeting.getLatitude(), 1e-9);
        assertEquals(4.8355773, meeting.getLongitude(), 1e-9);
        assertEquals("B1-F1", meeting.getScene().getFloorID());
        List<VMEPosition> bounds = map.getPlaceBoundingPositions("cafe");
        // The cafe has five bounding positions; index 2 is checked against the bundle's
        // coordinates and the ground floor.
        assertEquals(5, bounds.size());
        assertEquals(45.7642156, bounds.get(2).getLatitude(), 1e-9);
        assertEquals(4.8358606, bounds.get(2).getLongitude(), 1e-9);
        assertEquals("B1-F0", bounds.get(2).getScene().getFloorID());
    }

    @Test
    public void editedAndCustomPlacesShowInQueriesAndOnTheMap() throws Exception {
        load();
        VgIMapModule module = engine.editMapModule();
        // Only the fields given are replaced: the cafe keeps its description, and shop keeps its
        // categories after updatePlaceData.
        assertTrue(map.setPlaceData("cafe", new JSONObject("{\"name\": \"Coffee\"}")));
        // updatePlaceData takes places and categories, each keyed by id, in one object.
        map.updatePlaceData(new JSONObject("{\"places\": {\"shop\": {\"name\": \"Books\"}}, \"categories\": {\"shopping\": {\"name\": \"Shops\"}}}"));
        idle();
        assertEquals("Coffee", map.getPlace("cafe").getName());
        assertEquals("Coffee and snacks", map.getPlace("cafe").getHtmlDescription());
        assertEquals("Books", map.getPlace("shop").getName());
        assertEquals(new HashSet<>(Arrays.asList("shopping")), map.getPlace("shop").getCategories());
        assertEquals("Shops", map.getCategory("shopping").getName());
        // The engine's map module must hold the new names too, not only the view's queries.
        assertEquals("Coffee", module.getPlaceName("cafe"));
        assertEquals("Books", module.getPlaceName("shop"));

        VMEPosition cafe = map.getPlacePosition("cafe");
        VMEPosition south = at(cafe, -0.00003);
        VMEPosition north = at(cafe, 0.00003);
        // The short addPlace form; the scale check below expects 20 for a place added this way.
        assertTrue(map.addPlace("pin", Uri.parse("asset://pin.png"), new JSONObject("{\"name\": \"Pin\"}"), south));
        // The full form sets size 30, centre anchor, relative altitude, inlay display, flat
        // orientation and a default visibility ramp.
        assertTrue(map.addPlace("flag", Uri.parse("asset://flag.png"), new JSONObject("{\"name\": \"Flag\"}"), north,
                new VMEPlaceSize(30f), VMEPlaceAnchorMode.CENTER, VMEPlaceAltitudeMode.RELATIVE, VMEPlaceDisplayMode.INLAY,
                VMEPlaceOrientation.newPlaceOrientationFlat(), new VMEPlaceVisibilityRamp()));
        idle();
        assertEquals("Pin", map.getPlace("pin").getName());
        assertTrue(map.queryAllPlaceIDs().containsAll(Arrays.asList("pin", "flag")));
        assertAt(south, point("pin").getPosition());
        // Zero tolerance, because the scale is set directly rather than computed.
        assertEquals(20f, point("pin").getScale(), 0f);
        assertAt(north, point("flag").getPosition());
        assertEquals(30f, point("flag").getScale(), 0f);

        // After idle the pin has moved to north and rescaled to 40, as the asserts below check.
        assertTrue(map.setPlacePosition("pin", north, false));
        assertTrue(map.setPlaceSize("pin", new VMEPlaceSize(40f), false));
        idle();
        assertAt(north, point("pin").getPosition());
        assertEquals(40f, point("pin").getScale(), 0f);

        assertTrue(map.removePlace("pin"));
        idle();
        assertNull(map.getPlace("pin"));
        assertFalse(map.queryAllPlaceIDs().contains("pin"));
        // The pin is gone from the view's data, from its id list and from the engine's objects.
        assertNull(point("pin"));
    }

    @Test
    public void placeColoursAreSetAndResetInTheEngine() {
        load();
        VgIMapModule module = engine.editMapModule();
        // ARGB with full alpha; the engine holds channels as floats, e.g. red 0xcc becomes 204/255
        // = 0.8 and green 0x33 becomes 51/255 = 0.2.
        int red = 0xffcc3300;
        assertTrue(map.setPlaceColor("cafe", red));
        Map<String, Integer> colours = new HashMap<>();
        colours.put("shop", 0xff0066ff);
        colours.put("meeting", red);
        // The map form sets several places in one call; shop is pure blue, so only its blue
        // channel is checked.
        assertTrue(map.setPlaceColor(colours));
        idle();
        VgColor cafe = module.getPlaceColor("cafe");
        assertEquals(0xcc / 255f, cafe.getMRed(), 1e-6);
        assertEquals(0x33 / 255f, cafe.getMGreen(), 1e-6);
        assertEquals(0f, cafe.getMBlue(), 1e-6);
        assertEquals(1f, module.getPlaceColor("shop").getMBlue(), 1e-6);
        assertNotNull(module.getPlaceColor("meeting"));

        // After a reset, getPlaceColor returns null for each place, whether it was reset singly or
        // in a list.
        assertTrue(map.resetPlaceColor("cafe"));
        assertTrue(map.resetPlaceColor(Arrays.asList("shop", "meeting")));
        idle();
        assertNull(module.getPlaceColor("cafe"));
        assertNull(module.getPlaceColor("shop"));
        assertNull(module.getPlaceColor("meeting"));
    }

    /** The ground point that the view's anchor point covers on the screen, picked through the engine's camera. */
    private VgPosition groundUnder(View view, float alongX, float alongY) {
        // Translation plus the anchor's offset, divided by the layer's size, gives the screen
        // point as a fraction from 0 to 1.
        ViewGroup layer = (ViewGroup) view.getParent();
        VgPosition ground = new VgPosition();
        // e.g. translationX 100, width 40 and alongX 0.5 in a 480-wide layer give (100 + 20) / 480
        // = 0.25.
        assertTrue(engine.editEngine().editCamera().pickGeographicPoint(
                (view.getTranslationX() + alongX * view.getWidth()) / layer.getWidth(),
                (view.getTranslationY() + alongY * view.getHeight()) / layer.getHeight(), ground));
        return ground;
    }

    private TextView label(String text) {
        TextView view = new TextView(activity);
        view.setText(text);
        return view;
    }

    @Test
    public void overlayViewsArePlacedMovedAndRemoved() {
        load();
        VMEPosition cafe = map.getPlacePosition("cafe");
        VMEPosition shop = map.getPlacePosition("shop");
        VMEPosition reception = map.getPlacePosition("reception");
        View onCafe = label("Cafe");
        View onShop = label("Shop");
        View onReception = label("Reception");
        View nearCafe = label("Near");
        // With the default anchor, the bottom centre of the view sits over the place, so its check
        // uses (0.5, 1); CENTER uses (0.5, 0.5) and TOP_LEFT (0, 0).
        assertTrue(map.addOverlayView("onCafe", onCafe, "cafe"));
        assertTrue(map.addOverlayView("onShop", onShop, "shop", VMEAnchorMode.CENTER));
        // An anchor can be a place id or a position; both forms are placed and checked.
        assertTrue(map.addOverlayView("onReception", onReception, reception));
        assertTrue(map.addOverlayView("nearCafe", nearCafe, cafe, VMEAnchorMode.TOP_LEFT));
        idle();
        assertAt(cafe, groundUnder(onCafe, 0.5f, 1f));
        assertAt(shop, groundUnder(onShop, 0.5f, 0.5f));
        assertAt(reception, groundUnder(onReception, 0.5f, 1f));
        assertAt(cafe, groundUnder(nearCafe, 0f, 0f));

        // setOverlayAnchor moves an existing overlay to a new place or position without adding it
        // again.
        assertTrue(map.setOverlayAnchor("onCafe", "shop"));
        assertTrue(map.setOverlayAnchor("onReception", cafe));
        idle();
        assertAt(shop, groundUnder(onCafe, 0.5f, 1f));
        assertAt(cafe, groundUnder(onReception, 0.5f, 1f));

        assertTrue(map.removeOverlayView("onCafe"));
        idle();
        // Removal detaches only that view; the other overlays keep their parent.
        assertNull(onCafe.getParent());
        assertNotNull(onShop.getParent());
    }

    @Test
    public void unknownPlacesAndBadDataAreRefused() throws Exception {
        load();
        VgIMapModule module = engine.editMapModule();
        VMEPosition cafe = map.getPlacePosition("cafe");
        // Latitude and longitude zero on the cafe's scene, a point far off the map, which addPlace
        // and addOverlayView refuse.
        VMEPosition faraway = new VMEPosition(0, 0, 0, cafe.getScene());
        Uri icon = Uri.parse("asset://pin.png");
        assertNull(map.getPlace("nowhere"));
        assertNull(map.getPlacePosition("nowhere"));
        assertTrue(map.getPlaceBoundingPositions("nowhere").isEmpty());
        assertFalse(map.setPlaceData("nowhere", new JSONObject("{\"name\": \"Nowhere\"}")));
        // The cafe already comes from the bundle, so adding it again is refused, as are
        // removePlace, setPlacePosition and setPlaceSize on it.
        assertFalse(map.addPlace("cafe", icon, new JSONObject(), cafe));
        assertFalse(map.addPlace("pin", icon, new JSONObject(), faraway));
        assertFalse(map.removePlace("cafe"));
        assertFalse(map.setPlacePosition("cafe", cafe, false));
        assertFalse(map.setPlaceSize("cafe", new VMEPlaceSize(2f), false));

        // No data clears the place's; a place that is not an object changes nothing.
        assertTrue(map.setPlaceData("shop", null));
        map.updatePlaceData(new JSONObject("{\"places\": {\"cafe\": \"Coffee\"}}"));
        idle();
        // Null data empties the name to an empty string in the view and removes it from the
        // engine.
        assertEquals("", map.getPlace("shop").getName());
        assertNull(module.getPlaceName("shop"));
        // The string value given for the cafe is ignored, so the bundle name remains.
        assertEquals("Cafe", map.getPlace("cafe").getName());

        Map<String, Integer> colours = new HashMap<>();
        colours.put("cafe", 0xffcc3300);
        colours.put("nowhere", 0xffcc3300);
        // One unknown id makes the call return false, yet the cafe still gets its colour, as the
        // assert after idle shows.
        assertFalse(map.setPlaceColor(colours));
        assertFalse(map.setPlaceColor("nowhere", 0xffcc3300));
        idle();
        assertNotNull(module.getPlaceColor("cafe"));
        assertFalse(map.resetPlaceColor("nowhere"));
        // Likewise, the list reset returns false because of the unknown id but still clears the
        // cafe.
        assertFalse(map.resetPlaceColor(Arrays.asList("cafe", "nowhere")));
        idle();
        assertNull(module.getPlaceColor("cafe"));

        View view = label("Here");
        // Overlays refuse an unknown place or a far-off position, and setOverlayAnchor and
        // removeOverlayView refuse an id never added.
        assertFalse(map.addOverlayView("here", view, "nowhere"));
        assertFalse(map.addOverlayView("here", view, faraway));
        assertFalse(map.setOverlayAnchor("here", "cafe"));
        assertFalse(map.removeOverlayView("here"));
        // None of these refusals brings up the error view.
        assertNull(map.findViewById(R.id.errorView));
    }

    @Test
    public void malformedPlaceDataInTheBundleShowsTheErrorView() throws Exception {
        Path bundle = MapActivityTest.copyOfSample(folder.getRoot().toPath());
        // The localised file gets a cafe entry that is a string, not an object. In the bundle this
        // stops loading, while the same shape passed to updatePlaceData above only left the cafe
        // unchanged.
        Files.write(bundle.resolve("resources/default/vg_localized.json"),
                "{\"locale\": {\"default\": {\"places\": {\"cafe\": \"Cafe\"}}}}".getBytes("UTF-8"));
        MapActivity loading = MapActivityTest.start("file://" + bundle + "/");
        assertNotNull(loading.mapView.findViewById(R.id.errorView));
        assertFalse(loading.events.contains("mapDidLoad"));
    }

    /** A place whose name and icon are emptied just before the map is disposed leaves nothing to fail once it is gone. */
    @Test
    public void aLabelClearedJustBeforeDisposeFailsNothing() throws Exception {
        load();
        // Empties the cafe's name and icon and disposes at once; the test passes when the idle
        // after dispose throws nothing.
        assertTrue(map.setPlaceData("cafe", new JSONObject("{\"name\": \"\", \"icon\": \"\"}")));
        map.dispose();
        idle();
    }
}
