/*
 * A ReactViewGroup subtype with only a context constructor and no behavior of its own.
 */
package com.daldalor.rn.renlevex;

import android.content.Context;

import com.facebook.react.views.view.ReactViewGroup;

public class RenlevexView extends ReactViewGroup {
    public RenlevexView(Context context) {
        super(context);
    }
}
