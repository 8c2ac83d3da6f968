// Stands in for the map engine (libVisioMove): the engine, holding camera, database, layers, instances and post-draw callbacks.
package com.renlevex.libVisioMove;

import java.util.ArrayList;
import java.util.List;

public class VgIEngine {
    private final VgIApplication application;
    private final VgIDatabase database = new VgIDatabase();
    private final VgICamera camera = new VgICamera(this);
    private final VgPositionToolbox toolbox = new VgPositionToolbox();
    private final VgLayerManager layerManager = new VgLayerManager(database);
    private final VgInstanceFactory instanceFactory = new VgInstanceFactory(this);
    private final VgAnimationManager animationManager = new VgAnimationManager(camera);
    private final VgFontManager fontManager = new VgFontManager();
    private final VgITextureManager textureManager = new VgITextureManager();
    private final List<VgIEnginePostDrawCallback> postDrawCallbacks = new ArrayList<>();

    VgIEngine(VgIApplication application) {
        this.application = application;
    }

    public VgICamera editCamera() { return camera; }

    public VgPositionToolbox getPositionToolbox() { return toolbox; }

    public VgIDatabase editDatabase() { return database; }

    public VgLayerManager editLayerManager() { return layerManager; }

    public VgInstanceFactory editInstanceFactory() { return instanceFactory; }

    public VgAnimationManager editAnimationManager() { return animationManager; }

    public VgFontManager editFontManager() { return fontManager; }

    public VgITextureManager editTextureManager() { return textureManager; }

    public VgSpatialList execute(VgQuery query) {
        return application.editMapModule().execute(query);
    }

    public void addPostDrawCallback(VgIEnginePostDrawCallbackRefPtr callback) {
        postDrawCallbacks.add(callback.get());
    }

    public void removePostDrawCallback(VgIEnginePostDrawCallbackRefPtr callback) {
        postDrawCallbacks.remove(callback.get());
    }

    /** Nothing loads in the background here, so nothing is ever pending. */
    public boolean isLoaded(int[] mapTiles, int[] vertexBuffers, int[] resources, int[] textures) {
        mapTiles[0] = 0;
        vertexBuffers[0] = 0;
        resources[0] = 0;
        textures[0] = 0;
        return true;
    }

    /** 0 when the database reports no error, else 1. */
    public int getLastError() {
        return database.errorString().isEmpty() ? 0 : 1;
    }

    public String getErrorString(int error) {
        return error == 0 ? "no error" : database.errorString();
    }

    /** The points that are in the scene: those on one of the current layers. */
    List<VgPoint> points() {
        List<VgPoint> points = new ArrayList<>();
        VgLayerVector layers = layerManager.getLayers();
        for (int i = 0; i < layers.size(); i++) {
            points.addAll(layers.get(i).get().points);
        }
        return points;
    }

    void requestRender() {
        application.view().requestRender();
    }

    /** A frame: nothing is drawn, the post-draw callbacks run (they may remove themselves). */
    void drawFrame() {
        VgIEngineContext context = new VgIEngineContext();
        for (VgIEnginePostDrawCallback callback : new ArrayList<>(postDrawCallbacks)) {
            callback.postDraw(context);
        }
    }
}
