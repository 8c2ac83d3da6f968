/*
 * Robolectric tests that start MapActivity with an empty map path plus a map server URL and hash,
 * so the map can only come from the server. The server serves a temporary folder holding the
 * sample's descriptor.json and target/assets/sample.zip under a folder named HASH. serveTheSample
 * runs before each test and stopServing after it, so each test has its own server and files. start
 * and await poll until the map loads, the error view appears or an alert dialog shows; errorText
 * then asserts the error view and returns its message. The tests cover a prompted download that is
 * cached, an unknown hash or stopped server, and a truncated zip.
 */
package com.renlevex.example;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.renlevex.mapserver.MapServer;
import com.renlevex.visiomoveessential.R;
import com.renlevex.visiomoveessential.models.VMEMapDescriptor;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/** The example app downloads the sample bundle from the local map server, caches and loads it. */
@RunWith(RobolectricTestRunner.class)
public class MapServerTest {
    /**
     * Names the served folder, is passed to the app as the map hash, and keys the cached map in
     * getCachedMapDescriptor and deleteCachedMap.
     */
    private static final String HASH = "5a3e1c";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private MapServer server;
    private File map;

    @Before
    public void serveTheSample() throws IOException {
        // A new folder per test, so a test that truncates the zip leaves the other tests' copies
        // untouched.
        map = folder.newFolder(HASH);
        Files.copy(new File("example/assets/sample/descriptor.json").toPath(), new File(map, "descriptor.json").toPath());
        // The zip is taken from target/, not from the assets folder, so it must exist there before
        // these tests run.
        Files.copy(new File("target/assets/sample.zip").toPath(), new File(map, "sample.zip").toPath());
        // Serves the temporary root with 0 as the port argument; getUrl gives the address the app
        // downloads from.
        server = new MapServer(folder.getRoot(), 0);
    }

    @After
    public void stopServing() {
        // Runs after every test, passed or failed, so no server is left running into the next one.
        server.stop();
    }

    /** Starts the app on the map server alone and waits, in real time too, for the map, the error view or a dialog. */
    private static MapActivity start(String serverUrl, String hash, boolean prompt) {
        // An empty map path gives the app no local bundle to fall back on.
        MapActivity activity = Robolectric.buildActivity(MapActivity.class, new Intent()
                .putExtra(MapActivity.EXTRA_MAP_PATH, "")
                .putExtra(MapActivity.EXTRA_MAP_SERVER_URL, serverUrl)
                .putExtra(MapActivity.EXTRA_MAP_HASH, hash)
                .putExtra(MapActivity.EXTRA_MAP_SECRET_CODE, 1234)
                .putExtra(MapActivity.EXTRA_PROMPT_USER_TO_DOWNLOAD_MAP, prompt)).setup().get();
        await(activity);
        return activity;
    }

    private static void await(MapActivity activity) {
        // Up to 500 rounds of 100 ms virtual plus 10 ms real time, at least 5 s of real waiting,
        // since the download needs real time. The loop stops early on load, on the error view, or
        // when the latest dialog is showing, such as the download prompt.
        for (int i = 0; i < 500 && !activity.events.contains("mapDidLoad") && activity.mapView.findViewById(R.id.errorView) == null
                && (ShadowAlertDialog.getLatestAlertDialog() == null || !ShadowAlertDialog.getLatestAlertDialog().isShowing()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt fails the test outright.
                throw new AssertionError(e);
            }
        }
    }

    private static String errorText(MapActivity activity) {
        View error = activity.mapView.findViewById(R.id.errorView);
        // On failure the message lists the activity's events, to show how far loading got.
        assertNotNull(activity.events.toString(), error);
        assertFalse(activity.events.contains("mapDidLoad"));
        return ((TextView) error.findViewById(R.id.errorText)).getText().toString();
    }

    @Test
    public void asksThenDownloadsCachesAndLoadsTheMap() throws IOException {
        MapActivity activity = start(server.getUrl(), HASH, true);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(activity.events.toString(), dialog);
        assertFalse(activity.events.contains("mapDidLoad"));
        // Nothing is cached while the prompt is still waiting for an answer.
        assertNull(activity.mapView.getCachedMapDescriptor(HASH));

        // Accepting the prompt starts the download; idle runs the click's posted work before await
        // resumes polling.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        await(activity);
        assertTrue(activity.events.toString(), activity.events.contains("mapDidLoad"));
        assertEquals("B1-F0", activity.scene.getFloorID());
        assertEquals(8, activity.mapView.queryAllPlaceIDs().size());

        // The download was kept: the cached descriptor gives the sample's name and the timestamp
        // from its descriptor.
        VMEMapDescriptor cached = activity.mapView.getCachedMapDescriptor(HASH);
        assertEquals("sample", cached.getName());
        assertEquals(1733011200L, cached.getTimestamp());
        activity.mapView.deleteCachedMap(HASH);
        assertNull(activity.mapView.getCachedMapDescriptor(HASH));
        // A second delete throws FileNotFoundException, confirming the first one removed the
        // cached map.
        assertThrows(FileNotFoundException.class, () -> activity.mapView.deleteCachedMap(HASH));
    }

    @Test
    public void anUnreachableServerOrAnUnknownHashShowsTheErrorView() throws IOException {
        // The same message, read from the library's string resources, is expected for an unknown
        // hash and for an unreachable server.
        String noMap = RuntimeEnvironment.getApplication().getString(R.string.BundleUpdater_NoHashNoAsset);
        assertEquals(noMap, errorText(start(server.getUrl(), "0unknown", false)));
        // A second server is started only to obtain a URL and is stopped before the app tries it.
        MapServer stopped = new MapServer(folder.getRoot(), 0);
        String unreachable = stopped.getUrl();
        stopped.stop();
        assertEquals(noMap, errorText(start(unreachable, HASH, false)));
    }

    @Test
    public void aCorruptZipShowsTheErrorView() throws IOException {
        File zip = new File(map, "sample.zip");
        byte[] bytes = Files.readAllBytes(zip.toPath());
        // Keeps only the first half of the archive's bytes, e.g. 1000 bytes become 500, so the
        // served zip is cut short.
        Files.write(zip.toPath(), Arrays.copyOf(bytes, bytes.length / 2));
        MapActivity activity = start(server.getUrl(), HASH, false);
        // A corrupt archive ends in the same no-map message as a missing one.
        assertEquals(activity.getString(R.string.BundleUpdater_NoHashNoAsset), errorText(activity));
    }
}
