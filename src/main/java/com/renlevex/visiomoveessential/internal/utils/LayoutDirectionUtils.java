package com.renlevex.visiomoveessential.internal.utils;

import android.text.TextUtils;
import android.view.View;

import java.io.File;
import java.util.Locale;

/**
 * Reads the device's language and layout direction.
 */
public class LayoutDirectionUtils {

    /**
     * True for locales written right to left, such as Arabic or Hebrew. It follows
     * Locale.getDefault(), so the result changes when the default locale does.
     */
    public static boolean isRtl() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    public static String getLanguageCode() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * The bundle's locale folder that fits the device best: language and country ("fr_CA"), then
     * language alone ("fr"), else "default".
     */
    public static String getLocale(String localizedPath) {
        Locale locale = Locale.getDefault();
        // The language-and-country folder is tried first, so "fr_CA" wins over "fr" when both
        // exist.
        String languageAndCountry = locale.getLanguage() + "_" + locale.getCountry();
        if (new File(localizedPath, languageAndCountry).isDirectory()) {
            return languageAndCountry;
        }
        if (new File(localizedPath, locale.getLanguage()).isDirectory()) {
            return locale.getLanguage();
        }
        // This name is returned whether or not a "default" folder exists.
        return "default";
    }
}
