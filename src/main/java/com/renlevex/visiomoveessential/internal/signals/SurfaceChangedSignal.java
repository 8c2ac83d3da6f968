/*
 * A "SurfaceChanged" signal carrying a width and a height as ints, both set by its only
 * constructor.
 */
package com.renlevex.visiomoveessential.internal.signals;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;

@Signal(name = "SurfaceChanged")
public class SurfaceChangedSignal extends AbstractSignal {

    public int width;

    public int height;

    public SurfaceChangedSignal(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
