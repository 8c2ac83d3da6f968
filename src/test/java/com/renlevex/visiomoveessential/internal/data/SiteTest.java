/*
 * Tests how AppConfig and Site read bundle JSON, written with single quotes, which org.json
 * accepts. AppConfig falls back to defaults on null and takes supplied values over them. Site is
 * built from LAYOUT, which has two buildings, B1's floors at levels -1, 0 and 1 with stacking
 * fields, and a connection from B1-F1 to B2's floor. The tests check building order, default floor
 * and stack heights, lookups between contexts and layers, selection resolution into out arrays,
 * and a building with only underground floors.
 */
package com.renlevex.visiomoveessential.internal.data;

import static org.junit.Assert.*;

import com.renlevex.visiomoveessential.models.VMESceneContext;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules with which a bundle's parameters and venue layout are read. */
@RunWith(RobolectricTestRunner.class)
public class SiteTest {

    /**
     * B2 comes first in the JSON but has displayIndex 1, and B1's floors are listed out of level
     * order. Only B1-F0 carries a name.
     */
    private static final String LAYOUT = "{'layer':'outside','buildings':{"
            + "'B2':{'name':'Annex','displayIndex':1,'floors':{'B2-F0':{'layer':'L3'}}},"
            + "'B1':{'name':'Main','displayIndex':0,'floors':{"
            + "'B1-UG':{'layer':'L0','levelIndex':-1},"
            + "'B1-F1':{'layer':'L2','levelIndex':1,'stackHeightMax':4,'stackGap':1,'connectedFloors':['B2-F0']},"
            + "'B1-F0':{'layer':'L1','levelIndex':0,'name':'Ground'}}}}}";

    @Test
    public void appConfigDefaultsAndValues() throws Exception {
        AppConfig empty = new AppConfig(null);
        assertEquals(-55, empty.exploreParams.pitch, 0);
        assertFalse(empty.locationParams.buttonAvailable);

        AppConfig read = new AppConfig(new JSONObject("{'exploreParams':{'pitch':-30},'locationParams':{'buttonAvailable':true}}"));
        assertEquals(-30, read.exploreParams.pitch, 0);
        assertTrue(read.locationParams.buttonAvailable);
    }

    @Test
    public void siteOrdersBuildingsAndStacksFloors() throws Exception {
        Site site = new Site(new JSONObject(LAYOUT));
        // B1 comes before B2, following displayIndex 0 and 1 rather than the JSON order.
        assertArrayEquals(new String[]{"B1", "B2"}, site.buildings.keySet().toArray());

        Building main = site.buildings.get("B1");
        // The lowest non-negative floor is the default one and sits at 0; the underground floor is below it.
        assertEquals("B1-F0", main.defaultFloor);
        assertEquals(0, main.floors.get("B1-F0").stackBase, 1e-9);
        assertEquals(3.5, main.floors.get("B1-F1").stackBase, 1e-9);
        assertEquals(-3.5, main.floors.get("B1-UG").stackBase, 1e-9);

        VMESceneContext ctx = site.getDefaultContext();
        assertEquals("B1", ctx.getBuildingID());
        assertEquals("B1-F0", ctx.getFloorID());
        // resolveFloorId maps a building and floor to the floor's layer, and findContext maps a
        // layer back. "outside" is the site's own top-level layer.
        assertEquals("L2", site.resolveFloorId(new VMESceneContext("B1", "B1-F1")));
        assertTrue(site.findContext("outside").isOutside());
        assertEquals("B2", site.findContext("L3").getBuildingID());
        assertEquals("Ground", site.getFloorLabel("L1"));
        // B1-F1 is the one floor with a connectedFloors entry, and two floors are collected for
        // it.
        assertEquals(2, site.collectFloors(main.floors.get("B1-F1")).size());
    }

    @Test
    public void siteResolvesSelections() throws Exception {
        Site site = new Site(new JSONObject(LAYOUT));
        // The one-element arrays are out parameters that resolveSelection fills.
        Building[] b = new Building[1];
        FloorInfo[] f = new FloorInfo[1];

        // Empty IDs are accepted and give no building. A building alone resolves to its default
        // floor, and a floor alone to its building. A floor from another building, or an unknown
        // building, returns false.
        assertTrue(site.resolveSelection("", "", b, f));
        assertNull(b[0]);
        assertTrue(site.resolveSelection("B1", null, b, f));
        assertEquals("B1-F0", f[0].key);
        assertTrue(site.resolveSelection(null, "B2-F0", b, f));
        assertEquals("B2", b[0].buildingId);
        assertFalse(site.resolveSelection("B1", "B2-F0", b, f));
        assertFalse(site.resolveSelection("nowhere", null, b, f));
    }

    /** A building with neither a default floor nor one at level 0, only floors below ground, opens on its lowest floor. */
    @Test
    public void aBuildingBelowGroundOpensOnItsLowestFloor() throws Exception {
        // Neither floor has level 0 or a name. P-2 sits at level -2, the lowest, and is the one
        // the default context must open on.
        Site site = new Site(new JSONObject("{'buildings':{'P':{'name':'Car park','floors':{"
                + "'P-1':{'layer':'L1','levelIndex':-1},'P-2':{'layer':'L2','levelIndex':-2}}}}}"));
        VMESceneContext ctx = site.getDefaultContext();
        assertEquals("P", ctx.getBuildingID());
        assertEquals("P-2", ctx.getFloorID());
    }
}
