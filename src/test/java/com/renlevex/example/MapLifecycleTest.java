package com.renlevex.example;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.renlevex.visiomoveessential.VMEMapView;
import com.renlevex.visiomoveessential.models.VMECameraHeading;
import com.renlevex.visiomoveessential.models.VMECameraUpdateBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.TimeUnit;

/** The example app's map is paused, resumed, unloaded and disposed; the versions are returned. */
@RunWith(RobolectricTestRunner.class)
public class MapLifecycleTest {

    /** Idles the main looper, in real time too, until the map's places are there. */
    private static void awaitPlaces(VMEMapView map) throws InterruptedException {
        // Up to 200 rounds, so 20 s simulated plus about 2 s real. Returns without failing when
        // places never appear; later asserts catch that.
        for (int i = 0; i < 200 && map.queryAllPlaceIDs().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    private static void turnCamera(VMEMapView map, float heading) {
        map.updateCamera(new VMECameraUpdateBuilder().setHeading(VMECameraHeading.newHeading(heading)).build());
        // One simulated second lets the update run and, when the map renders, a frame apply the
        // heading.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    }

    @Test
    public void pausesResumesUnloadsAndDisposesTheMap() throws InterruptedException {
        // These checks fail on any other library version and must change with it.
        assertEquals("1.26.1", VMEMapView.getVersion());
        assertEquals("2.1.3", VMEMapView.getDataSDKVersion());
        assertEquals("2.1.3", VMEMapView.getMinDataSDKVersion());

        ActivityController<MapActivity> controller = Robolectric.buildActivity(MapActivity.class,
                new Intent().putExtra(MapActivity.EXTRA_MAP_PATH, MapActivity.SAMPLE_MAP_PATH)).setup();
        VMEMapView map = controller.get().mapView;
        awaitPlaces(map);
        // Bearing starts at 0, so a later 90 can only come from the turn.
        assertEquals(0, map.getCameraContext().getBearing(), 0);

        // Paused, the camera moves but no frame is drawn to show it; resumed, it is.
        controller.pause();
        turnCamera(map, 90);
        assertEquals(0, map.getCameraContext().getBearing(), 0);
        controller.resume();
        // Idling after resume draws the frame that applies the heading set while paused.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(90, map.getCameraContext().getBearing(), 0);

        // Unloading leaves a new, empty machine that loads the map again from its start.
        map.unloadMap();
        assertEquals(0, map.getChildCount());
        assertTrue(map.queryAllPlaceIDs().isEmpty());
        assertNull(map.getMapPath());
        map.setMapPath(MapActivity.SAMPLE_MAP_PATH);
        map.loadMap();
        awaitPlaces(map);
        assertEquals(8, map.queryAllPlaceIDs().size());
        // Bearing back at 0 shows the reload did not keep the earlier camera.
        assertEquals(0, map.getCameraContext().getBearing(), 0);

        // Disposed with the activity, the map neither moves nor renders again.
        controller.pause().stop().destroy();
        // Resuming after destroy must not revive rendering; the turn below must stay without
        // effect.
        map.onResume();
        turnCamera(map, 180);
        assertEquals(0, map.getCameraContext().getBearing(), 0);
    }
}
