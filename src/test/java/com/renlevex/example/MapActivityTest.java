package com.renlevex.example;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.renlevex.visiomoveessential.R;
import com.renlevex.visiomoveessential.internal.components.ThemeManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

/** The example app loads the sample bundle, as an asset or a folder, or shows the error view. */
@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {

    /**
     * A fresh temporary folder for each test, deleted afterwards; the edited bundles are written
     * into it.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Runs the main looper for ms, then lets the loader's thread deliver what it still holds. */
    static void idle(int ms) {
        // Advances Robolectric's paused main looper by ms of virtual time and runs the posted
        // tasks that fall due in it; it does not wait on other threads.
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
        try {
            // The real 10 ms sleep gives work on other threads time to post its results, which the
            // next call then runs on the main looper.
            Thread.sleep(10);
        } catch (InterruptedException e) {
            // Turns the checked interrupt into an unchecked exception, so callers need no throws
            // clause.
            throw new IllegalStateException(e);
        }
    }

    /** Starts the example app on the bundle and waits until the map has the focus (state MAP) or shows the error view. */
    static MapActivity start(String mapPath) {
        // setup() runs the activity through create, start and resume and makes it visible, so the
        // map view is laid out before polling starts.
        MapActivity activity = Robolectric.buildActivity(MapActivity.class,
                new Intent().putExtra(MapActivity.EXTRA_MAP_PATH, mapPath)).setup().get();
        // At most 100 rounds of 100 ms virtual plus 10 ms real time, about 10 s of looper time; on
        // timeout it returns anyway and the caller's asserts report what state was reached.
        for (int i = 0; i < 100 && !activity.events.contains("mapDidGainFocus")
                && activity.mapView.findViewById(R.id.errorView) == null; i++) {
            idle(100);
        }
        return activity;
    }

    /** Copies the sample bundle into the folder, for a test to change one of its files. */
    static Path copyOfSample(Path bundle) throws IOException {
        // Relative to the working directory, so the tests must run from the project root for this
        // path to resolve.
        Path sample = Paths.get("example/assets/sample");
        // Files.walk yields the sample folder itself first, then each nested entry, each directory
        // before its contents, so every target directory exists before its files are copied; the
        // try block closes the stream.
        try (Stream<Path> files = Files.walk(sample)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                // For the root, relativize gives an empty path, so the target is bundle itself,
                // and REPLACE_EXISTING lets that copy replace the existing empty folder. Copying a
                // directory makes only an empty directory, which its children then fill.
                Files.copy(file, bundle.resolve(sample.relativize(file).toString()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        return bundle;
    }

    /** A copy of the sample in the folder, with a text in one of its files replaced; its map path. */
    static String copyOfSample(Path bundle, String file, String text, String replacement) throws IOException {
        // The file is read as UTF-8 and every occurrence of text is replaced; if text is absent,
        // the file is written back unchanged and the test runs on the plain sample.
        Path edited = copyOfSample(bundle).resolve(file);
        Files.write(edited, new String(Files.readAllBytes(edited), "UTF-8").replace(text, replacement).getBytes("UTF-8"));
        return "file://" + bundle + "/";
    }

    /**
     * What counts as loaded: mapDidLoad logged, floor B1-F0 shown, the sample's 8 place ids, a
     * laid-out scene view, a visible floor selector and no error view.
     */
    private static void assertLoaded(MapActivity activity) {
        assertTrue(activity.events.toString(), activity.events.contains("mapDidLoad"));
        assertEquals("B1-F0", activity.scene.getFloorID());
        assertEquals(8, activity.mapView.queryAllPlaceIDs().size());
        View scene = activity.mapView.findViewById(R.id.sceneView);
        // More than one pixel each way shows the scene view was given a real size in the window.
        assertTrue(scene.getWidth() > 1 && scene.getHeight() > 1);
        assertEquals(View.VISIBLE, activity.mapView.findViewById(R.id.selectorViewContainer).getVisibility());
        assertNull(activity.mapView.findViewById(R.id.errorView));
    }

    @Test
    public void loadsTheSampleFromAnAsset() {
        assertLoaded(start(MapActivity.SAMPLE_MAP_PATH));
    }

    @Test
    public void loadsTheSampleFromAFolder() {
        assertLoaded(start("file://" + new File("example/assets/sample").getAbsolutePath() + "/"));
    }

    @Test
    public void aBadPathShowsTheErrorView() {
        // A folder that does not exist; start returns as soon as the error view is present.
        MapActivity activity = start("file:///nowhere/");
        assertFalse(activity.events.contains("mapDidLoad"));
        View error = activity.mapView.findViewById(R.id.errorView);
        assertNotNull(error);
        // The error view must carry a non-empty message.
        assertFalse(((TextView) error.findViewById(R.id.errorText)).getText().toString().isEmpty());
    }

    @Test
    public void anExpiredMapIsNotLoaded() throws Exception {
        // Inserts an expiry_date entry ahead of the zip_file key in descriptor.json; that date has
        // passed, so loading must end in the error view.
        MapActivity activity = start(copyOfSample(folder.getRoot().toPath(), "descriptor.json",
                "\"zip_file\"", "\"expiry_date\": \"2020/01/01\", \"zip_file\""));
        assertFalse(activity.events.contains("mapDidLoad"));
        assertNotNull(activity.mapView.findViewById(R.id.errorView));
    }

    @Test
    public void aSecondLoadOnABadPathShowsTheErrorViewInsteadOfTheFirstMap() {
        MapActivity activity = start(MapActivity.SAMPLE_MAP_PATH);
        assertTrue(activity.events.contains("mapDidLoad"));
        // Reloads the same view on a bad path. The loop waits at most 50 rounds for the error
        // view, which must then stand in place of the map loaded first.
        activity.mapView.setMapPath("file:///nowhere/");
        activity.mapView.loadMap();
        for (int i = 0; i < 50 && activity.mapView.findViewById(R.id.errorView) == null; i++) {
            idle(100);
        }
        assertNotNull(activity.mapView.findViewById(R.id.errorView));
    }

    @Test
    public void aMalformedThemeColourKeepsItsDefaultAndTheMapLoads() throws Exception {
        // Drops the last digit of one colour in the theme file, leaving a five-digit colour.
        MapActivity activity = start(copyOfSample(folder.getRoot().toPath(), "vg_app_theme.json", "#1f7a8c", "#1f7a8"));
        assertLoaded(activity);
        // The theme component is fetched by name from the view's state machine. The test expects
        // these two colours, and assertLoaded above shows the bad value did not stop the map from
        // loading.
        ThemeManager themeManager = (ThemeManager) activity.mapView.getStateMachine().getComponent("themeLoader");
        assertEquals(Color.parseColor("#0dc7e7"), themeManager.getAccentColor());
        assertEquals(Color.parseColor("#22262a"), themeManager.getTextPrimaryColor());
    }
}
