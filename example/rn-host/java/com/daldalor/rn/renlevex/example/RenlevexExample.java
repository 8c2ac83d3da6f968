package com.daldalor.rn.renlevex.example;

import android.app.Activity;
import android.view.View;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The JavaScript side of the map bridge, on the React Native host's part (RenlevexHost): it renders
 * {@code <RenlevexVisiomapView options={...} .../>} over the sample map asset, then calls the module's
 * methods as JavaScript would, and prints the onVGEvent events and how each promise settles.
 * Run: mvn -B -q test -Dtest=RenlevexExample
 */
@RunWith(RobolectricTestRunner.class)
public class RenlevexExample {
    @Test
    public void run() throws Exception {
        RenlevexHost host = new RenlevexHost(Robolectric.buildActivity(Activity.class).setup().get());
        View map = host.render("RenlevexVisiomapView", JavaOnlyMap.of(
                "options", JavaOnlyMap.of("mapHash", "sample", "mapPath", "sample.zip", "autoUpdate", 1),
                "selectColor", "#FF8800"));
        host.waitFor("mapDidLoad", 10000);
        // TODO props and calls
    }
}
