/*
 * Turns the system bar insets into the padding the map view still needs, given where the view sits
 * on screen. A MapView signal stores the view and registers an inset listener and a layout
 * listener. Those listeners, and a MapLoaded signal, run refreshLayout, which measures the view's
 * position, reads the insets, keeps only the part of each bar that overlaps the view, and
 * broadcasts the result as a PaddingSignal. All steps share the inset, offset and position fields,
 * so they must run in that order, and a view must be set before any refresh.
 */
package com.renlevex.visiomoveessential.internal.components;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.renlevex.abaf.api.Component;
import com.renlevex.abaf.api.SignalHandler;
import com.renlevex.abaf.runtime.VgAfComponent;
import com.renlevex.abaf.runtime.VgAfSignalHandler;
import com.renlevex.abaf.runtime.VgAfStateMachine;
import com.renlevex.visiomoveessential.VMEMapView;
import com.renlevex.visiomoveessential.internal.signals.MapLoaded;
import com.renlevex.visiomoveessential.internal.signals.MapView;
import com.renlevex.visiomoveessential.internal.signals.PaddingSignal;

import org.json.JSONException;
import org.json.JSONObject;

@Component
public class MapInsetsComponent extends VgAfComponent {
    private static final String TAG = "VisioMoveEssential";

    /**
     * Set only by setMapView. Every refresh reads this view's position and size, so it must be set
     * first.
     */
    private VMEMapView mapView;
    /**
     * Raw system bar sizes in pixels. When a newer read yields nothing, the values from the last
     * read are kept.
     */
    private int insetTop = 0;
    private int insetBottom = 0;
    private int insetLeft = 0;
    private int insetRight = 0;
    /**
     * The part of each inset that overlaps the map view; these four values are what gets
     * broadcast.
     */
    private int offsetTop = 0;
    private int offsetBottom = 0;
    private int offsetLeft = 0;
    private int offsetRight = 0;
    /**
     * Screen coordinates of the map view's top-left corner.
     */
    private Point mapOffset = new Point();
    private WindowManager windowManager;

