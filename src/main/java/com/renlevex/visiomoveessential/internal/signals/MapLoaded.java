/*
 * Signal named "MapLoaded" that gathers a surface view, the application object it exposes, the
 * modules that application hands out, and a container layout. The constructor derives every module
 * from the surface view at once, so handlers read ready references instead of querying the surface
 * again.
 */
package com.renlevex.visiomoveessential.internal.signals;

import android.widget.FrameLayout;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;
import com.renlevex.libVisioMove.VgI3DModule;
import com.renlevex.libVisioMove.VgIApplication;
import com.renlevex.libVisioMove.VgIMapModule;
import com.renlevex.libVisioMove.VgINavigationModule;
import com.renlevex.libVisioMove.VgIRoutingModule;
import com.renlevex.visiomoveessential.internal.views.VMEMapSurfaceView;

@Signal(name = "MapLoaded")
public class MapLoaded extends AbstractSignal {
    public VMEMapSurfaceView surfaceView;
    public VgIApplication application;
    public VgIMapModule mapModule;
    public VgIRoutingModule routingModule;
    /**
     * Private and without an accessor in this class, so handlers of this signal cannot read the 3D
     * module through it, unlike the other modules.
     */
    private VgI3DModule threeDModule;
    public VgINavigationModule navigationModule;
    public FrameLayout container;

    public MapLoaded(VMEMapSurfaceView surfaceView, FrameLayout container)
    {
        this.surfaceView = surfaceView;
        // surfaceView must be non-null and its application already available, or these calls throw
        // NullPointerException.
        this.application = surfaceView.getApplication();
        // Each edit call is made once, here in the constructor, and its returned reference is
        // kept. Handlers therefore share these module objects rather than fetching new ones.
        this.mapModule = this.application.editMapModule();
        this.routingModule = this.application.editRoutingModule();
        this.threeDModule = this.application.edit3dModule();
        this.navigationModule = this.application.editNavigationModule();
        // The container is stored as given; unlike surfaceView, nothing here dereferences it, so a
        // null container does not fail construction.
        this.container = container;
    }
}
