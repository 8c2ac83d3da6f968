package com.daldalor.rn.renlevex.example;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.daldalor.rn.renlevex.R;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The JavaScript side of the map bridge, on the React Native host's part (RenlevexHost): it renders
 * {@code <RenlevexVisiomapView options={...} .../>} on the sample map asset, changes its props, taps
 * the map and the place card's buttons, and calls the module NativeModules.Renlevex as JavaScript
 * would; the host prints each onVGEvent event it receives and how each promise settles.
 * Run: mvn -B -q test -Dtest=RenlevexExample
 */
@RunWith(RobolectricTestRunner.class)
public class RenlevexExample {
    @Test
    public void run() throws Exception {
        // The host takes over this set-up activity and puts the rendered map in it.
        RenlevexHost host = new RenlevexHost(Robolectric.buildActivity(Activity.class).setup().get());
        // Altitudes from -1.0 to 4.0 map to B1-F0 and 4.5 to 9.0 to B1-F1; the location below at
        // 6.0 therefore lands on B1-F1.
        View map = host.render("RenlevexVisiomapView", JavaOnlyMap.of(
                "options", JavaOnlyMap.of("mapHash", "sample", "mapPath", "sample.zip", "autoUpdate", 1),
                "altitudesMap", JavaOnlyArray.of(
                        JavaOnlyMap.of("from", -1.0, "to", 4.0, "buildingId", "B1", "floorId", "B1-F0"),
                        JavaOnlyMap.of("from", 4.5, "to", 9.0, "buildingId", "B1", "floorId", "B1-F1")),
                "data", JavaOnlyMap.of("poisInfos", JavaOnlyArray.of(
                        JavaOnlyMap.of("planId", "cafe", "color", "#00AA00", "label", "Open cafe"),
                        JavaOnlyMap.of("planId", "shop", "label", "Closed shop"))),
                "selectColor", "#FF8800"));
        // Up to 60 s of wall-clock time; an AssertionError if mapDidLoad never comes.
        host.waitFor("mapDidLoad", 60000);

        // the user's position, on the floor its altitude maps to
        host.setProps(map, JavaOnlyMap.of("location", JavaOnlyMap.of(
                "latitude", 45.7641078, "longitude", 4.8357575, "altitude", 6.0, "accuracy", 3.0)));
        host.run(1000);

        // Three targets in turn: the whole map, a floor, then a place.
        host.call("Renlevex", "gotoPosition", JavaOnlyMap.of("global", true));
        host.call("Renlevex", "gotoPosition", JavaOnlyMap.of("floorId", "B1-F1"));
        host.run(3000);
        host.call("Renlevex", "gotoPosition", JavaOnlyMap.of("placeId", "cafe"));
        host.run(3000);
        tap(map);
        host.run(1000);

        host.call("Renlevex", "displayPlace", JavaOnlyMap.of("placeId", "cafe"), JavaOnlyMap.of(
                "topContent", JavaOnlyArray.of(JavaOnlyMap.of("type", "text", "label", "Cafe")),
                "bottomContent", JavaOnlyArray.of(
                        JavaOnlyMap.of("type", "availability", "label", "Open", "color", "#00AA00"),
                        JavaOnlyMap.of("type", "button", "id", "order", "label", "Order",
                                "data", JavaOnlyMap.of("menu", JavaOnlyArray.of("coffee", "tea"))))));
        host.run(3000);
        // findViewById looks only inside the map view, so the place card must be part of it.
        // Android returns null for an absent ID, so these throw if the card is not shown.
        map.findViewById(R.id.placeButton).performClick();
        map.findViewById(R.id.placeClose).performClick();
        host.call("Renlevex", "clearPlaceSelection");
        host.run(1000);

        host.call("Renlevex", "computeRoute", JavaOnlyMap.of(
                "from", JavaOnlyMap.of("placeId", "reception"), "to", JavaOnlyMap.of("placeId", "toilets"), "pmr", true));
        host.run(1000);
        // The host prints how this second route's promise settles.
        host.call("Renlevex", "computeRoute", JavaOnlyMap.of(
                "from", JavaOnlyMap.of("placeId", "reception"), "to", JavaOnlyMap.of("placeId", "nowhere")));
        host.run(1000);
    }

    /** A finger down and up at the middle of the view. */
    private static void tap(View view) {
        // Down and up share one down time, 50 ms apart, at the view's centre with no meta state.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, view.getWidth() / 2, view.getHeight() / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, view.getWidth() / 2, view.getHeight() / 2, 0));
    }
}
