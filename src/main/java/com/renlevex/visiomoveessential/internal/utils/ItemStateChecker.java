package com.renlevex.visiomoveessential.internal.utils;

import android.view.View;

/**
 * Listener notified when a view is bound to a list item.
 */
public interface ItemStateChecker {
    /**
     * Called after the given view has been filled for an item.
     * @param view View that was bound.
     * @param owner Item shown by the view.
     */
    void onBind(View view, Object owner);
}
