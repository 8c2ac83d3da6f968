/*
 * Tests three text rules: VersionUtils.compareVersions, the duration and length strings of
 * DurationFormatter under a US English locale, and the instruction lines of InstructionFormatter
 * for a route that the map engine computes on the sample bundle. The last test formats the same
 * navigation twice, first with no settings and then with the venue layout, place names and a route
 * request set, and compares the two lists by position.
 */
package com.renlevex.visiomoveessential.internal.utils;

import static org.junit.Assert.*;

import com.renlevex.libVisioMove.VgIApplication;
import com.renlevex.libVisioMove.VgINavigationModule;
import com.renlevex.libVisioMove.VgINavigationRefPtr;
import com.renlevex.libVisioMove.VgINavigationRequestParameters;
import com.renlevex.libVisioMove.VgIRouteRequestParameters;
import com.renlevex.libVisioMove.VgIRoutingNodeRefPtrVector;
import com.renlevex.libVisioMove.VgIRoutingSolver;
import com.renlevex.libVisioMove.VgSurfaceView;
import com.renlevex.visiomoveessential.internal.data.Site;
import com.renlevex.visiomoveessential.models.VMEPlace;
import com.renlevex.visiomoveessential.models.VMERouteRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Version comparison (also behind a bundle's version checks), the route's duration and length text and the
 * instruction text of a route on the sample bundle.
 */
@RunWith(RobolectricTestRunner.class)
public class TextRulesTest {

    @Test
    public void versionsCompareByNumberPartByPart() {
        // Parts compare as numbers and the first differing part decides: 10 beats 9, 2.1.3 loses
        // to 2.2 on its second part, missing parts match zero so 2.1 equals 2.1.0, and 3-beta
        // ranks above 2.9.9 on its first part.
        assertEquals(1, VersionUtils.compareVersions("2.10", "2.9"));
        assertEquals(-1, VersionUtils.compareVersions("2.1.3", "2.2"));
        assertEquals(0, VersionUtils.compareVersions("2.1", "2.1.0"));
        assertEquals(1, VersionUtils.compareVersions("3-beta", "2.9.9"));
    }

    /**
     * The qualifier fixes the locale, so the resource strings and the decimal point (1.2 km) are
     * the US English ones.
     */
    @Test
    @Config(qualifiers = "en-rUS")
    public void durationAndLengthText() {
        DurationFormatter formatter = new DurationFormatter(RuntimeEnvironment.getApplication());
        assertEquals("0 min", formatter.formatDuration(0));
        // Partial minutes are expected to round up: 61 s gives 2 min, and 3725 s, which is 1 h 2
        // min 5 s, gives 1 h 03 min with the minutes padded to two digits.
        assertEquals("2 min", formatter.formatDuration(61));
        assertEquals("1 h 03 min", formatter.formatDuration(3725));
        // Lengths below a kilometre are whole metres, so 250.4 gives 250 m; 1234 m gives 1.2 km
        // with one decimal.
        assertEquals("250 m", formatter.formatLength(250.4));
        assertEquals("1.2 km", formatter.formatLength(1234));
    }

    @Test
    public void instructionTextNamesFloorsAndPlaces() throws Exception {
        // The surface view is created only to reach its engine application; the sample
        // configuration must load, and the test checks for true, before any routing node can be
        // found.
        VgIApplication application = new VgSurfaceView(RuntimeEnvironment.getApplication(), null, false).getApplication();
        assertTrue(application.editEngine().editDatabase().loadConfiguration("example/assets/sample/vg_config.xml", 0, ""));
        VgIRoutingSolver solver = application.editRoutingModule().getRoutingSolver();
        VgIRouteRequestParameters parameters = new VgIRouteRequestParameters();
        // Node ids reception and restaurant are the same ids used later for the places and in the
        // route request, which lets the formatter link instructions to names.
        parameters.setMOrigin(solver.getRoutingNode("reception"));
        VgIRoutingNodeRefPtrVector destinations = new VgIRoutingNodeRefPtrVector();
        destinations.add(solver.getRoutingNode("restaurant"));
        parameters.setMDestinations(destinations);
        VgINavigationRequestParameters navigationParameters = new VgINavigationRequestParameters(solver.computeRouteDirect(parameters));
        // Set before the navigation is computed; the texts expected below are those for merged
        // floor change instructions.
        navigationParameters.setMMergeFloorChangeInstructions(true);
        VgINavigationModule navigationModule = application.editNavigationModule();
        VgINavigationRefPtr navigation = navigationModule.computeNavigationDirect(navigationParameters);

        InstructionFormatter formatter = new InstructionFormatter(RuntimeEnvironment.getApplication());
        // With nothing set, the formatter still produces text, and the last instruction is the
        // plain arrival line.
        List<String> bare = texts(formatter, navigation);
        // Reception, up the stair, to the restaurant.
        assertTrue(bare.contains("Go up"));
        assertEquals("You have arrived", bare.get(bare.size() - 1));

        formatter.setSettings(new Site(new JSONObject(TextFileReader.readFile("example/assets/sample/vg_venue_layout.json"))));
        MapPlaceRepository places = new MapPlaceRepository(application.editMapModule());
        places.addPlace(new VMEPlace("reception", new JSONObject("{'name':'Reception'}")));
        places.addPlace(new VMEPlace("restaurant", new JSONObject("{'name':'Restaurant'}")));
        formatter.setPlaces(places);
        VMERouteRequest request = new VMERouteRequest();
        request.setOrigin("reception");
        request.addDestination("restaurant");
        formatter.setRouteRequest(request);
        // With settings, places and request set, a floor change and the arrival gain a suffix
        // after " - ": the floor name or the destination's place name. The first line stays
        // unchanged.
        List<String> named = texts(formatter, navigation);
        // Only floor changes and arrivals name where they lead.
        assertEquals(bare.get(0), named.get(0));
        assertTrue(named.contains("Go up - First floor"));
        assertEquals("You have arrived - Restaurant", named.get(named.size() - 1));
    }

    /**
     * Formats every instruction in index order, from 0 to getNumInstructions() - 1, so list
     * positions line up with instruction indices across the two runs.
     */
    private static List<String> texts(InstructionFormatter formatter, VgINavigationRefPtr navigation) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < navigation.getNumInstructions(); i++) {
            texts.add(formatter.format(navigation, i));
        }
        return texts;
    }
}
