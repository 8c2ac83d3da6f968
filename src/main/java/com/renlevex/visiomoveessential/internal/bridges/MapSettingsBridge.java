package com.renlevex.visiomoveessential.internal.bridges;

import com.renlevex.visiomoveessential.models.VMEMapDescriptor;

import java.io.FileNotFoundException;

/**
 * The map settings (path, hash, secret code, server URL, download prompt) and the map cache,
 * for the "bundleFactory" component.
 */
public interface MapSettingsBridge {

    /**
     * Declares FileNotFoundException, so callers must catch or rethrow it.
     */
    public void deleteCachedMap(String mapName) throws FileNotFoundException;

    /**
     * Looked up by the same map name that deleteCachedMap takes.
     */
    public VMEMapDescriptor getCachedMapDescriptor(String mapName);

    public String getMapHash();

    public void setMapHash(String mapHash);

    public String getMapPath();

    public void setMapPath(String mapPath);

    public int getMapSecretCode();

    public void setMapSecretCode(int mapSecretCode);

    public String getMapServerUrl();

    public void setMapServerUrl(String mapServerUrl);

    public boolean getPromptUserToDownloadMap();

    public void setPromptUserToDownloadMap(boolean prompt);
}
