// Stands in for the map engine (libVisioMove): the application owned by the map view, holding the engine and the modules.
package com.renlevex.libVisioMove;

public class VgIApplication {
    private final VgSurfaceView view;
    private final VgIEngine engine;
    private final VgIMapModule mapModule;
    private final VgIRoutingModule routingModule;
    private final VgINavigationModule navigationModule;
    private final VgI3DModule threeDModule = new VgI3DModule();
    private final VgManipulatorManager manipulatorManager;

    VgIApplication(VgSurfaceView view) {
        this.view = view;
        engine = new VgIEngine(this);
        mapModule = new VgIMapModule(this, engine.editDatabase());
        routingModule = new VgIRoutingModule(engine.editDatabase());
        navigationModule = new VgINavigationModule(engine.editDatabase());
        manipulatorManager = new VgManipulatorManager(engine.editCamera());
    }

    public VgIEngine editEngine() { return engine; }

    public VgIMapModule editMapModule() { return mapModule; }

    public VgIRoutingModule editRoutingModule() { return routingModule; }

    public VgINavigationModule editNavigationModule() { return navigationModule; }

    public VgI3DModule edit3dModule() { return threeDModule; }

    public VgManipulatorManager editManipulatorManager() { return manipulatorManager; }

    VgSurfaceView view() { return view; }
}