    public MapInsetsComponent(VgAfStateMachine stateMachine, JSONObject params) throws JSONException {
        super(stateMachine, params);
        windowManager = (WindowManager) mStateMachine.getContext().getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Order matters: computeOffsets compares the view position against the insets, so both must be
     * fresh before it runs.
     */
    private void refreshLayout() {
        measureMapOffset();
        readWindowInsets();
        computeOffsets();

        sendInsets();
    }

    // Where is this view on screen?
    private void measureMapOffset() {
        DisplayMetrics metrics = new DisplayMetrics();

        windowManager.getDefaultDisplay().getMetrics(metrics);
        windowManager.getDefaultDisplay().getRealMetrics(metrics);

        int[] locationInScreen = new int[2];
        // Position on the whole screen, so it counts any status bar area above the window.
        mapView.getLocationOnScreen(locationInScreen);

        mapOffset.x = locationInScreen[0];
        mapOffset.y = locationInScreen[1];
    }

    // Reads the system window insets, from the API when available.
    private void readWindowInsets() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            readInsetsApi23();
        } else {
            readInsetsLegacy();
        }
    }

    // Easy: API 23+ offers exactly what we need.
    @TargetApi(Build.VERSION_CODES.M)
    private void readInsetsApi23() {
        // This is null while the view is not attached to a window; the inset fields then keep
        // their previous values.
        WindowInsets windowInsets = mapView.getRootWindowInsets();

        if (windowInsets != null) {
            insetTop = windowInsets.getSystemWindowInsetTop();
            insetBottom = windowInsets.getSystemWindowInsetBottom();
            insetLeft = windowInsets.getSystemWindowInsetLeft();
            insetRight = windowInsets.getSystemWindowInsetRight();
        }
    }

    // Legacy nightmare. We have to guess and check.
    private void readInsetsLegacy() {
        // Without the inset API, the top inset is taken as the platform status bar height.
        insetTop = getStatusBarHeight();

        DisplayMetrics metrics = new DisplayMetrics();

        windowManager.getDefaultDisplay().getMetrics(metrics);
        int widthPixels = metrics.widthPixels;

        windowManager.getDefaultDisplay().getRealMetrics(metrics);
        // The width difference between the app area and the real screen is taken as the side
        // inset, on the right where these versions put the bar in landscape. Example: 1080 app
        // width on a 1200 real width gives 120 on the right.
        insetLeft = 0;
        insetRight = metrics.widthPixels - widthPixels;

        insetBottom = 0;
        int orientation = mStateMachine.getContext().getResources().getConfiguration().orientation;
        insetBottom = getNavigationBarHeight();
    }

    /**
     * Each side's offset is the inset minus the distance between the view's edge and the screen's
     * edge, never below zero. Example: with a 63 pixel status bar, a view whose top is at y=0 gets
     * offsetTop 63, while a view whose top is at y=100 gets 0.
     */
    private void computeOffsets() {
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(metrics);

        offsetTop = insetTop;
        if (mapOffset.y < insetTop) {
            offsetTop = insetTop - mapOffset.y;
        } else {
            offsetTop = 0;
        }

        offsetBottom = insetBottom;
        // When the view stops short of the screen bottom, that gap is taken off the inset.
        // Example: real height 1920 and a view of height 1800 at y=0 leave a gap of 120, so a 126
        // bar gives 6 and a 96 bar gives 0. A view reaching the bottom keeps the full inset.
        if (mapView.getHeight() + mapOffset.y < metrics.heightPixels) {
            offsetBottom = Math.max(insetBottom - (metrics.heightPixels - (mapView.getHeight() + mapOffset.y)), 0);
        }

        offsetLeft = insetLeft;
        if (mapOffset.x < insetLeft) {
            offsetLeft = insetLeft - mapOffset.x;
        } else {
            offsetLeft = 0;
        }

        offsetRight = insetRight;
        // The same rule, applied horizontally against the real screen width.
        if (mapView.getWidth() + mapOffset.x < metrics.widthPixels) {
            offsetRight = Math.max(insetRight - (metrics.widthPixels - (mapView.getWidth() + mapOffset.x)), 0);
        }
    }

    /**
     * Looks up the platform dimension by name; returns 0 when the platform has no such resource.
     */
    private int getStatusBarHeight() {
        int result = 0;
        Resources resources = mStateMachine.getContext().getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId != 0) {
            result = resources.getDimensionPixelSize(resourceId);
        }
        return result;
    }

    private void sendInsets() {
        // The constructor takes the arguments in the order top, bottom, left, right.
        PaddingSignal signal = new PaddingSignal(offsetTop, offsetBottom, offsetLeft, offsetRight);
        mStateMachine.sendBroadcast(signal);
    }

    /**
     * Guesses the bar size from the gap between the app display size and the real display size. A
     * width gap is taken as a side bar, which takes no height at the bottom, and checked first.
     */
    public int getNavigationBarHeight() {
        int navigationBarHeight = 0;
        Point displaySize = getDisplaySize();
        Point realDisplaySize = getRealDisplaySize();

        // Horizontal layout: the bar is on the side
        if (displaySize.x < realDisplaySize.x) {
            navigationBarHeight = 0;
        }
        // Vertical layout
        else if (displaySize.y < realDisplaySize.y) {
            navigationBarHeight = realDisplaySize.y - displaySize.y;
        }

        // Example for an upright screen: an app height of 1794 on a real height of 1920 gives a
        // gap of 126. On API 23 and later, that 126 is larger than a 63 status bar, so it becomes
        // 63.
        if (navigationBarHeight > getStatusBarHeight() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            navigationBarHeight = navigationBarHeight - getStatusBarHeight();
        }

        return navigationBarHeight;
    }

    /**
     * setOnApplyWindowInsetsListener replaces any earlier inset listener, but each call adds
     * another layout listener to the view.
     */
    public void setMapView(VMEMapView mapView) {
        this.mapView = mapView;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            // This listener needs API 20. The insets are returned unchanged, so the view and its
            // children still receive them.
            this.mapView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                    refreshLayout();
                    return insets;
                }
            });
        }

        this.mapView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            private boolean isBoundsChanged(int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                return !((left == oldLeft && top == oldTop && right == oldRight && bottom == oldBottom));
            }

            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // A layout pass that keeps the same rectangle sends no new padding signal.
                if (isBoundsChanged(left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom)) {
                    refreshLayout();
                }
            }
        });
    }

    /**
     * Size of the app's display area, which leaves out system decorations such as the navigation
     * bar.
     */
    public Point getDisplaySize() {
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }

    /**
     * Full physical display size, including the system bars.
     */
    public Point getRealDisplaySize() {
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();

        display.getRealSize(size);

        return size;
    }

    @SignalHandler(signal = MapView.class)
    public class MapViewHandler extends VgAfSignalHandler
    {
        @Override
        public void handleSignal(Object signal)
        {
            setMapViewFromSignal ((MapView)signal);
        }
        public void setMapViewFromSignal (MapView mapViewSignal)
        {
            setMapView(mapViewSignal.mapView);
        }
    }

    @SignalHandler(signal = MapLoaded.class)
    public class LayoutChangedHandler extends VgAfSignalHandler
    {
        @Override
        public void handleSignal(Object signal)
        {
            refreshOnSignal ((MapLoaded)signal);
        }
        public void refreshOnSignal (MapLoaded mapLoaded)
        {
            refreshLayout();
        }
    }
}
