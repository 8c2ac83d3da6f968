package com.renlevex.visiomoveessential.internal.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * Layout that treats a down-then-up touch as a click, so click listeners and accessibility see it.
 */
public class VMETouchableRelativeLayout extends RelativeLayout {

    public VMETouchableRelativeLayout(Context context) {
        super(context);
    }

    public VMETouchableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VMETouchableRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VMETouchableRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Base handling runs first; when it handles the touch (a clickable layout), it performs the
        // click itself on release.
        boolean handled = super.onTouchEvent(event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Consume down events without further handling
                break;
            // The click fires on release, not on press.
            case MotionEvent.ACTION_UP:
                if (!handled) {
                    performClick();
                }
                break;
            default:
                // Returning false for moves and cancels tells the parent this view did not consume
                // them.
                return false;
        }

        return true;
    }


    @Override
    public boolean performClick() {
        // Calls the super implementation, which generates an AccessibilityEvent
        // and calls the onClick() listener on the view, if any
        super.performClick();

        // Always reports the click as handled, whatever the listener does.
        return true;
    }
}
