/*
 * setTheme styles the search field. It tints the widget background with the theme's light primary
 * color. Before Lollipop it also colors the search plate and pads the query text. It then sets the
 * color, hint color and size of every TextView found at any depth inside the widget. The search
 * uses a recursive walk that gathers matches into one shared list.
 */
package com.renlevex.visiomoveessential.internal.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;
import android.widget.TextView;

import com.renlevex.visiomoveessential.internal.components.ThemeManager;

import java.util.ArrayList;
import java.util.Collection;

public class VMESearchView extends SearchView {

    private ThemeManager theme;

    public VMESearchView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    private static <V extends View> Collection<V> findAllOfType(ViewGroup parent, Class<V> type) {
        return collectOfType(parent, type, new ArrayList<V>());
    }

    private static <V extends View> Collection<V> collectOfType(ViewGroup parent, Class<V> type, Collection<V> results) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // isAssignableFrom also matches subclasses, so derived text widgets such as the query
            // field are included. The unchecked cast on the next line holds because of this check.
            if (type.isAssignableFrom(child.getClass())) {
                results.add((V) child);
            }
            // Recurses after the type check, so a ViewGroup that also matches the type is kept and
            // its children are still searched.
            if (child instanceof ViewGroup) {
                collectOfType((ViewGroup)child, type, results);
            }
        }
        return results;
    }
    private void applySearchPlateStyle() {
        // the search plate only needs styling before Lollipop
        if (android.os.Build.VERSION.SDK_INT >=  android.os.Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        // Looks up the platform id by full name. An unknown name gives id 0, and findViewById then
        // returns null, which the check below handles.
        View searchPlate = findViewById(getContext().getResources().getIdentifier("android:id/search_plate", null, null));
        if (searchPlate!=null) {
            searchPlate.setBackgroundColor(theme.getPrimaryLightColor());
        }

        View searchText = findViewById(getContext().getResources().getIdentifier("android:id/search_src_text", null, null));
        searchText.setPadding(20,20,0,0);
    }

    /**
     * The theme to set on the view.
     *
     * @param t The new theme
     */
    public void setTheme(final ThemeManager t) {
        theme = t;

        // background is straightforward
        getBackground().setColorFilter(theme.getPrimaryLightColor(),
                android.graphics.PorterDuff.Mode.MULTIPLY);

        applySearchPlateStyle();

        // find and modify ALL text views
        Collection<TextView> textViews = findAllOfType(this, TextView.class);
        for (TextView textView : textViews) {
            textView.setTextColor(theme.getTextPrimaryColor());
            // The single-argument setTextSize uses sp units, so the text scales with the user's
            // font-size setting.
            textView.setTextSize(16);
            textView.setHintTextColor(theme.getTextSecondaryColor());
        }
    }

}
