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
        // Decided once per gesture, on the down event; the later moves and the up reuse it, so a
        // gesture that starts on a button stays with that button.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            View handle = getHandle();
            // The event is in the drawer's coordinates. Subtracting the handle's left and top puts
            // it in the handle's coordinates.
            buttonTouched = hasButtonAt(handle, (int) event.getX() - handle.getLeft(), (int) event.getY() - handle.getTop());
        }
        // Returning false leaves the event to the children, and super is not asked at all while a
        // button is touched.
        return !buttonTouched && super.onInterceptTouchEvent(event);
    }

    /** Whether a visible, clickable view inside the view, at any depth, lies at x, y in the view's coordinates. */
    private static boolean hasButtonAt(View view, int x, int y) {
        if (!(view instanceof ViewGroup)) {
            return false;
        }
        ViewGroup group = (ViewGroup) view;
        Rect frame = new Rect();
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            child.getHitRect(frame);
            // Hit rects are in the group's coordinates. A child that is not clickable is searched
            // in turn, with x and y shifted into its own coordinates.
            if (child.getVisibility() == VISIBLE && frame.contains(x, y)
                    && (child.isClickable() || hasButtonAt(child, x - child.getLeft(), y - child.getTop()))) {
                return true;
            }
        }
        return false;
    }
}
