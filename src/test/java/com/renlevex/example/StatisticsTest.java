/*
 * Checks the statistics pipeline against a local StatsEndpoint. Each test resets the StatsLogger
 * singleton by reflection, starts the sample map and points the logger at the endpoint. feedEvents
 * rewinds the PositionReporter's wall-clock throttles, adds a custom place and moves both the user
 * and that place to the cafe. stored reads rows back from the logger's SQLite stats table, while
 * idle and await move the main looper so the flush runs and its post, made on another thread,
 * completes. The tests cover a batch post, a failed post that keeps rows until a later flush,
 * statistics left off, and a single report per tracked place.
 */
package com.renlevex.example;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Looper;

import com.renlevex.server.StatsEndpoint;
import com.renlevex.visiomoveessential.VMEMapView;
import com.renlevex.visiomoveessential.internal.components.PositionReporter;
import com.renlevex.visiomoveessential.internal.data.StatsLogger;
import com.renlevex.visiomoveessential.models.VMELocation;
import com.renlevex.visiomoveessential.models.VMEPosition;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** With statistics on, camera, location and tracked place events are stored in SQLite and posted in a batch. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

    /**
     * Started in the constructor, one per test instance, and stopped after each test.
     */
    private final StatsEndpoint endpoint;
    private MapActivity activity;
    private StatsLogger logger;
    private VMEPosition cafe;

    public StatisticsTest() throws Exception {
        endpoint = new StatsEndpoint();
    }

    /** The logger is a process-wide singleton; each test is a new app, with a new database. */
    @Before
    public void startApp() throws Exception {
        // Nulling the static field makes getInstance below build a new logger instead of returning
        // the previous test's one.
        Field instance = StatsLogger.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        activity = MapActivityTest.start(MapActivity.SAMPLE_MAP_PATH);
        logger = StatsLogger.getInstance(activity);
        // Set before any event is fed, so every flush in the test targets this endpoint.
        logger.endpointUrl = endpoint.url();
        // Used both as the user's location and as the badge's new position, and compared with the
        // stored coordinates.
        cafe = activity.mapView.getPlacePosition("cafe");
    }

    @After
    public void stopEndpoint() {
        endpoint.stop();
    }

    /** The user stands at the cafe, and the custom place "badge" is moved there. */
    private void feedEvents() throws Exception {
        VMEMapView map = activity.mapView;
        // The reporter sends at most one report of each kind per 30 s, timed on the wall clock, which idling does not move:
        // that time is over.
        PositionReporter reporter = (PositionReporter) map.getStateMachine().getComponent("statisticsManager");
        reporter.lastLocationReport = reporter.lastCameraReport = 0L;
        // The badge's report window is rewound as well, so its move can be reported.
        reporter.placeWindowStart.put("badge", 0L);
        // The badge starts at the reception and is then moved to the cafe, after the location
        // update, so the move is a real change of position.
        map.addPlace("badge", Uri.parse("file:///badge.png"), new JSONObject().put("name", "Badge"),
                map.getPlacePosition("reception"));
        map.updateLocation(new VMELocation(cafe, 0, 5));
        map.setPlacePosition("badge", cafe, false);
    }

    /**
     * idleFor moves the looper's clock by the given seconds and runs any delayed task that falls
     * due, the flush timer among them.
     */
    private static void idle(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS);
    }

    /** Waits for the post, sent on its own thread, and for its result on the main looper. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 400 polls of 25 ms, about 10 s of real time. It returns quietly on timeout, so the
        // assertions that follow report the failure.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private List<JSONObject> stored() throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        // Ordering by id keeps insertion order, which the posted batch must match row for row. The
        // cursor is closed once read.
        Cursor c = logger.database.rawQuery("select data from stats order by id", null);
        while (c.moveToNext()) {
            rows.add(new JSONObject(c.getString(0)));
        }
        c.close();
        return rows;
    }

    @Test
    public void eventsAreStoredThenPostedInABatch() throws Exception {
        VMEMapView map = activity.mapView;
        // Tracked places and camera logging are set before logging is switched on and before any
        // event is fed.
        map.setStatisticsTrackedPlaceIDs(Arrays.asList("badge"));
        map.setStatisticsLogCamera(true);
        map.setStatisticsLog(true);
        feedEvents();
        idle(1);

        List<JSONObject> rows = stored();
        List<String> ids = new ArrayList<>();
        for (JSONObject row : rows) {
            ids.add(row.getString("id"));
            JSONObject position = row.getJSONObject("position");
            assertEquals("B1-F0", position.getString("floor"));
            // Every row is on B1-F0. Only non-camera rows must sit exactly at the cafe, within
            // 1e-9 degrees.
            if (!row.getString("id").equals("camera")) {
                assertEquals(cafe.getLatitude(), position.getDouble("lat"), 1e-9);
                assertEquals(cafe.getLongitude(), position.getDouble("lon"), 1e-9);
            }
        }
        assertTrue(ids.toString(), ids.containsAll(Arrays.asList("location", "camera", "badge")));

        // A minute of looper time brings the flush. The wait ends once a post has arrived and the
        // table is empty, and there must be exactly one post whose "log" field holds the stored
        // rows.
        idle(60);
        await(() -> !endpoint.posts.isEmpty() && DatabaseUtils.queryNumEntries(logger.database, "stats") == 0);
        assertEquals(1, endpoint.posts.size());
        JSONArray posted = new JSONArray(endpoint.posts.get(0).get("log"));
        assertEquals(new JSONArray(rows).toString(), posted.toString());
        assertEquals(0, stored().size());
    }

    @Test
    public void aFailedPostKeepsTheRecordsForTheNextFlush() throws Exception {
        // Started then stopped, so its URL no longer answers and the post fails.
        StatsEndpoint down = new StatsEndpoint();
        down.stop();
        logger.endpointUrl = down.url();
        activity.mapView.setStatisticsLog(true);
        feedEvents();
        // 61 s passes the first flush time. The failed post is followed by a 15-minute flush
        // interval, and the rows stay stored, the location first.
        idle(61);
        await(() -> logger.flushIntervalMs == 15 * 60000);
        List<JSONObject> kept = stored();
        assertEquals("location", kept.get(0).getString("id"));

        // The live endpoint is restored, and 15 minutes of looper time reach the next flush, which
        // posts exactly the kept rows.
        logger.endpointUrl = endpoint.url();
        idle(15 * 60);
        await(() -> !endpoint.posts.isEmpty());
        assertEquals(new JSONArray(kept).toString(), new JSONArray(endpoint.posts.get(0).get("log")).toString());
    }

    @Test
    public void withStatisticsOffNothingIsWritten() throws Exception {
        // Tracking and camera logging are set, but setStatisticsLog is never called, so neither a
        // row nor a post may appear.
        activity.mapView.setStatisticsTrackedPlaceIDs(Arrays.asList("badge"));
        activity.mapView.setStatisticsLogCamera(true);
        feedEvents();
        idle(61);
        assertEquals(0, stored().size());
        assertTrue(endpoint.posts.isEmpty());
    }

    @Test
    public void aTrackedPlaceIsReportedOnceForOnePosition() throws Exception {
        VMEMapView map = activity.mapView;
        map.setStatisticsTrackedPlaceIDs(Arrays.asList("badge", "tag"));
        map.setStatisticsLog(true);
        // A second tracked place, also starting at the reception.
        map.addPlace("tag", Uri.parse("file:///badge.png"), new JSONObject().put("name", "Tag"),
                map.getPlacePosition("reception"));
        feedEvents();
        // the badge's window is over again when another tracked place moves
        PositionReporter reporter = (PositionReporter) map.getStateMachine().getComponent("statisticsManager");
        // The badge's window is rewound after its first report. Moving the tag then must not
        // report the badge again, so exactly one badge row is stored.
        reporter.placeWindowStart.put("badge", 0L);
        map.setPlacePosition("tag", cafe, false);
        idle(1);
        int badges = 0;
        for (JSONObject row : stored()) {
            badges += row.getString("id").equals("badge") ? 1 : 0;
        }
        assertEquals(1, badges);
    }
}
