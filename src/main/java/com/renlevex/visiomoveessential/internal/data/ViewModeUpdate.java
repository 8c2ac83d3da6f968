package com.renlevex.visiomoveessential.internal.data;

import com.renlevex.visiomoveessential.enums.VMEViewMode;
import com.renlevex.visiomoveessential.models.VMESceneUpdate;

/**
 * A scene update that changes the view mode and can also name a dataset and a scene, either of
 * which may be null.
 */
public class ViewModeUpdate extends VMESceneUpdate {
    // New view mode to set
    private VMEViewMode viewMode;

    // (optional) Indicates the dataset to use
    private String datasetName = null;

    // (optional) Indicates the scene to use
    private String sceneName = null;

    /**
     * Creates a ViewModeUpdate instance
     *
     * @param mode View mode to set
     * @param dataname (optional) Name of the dataset to use
     * @param scenename (optional) Name of the scene to use
     */
    public ViewModeUpdate(VMEViewMode mode,
                          String dataname,
                          String scenename) {
        this.viewMode = mode;
        this.datasetName = dataname;
        this.sceneName = scenename;
    }

    /**
     * @return View mode to set
     */
    public VMEViewMode getViewMode() {
        return this.viewMode;
    }

    /**
     * @return (optional) Name of the dataset to use
     */
    public String getDatasetName() {
        return this.datasetName;
    }

    /**
     * @return (optional) Name of the scene to use
     */
    public String getSceneName() {
        return this.sceneName;
    }
}
