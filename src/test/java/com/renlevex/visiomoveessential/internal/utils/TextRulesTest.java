package com.renlevex.visiomoveessential.internal.utils;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Version comparison (job S3 and the bundle checks of S1/S2) and the route's duration and length text (job S16). */
@RunWith(RobolectricTestRunner.class)
public class TextRulesTest {

    @Test
    public void versionsCompareByNumberPartByPart() {
        assertEquals(1, VersionUtils.compareVersions("2.10", "2.9"));
        assertEquals(-1, VersionUtils.compareVersions("2.1.3", "2.2"));
        assertEquals(0, VersionUtils.compareVersions("2.1", "2.1.0"));
        assertEquals(1, VersionUtils.compareVersions("3-beta", "2.9.9"));
    }

    @Test
    @Config(qualifiers = "en-rUS")
    public void durationAndLengthText() {
        DurationFormatter formatter = new DurationFormatter(RuntimeEnvironment.getApplication());
        assertEquals("0 min", formatter.formatDuration(0));
        assertEquals("2 min", formatter.formatDuration(61));
        assertEquals("1 h 03 min", formatter.formatDuration(3725));
        assertEquals("250 m", formatter.formatLength(250.4));
        assertEquals("1.2 km", formatter.formatLength(1234));
    }
}
