/*
 * Keeps the file locations of one venue bundle (config, layout, localized resources, params and
 * theme) together with a version number. fromDirectory finds these files by name under a folder.
 * save, load and remove keep the same values in the private "vgmb" SharedPreferences, under keys
 * made from an id plus a suffix. A path that was not found is stored as an empty string. load
 * returns empty strings and version 0 for an id that was never saved.
 */
package com.renlevex.visiomoveessential.internal.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.renlevex.visiomoveessential.internal.utils.TextFileReader;

import java.io.File;

public class VenueStore {
    public String configPath;
    private int version;
    private String layoutPath;
    private String localizedPath;
    private String paramsPath;
    private String themePath;

    public VenueStore(String configPath, int version, String layoutPath, String localizedPath, String paramsPath, String themePath) {
        this.configPath = configPath;
        this.version = version;
        this.layoutPath = layoutPath;
        this.localizedPath = localizedPath;
        this.paramsPath = paramsPath;
        this.themePath = themePath;
    }

    public static VenueStore fromDirectory(String path, int version) {
        File file = new File(path);
        String configPath = "";
        // Each lookup is independent; a missing file leaves its path empty instead of failing, so
        // the result may hold only some of the paths.
        File configFile = TextFileReader.findFile(file, "vg_config.xml");
        if (configFile != null) {
            configPath = configFile.getAbsolutePath();
        }
        String layoutPath = "";
        File layoutFile = TextFileReader.findFile(file, "vg_venue_layout.json");
        if (layoutFile != null) {
            layoutPath = layoutFile.getAbsolutePath();
        }
        String localizedPath = "";
        // Localized content is looked up as a directory named resources, not as a file.
        File localizedFile = TextFileReader.findDirectory(file, "resources");
        if (localizedFile != null) {
            localizedPath = localizedFile.getAbsolutePath();
        }
        String paramsPath = "";
        File paramsFile = TextFileReader.findFile(file, "vg_app_params.json");
        if (paramsFile != null) {
            paramsPath = paramsFile.getAbsolutePath();
        }
        String themePath = "";
        File themeFile = TextFileReader.findFile(file, "vg_app_theme.json");
        if (themeFile != null) {
            themePath = themeFile.getAbsolutePath();
        }
        return new VenueStore(configPath, version, layoutPath, localizedPath, paramsPath, themePath);
    }

    public static VenueStore load(Context context, String id) {
        // The keys must match those in save and remove. The bare id holds the version, and the id
        // plus config, layout, localized, params or theme holds each path. For id "v1", the layout
        // path is stored under "v1layout".
        SharedPreferences preferences = context.getSharedPreferences("vgmb", Context.MODE_PRIVATE);
        int version = preferences.getInt(id, 0);
        String configPath = preferences.getString(id + "config", "");
        String layoutPath = preferences.getString(id + "layout", "");
        String localizedPath = preferences.getString(id + "localized", "");
        String paramsPath = preferences.getString(id + "params", "");
        String themePath = preferences.getString(id + "theme", "");
        return new VenueStore(configPath, version, layoutPath, localizedPath, paramsPath, themePath);
    }

    public static void remove(Context context, String id) {
        SharedPreferences preferences = context.getSharedPreferences("vgmb", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Every key that save writes is removed here, including the bare id that holds the
        // version.
        editor.remove(id);
        editor.remove(id + "config");
        editor.remove(id + "layout");
        editor.remove(id + "localized");
        editor.remove(id + "params");
        editor.remove(id + "theme");
        // apply commits the change in memory at once and writes it to disk in the background,
        // without reporting a failure.
        editor.apply();
    }

    public String getConfigPath() {
        return configPath;
    }

    public void save(Context context, String id) {
        // Nothing is written unless both the config path and the layout path are non-null.
        if (configPath == null || layoutPath == null) {
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences("vgmb", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(id, version);
        editor.putString(id + "config", configPath);
        editor.putString(id + "layout", layoutPath);
        editor.putString(id + "localized", localizedPath);
        editor.putString(id + "params", paramsPath);
        editor.putString(id + "theme", themePath);
        editor.apply();
    }

    public int getVersion() {
        return version;
    }

    public String getLayoutPath() {
        return layoutPath;
    }

    public String getLocalizedPath() {
        return this.localizedPath;
    }

    public String getParamsPath() {
        return paramsPath;
    }

    public String getThemePath() {
        return this.themePath;
    }

    /**
     * The folder that holds the bundle's files, taken from the config file's location.
     */
    public String getRootPath() {
        // For config "/a/b/vg_config.xml" this gives "/a/b". An empty config path has no parent,
        // so the result is null.
        return new File(configPath).getParent();
    }
}
