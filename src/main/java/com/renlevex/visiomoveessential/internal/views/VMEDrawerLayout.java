package com.renlevex.visiomoveessential.internal.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SlidingDrawer;

/**
 * A drawer that slides its content up over the map from its handle. The layout names the handle
 * and the content with android:handle and android:content.
 */
public class VMEDrawerLayout extends SlidingDrawer {

    public interface OnDrawerOpenListener extends SlidingDrawer.OnDrawerOpenListener {
    }

    public interface OnDrawerCloseListener extends SlidingDrawer.OnDrawerCloseListener {
    }

    public VMEDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
