package com.renlevex.visiomoveessential.internal.utils;

import com.renlevex.libVisioMove.VgColor;
import com.renlevex.libVisioMove.VgITextureRefPtr;

/**
 * How a route line is drawn. The colour multiplies the texture, so the default opaque white shows
 * the texture as it is.
 */
public class LineOptions {
    public VgITextureRefPtr texture;
    public VgColor color = new VgColor(1f, 1f, 1f, 1f);
    /**
     * width and visible stay at 0 and false until they are set.
     */
    public double width;
    public boolean visible;
}
