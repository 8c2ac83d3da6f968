package com.renlevex.visiomoveessential.internal.utils;

import android.content.Context;

import java.util.Locale;

/**
 * Writes a route's duration and length for display, with numbers in the context's locale.
 */
public class DurationFormatter {
    private final Locale locale;

    public DurationFormatter(Context context) {
        // Read once, so a later locale change needs a new formatter.
        this.locale = context.getResources().getConfiguration().locale;
    }

    /**
     * Whole minutes, rounded up, with hours from 60 minutes on: 0 s gives "0 min", 61 s "2 min",
     * 3725 s "1 h 03 min".
     */
    public String formatDuration(double seconds) {
        // Rounded up, so 1 s shows as 1 min, and -30 s as 0 min.
        long minutes = (long) Math.ceil(seconds / 60);
        if (minutes < 60) {
            return String.format(locale, "%d min", minutes);
        }
        return String.format(locale, "%d h %02d min", minutes / 60, minutes % 60);
    }

    /**
     * Whole metres below a kilometre, else kilometres with one decimal: "250 m", "1.2 km".
     */
    public String formatLength(double meters) {
        long rounded = Math.round(meters);
        // The test is on the rounded value: 999.6 m rounds to 1000 and shows as 1.0 km.
        if (rounded < 1000) {
            return String.format(locale, "%d m", rounded);
        }
        // %.1f uses the locale's decimal separator, e.g. "1,2 km" in French.
        return String.format(locale, "%.1f km", meters / 1000);
    }
}
