package com.renlevex.example;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The app sets the map's font, a font file it ships, on the loaded map. */
@RunWith(RobolectricTestRunner.class)
public class MapFontTest {

    @Test
    public void setsTheEnginesFont() {
        MapActivity activity = MapActivityTest.start(MapActivity.SAMPLE_MAP_PATH);
        // The font path is resolved against the working directory, like the bundle paths.
        assertTrue(activity.mapView.setMapFont(new File("example/assets/fonts/DejaVuSansMono.ttf").getAbsolutePath()));
    }
}
