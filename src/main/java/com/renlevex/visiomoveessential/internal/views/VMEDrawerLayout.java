package com.renlevex.visiomoveessential.internal.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SlidingDrawer;

/**
 * A drawer that slides its content up over the map from its handle. The layout names the handle
 * and the content with android:handle and android:content. A touch that starts on a button in the
 * handle goes to that button rather than to the drawer.
 */
public class VMEDrawerLayout extends SlidingDrawer {

    public interface OnDrawerOpenListener extends SlidingDrawer.OnDrawerOpenListener {
    }

    public interface OnDrawerCloseListener extends SlidingDrawer.OnDrawerCloseListener {
    }

    /** Whether the current gesture started on a button in the handle. */
    private boolean buttonTouched;

    public VMEDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            buttonTouched = false;
            ViewGroup handle = (ViewGroup) getHandle();
            Rect frame = new Rect();
            for (int i = 0; i < handle.getChildCount(); i++) {
                View child = handle.getChildAt(i);
                child.getHitRect(frame);
                frame.offset(handle.getLeft(), handle.getTop());
                buttonTouched |= child.isClickable() && child.getVisibility() == VISIBLE
                        && frame.contains((int) event.getX(), (int) event.getY());
            }
        }
        return !buttonTouched && super.onInterceptTouchEvent(event);
    }
}
