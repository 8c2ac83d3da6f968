package com.renlevex.visiomoveessential.internal.utils;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * The building selector's container, holding the building pager and the floor list.
 */
public class SelectorContainerLayout extends LinearLayout {
    /**
     * There is only this constructor, so the layout is built in code and not inflated from XML.
     */
    public SelectorContainerLayout(Context context) {
        super(context);
    }
}
