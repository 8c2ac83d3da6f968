package com.renlevex.visiomoveessential.internal.utils;

import com.renlevex.visiomoveessential.internal.views.VMEMapSurfaceView;

/**
 * Runs engine tasks on the map view's render thread, in the order they are posted.
 */
public class MapTaskRunner {
    private final VMEMapSurfaceView view;

    public MapTaskRunner(VMEMapSurfaceView view) {
        this.view = view;
    }

    /**
     * The task runs later, on the render thread, so anything that may change before then should be
     * captured when it is posted.
     */
    public void post(Runnable task) {
        view.queueEvent(task);
    }
}
