package com.renlevex.visiomoveessential.internal.utils;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * A view component that LayoutComponent attaches to and detaches from the root view, and that
 * sees the root view's key events while attached.
 */
public interface ThemeAware {

    public int getViewId();

    public void attach(ViewGroup parent, RelativeLayout.LayoutParams params);

    public void detach(ViewGroup parent);

    public boolean onKey(View view, int keyCode, KeyEvent keyEvent);
}
