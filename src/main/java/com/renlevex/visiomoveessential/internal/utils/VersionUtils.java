package com.renlevex.visiomoveessential.internal.utils;

/**
 * Compares dotted version strings such as "2.1.3".
 */
public class VersionUtils {

    /**
     * Compares part by part as numbers, a missing part counting as 0, so "2.1" equals "2.1.0" and
     * "2.10" is above "2.9". Only the leading digits of a part count ("3-beta" is 3).
     *
     * @return 1 when a is the newer version, -1 when b is, 0 when they are equal
     */
    public static int compareVersions(String a, String b) {
        // split drops trailing empty parts, so "2.1." reads as "2.1"; an empty part in the middle,
        // as in "2..1", counts as 0.
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            long va = i < pa.length ? leadingNumber(pa[i]) : 0;
            long vb = i < pb.length ? leadingNumber(pb[i]) : 0;
            if (va != vb) {
                return va > vb ? 1 : -1;
            }
        }
        return 0;
    }

    private static long leadingNumber(String part) {
        int end = 0;
        while (end < part.length() && Character.isDigit(part.charAt(end))) {
            end++;
        }
        // A part with no leading digit, such as "beta", counts as 0. A run of digits too long for
        // a long throws NumberFormatException.
        return end == 0 ? 0 : Long.parseLong(part.substring(0, end));
    }
}
