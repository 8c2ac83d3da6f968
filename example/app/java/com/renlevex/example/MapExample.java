package com.renlevex.example;

import android.content.Intent;
import android.os.Looper;

import com.renlevex.visiomoveessential.VMEMapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the example app under Robolectric, the Android host here, on the sample bundle (or the
 * bundle named by -DmapPath=…), and prints what the map reached:
 * mvn -B -q test -Dtest=MapExample [-DmapPath=file:///…/example/assets/sample/]
 */
@RunWith(RobolectricTestRunner.class)
public class MapExample
{
    @Test
    public void run()
    {
        // -DmapPath overrides the bundle; without it the sample asset is loaded.
        Intent intent = new Intent().putExtra(MapActivity.EXTRA_MAP_PATH, System.getProperty("mapPath", MapActivity.SAMPLE_MAP_PATH));
        ActivityController<MapActivity> controller = Robolectric.buildActivity(MapActivity.class, intent).setup();
        MapActivity activity = controller.get();
        // At most 100 rounds of 100 ms of looper time (10 s), then it prints whatever was reached;
        // a map that never loads is not a failure here.
        for (int i = 0; i < 100 && !activity.events.contains("mapDidLoad"); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
        VMEMapView map = activity.mapView;
        System.out.println("map path: " + map.getMapPath());
        System.out.println("events: " + activity.events);
        System.out.println("scene: " + activity.scene);
        System.out.println("places: " + map.queryAllPlaceIDs().size() + " " + map.queryAllPlaceIDs());
        System.out.println("categories: " + map.queryAllCategoryIDs());
        // Drives onPause and onDestroy, so the map view is paused and disposed.
        controller.pause().stop().destroy();
    }
}
