package com.renlevex.visiomoveessential.internal.components;

import android.content.Context;

import com.renlevex.abaf.api.Component;
import com.renlevex.abaf.runtime.VgAfComponent;
import com.renlevex.abaf.runtime.VgAfStateMachine;
import com.renlevex.visiomoveessential.internal.bridges.MapSettingsBridge;
import com.renlevex.visiomoveessential.internal.bundle.BundleSource;
import com.renlevex.visiomoveessential.internal.data.BundleLoader;
import com.renlevex.visiomoveessential.internal.data.MapDescriptorIndex;
import com.renlevex.visiomoveessential.internal.utils.JsonUtils;
import com.renlevex.visiomoveessential.models.VMEMapDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the map settings and turns them into the bundle sources the bundle selector waits on: the
 * cached copy of the server map, the map server itself and the map path. A map from the server is
 * unpacked into the cache, in a folder named after its hash, and read from there on later loads.
 */
@Component
public class BundleFactory extends VgAfComponent implements MapSettingsBridge {

    private String mapPath;
    private String mapHash;
    private int mapSecretCode;
    private String mapServerUrl;
    /**
     * Prompting stays on until the app turns it off.
     */
    private boolean promptUserToDownloadMap = true;

    public BundleFactory(VgAfStateMachine stateMachine, JSONObject params) throws JSONException {
        super(stateMachine, params);
    }

    /**
     * The folder is files/maps/<name>. getBundles names it after the map hash, so the name given
     * to deleteCachedMap or getCachedMapDescriptor must be that hash for a server map.
     */
    private File cachedMapDirectory(String mapName) {
        return new File(new File(mStateMachine.getContext().getFilesDir(), "maps"), mapName);
    }

    /**
     * Sources are listed cached copy first: the selector keeps the first of equally new bundles,
     * so a cached map is not downloaded again while the server has nothing newer.
     */
    public LinkedList<BundleSource> getBundles() {
        Context context = mStateMachine.getContext();
        LinkedList<BundleSource> bundles = new LinkedList<BundleSource>();
        // Without a hash, neither the cached copy nor the server is offered, and only the map path
        // can be used.
        if (mapHash != null && !mapHash.isEmpty()) {
            File cached = cachedMapDirectory(mapHash);
            // A cache folder counts only once its descriptor.json is there, so a folder without
            // one is not offered.
            if (new File(cached, "descriptor.json").exists()) {
                bundles.add(new BundleLoader(context, "file://" + cached.getAbsolutePath() + "/", cached.getAbsolutePath(), mapSecretCode));
            }
            if (mapServerUrl != null && !mapServerUrl.isEmpty()) {
                // Offered even when no cached copy exists yet; it unpacks into the same hash
                // folder that the cached loader reads on later loads.
                bundles.add(new com.renlevex.visiomoveessential.internal.data.BundleUpdater(context, mapServerUrl, mapHash, cached.getAbsolutePath(), promptUserToDownloadMap));
            }
        }
        if (mapPath != null && !mapPath.isEmpty()) {
            // An asset archive is unpacked into a cache folder named after the archive.
            File unpacked = new File(context.getCacheDir(), mapPath.substring(mapPath.lastIndexOf('/') + 1));
            bundles.add(new BundleLoader(context, mapPath, unpacked.getAbsolutePath(), mapSecretCode));
        }
        // Empty when neither a hash nor a path has been set.
        return bundles;
    }

    @Override
    public void deleteCachedMap(String mapName) throws FileNotFoundException {
        File cached = cachedMapDirectory(mapName);
        // A map that is not cached is reported with its cache path and not ignored.
        if (!cached.exists()) {
            throw new FileNotFoundException(cached.getPath());
        }
        delete(cached);
    }

    /**
     * Children are deleted first because a directory must be empty before File.delete can remove
     * it. listFiles returns null for a plain file, and failed deletes are not reported.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /**
     * Returns null when the map is not in the cache or its descriptor names no valid map.
     */
    @Override
    public VMEMapDescriptor getCachedMapDescriptor(String mapName) {
        JSONObject descriptor = JsonUtils.readFile(new File(cachedMapDirectory(mapName), "descriptor.json").getPath());
        return descriptor != null ? new MapDescriptorIndex(descriptor).findValidMap() : null;
    }

    @Override
    public String getMapHash() {
        return mapHash;
    }

    @Override
    public void setMapHash(String mapHash) {
        this.mapHash = mapHash;
    }

    @Override
    public String getMapPath() {
        return mapPath;
    }

    @Override
    public void setMapPath(String mapPath) {
        this.mapPath = mapPath;
    }

    @Override
    public int getMapSecretCode() {
        return mapSecretCode;
    }

    @Override
    public void setMapSecretCode(int mapSecretCode) {
        this.mapSecretCode = mapSecretCode;
    }

    @Override
    public String getMapServerUrl() {
        return mapServerUrl;
    }

    @Override
    public void setMapServerUrl(String mapServerUrl) {
        this.mapServerUrl = mapServerUrl;
    }

    @Override
    public boolean getPromptUserToDownloadMap() {
        return promptUserToDownloadMap;
    }

    @Override
    public void setPromptUserToDownloadMap(boolean prompt) {
        this.promptUserToDownloadMap = prompt;
    }
}
