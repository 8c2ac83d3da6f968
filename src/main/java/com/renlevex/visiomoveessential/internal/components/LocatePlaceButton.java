/*
 * LocatePlaceButton shows a compact search field and, when it is tapped or gains focus, broadcasts
 * a LocatePlaceRequest tagged with mID and a localised hint. It then listens for LocatePlaceFinish
 * and acts only on those whose requestId matches mID. A matching finish with no place ID becomes a
 * MapRequest, and one with a place ID becomes a DidSelectPlaceSignal. The view is inflated once in
 * the constructor and added to or removed from a parent by attach and detach. Theme and texture
 * cache are looked up only when a ThemeUpdatedSignal arrives, so the view stays unstyled until
 * then.
 */
package com.renlevex.visiomoveessential.internal.components;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.renlevex.abaf.api.Component;
import com.renlevex.abaf.api.SignalHandler;
import com.renlevex.abaf.runtime.VgAfComponent;
import com.renlevex.abaf.runtime.VgAfSignalHandler;
import com.renlevex.abaf.runtime.VgAfStateMachine;
import com.renlevex.visiomoveessential.R;
import com.renlevex.visiomoveessential.internal.signals.DidSelectPlaceSignal;
import com.renlevex.visiomoveessential.internal.signals.LocatePlaceFinish;
import com.renlevex.visiomoveessential.internal.signals.LocatePlaceRequest;
import com.renlevex.visiomoveessential.internal.signals.MapRequest;
import com.renlevex.visiomoveessential.internal.signals.ThemeUpdatedSignal;
import com.renlevex.visiomoveessential.internal.utils.ThemeAware;
import com.renlevex.visiomoveessential.internal.views.VMESearchView;

import org.json.JSONException;
import org.json.JSONObject;

@Component
public class LocatePlaceButton extends VgAfComponent implements ThemeAware
{

    private static final String TAG = "VisioMoveEssential";

    /**
     * Both stay null until the first ThemeUpdatedSignal sets them together; applyTheme tests only
     * theme and relies on resourceManager having been set alongside it.
     */
    private ThemeManager theme;
    private VMESearchView searchView;
    private TextureCache resourceManager;
    private int selectedIndex = -1;

    /**
     * LocatePlaceButton constructor.
     * @param sm state machine for this components
     * @param config JSON component description
     * @throws JSONException
     */
    public LocatePlaceButton(VgAfStateMachine sm, JSONObject config)
        throws JSONException
    {
        super(sm, config);
        // Create a searchView
        createView();
    }

    /**
     * The view is inflated with a null parent, so it carries no layout params until attach gives
     * it the ones passed in.
     */
    private void createView()
    {
        // Inflate search view view
        LayoutInflater inflater;
        inflater = (LayoutInflater)mStateMachine.getContext().getSystemService(
            Context.LAYOUT_INFLATER_SERVICE);
        searchView = (VMESearchView)inflater.inflate(
            R.layout.vme_locate_place_button_view, null, false);
        searchView.setAlpha(0.95f);

        // Set listener when view is released
        searchView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                sendSearch();
            }
        });
        // Focus changes fire both when gaining and when losing focus; only gaining it starts a
        // search.
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                // A focus change fires on both gain and loss; acting on loss would broadcast a new
                // request whenever the field is left.
                if (hasFocus)
                    sendSearch();
            }
        });
    }

    private void applyTheme()
    {
        if (theme == null)
            return;

        // Apply theme to search view
        searchView.setTheme(theme);

        // Set view icon
        int resID = searchView.getResources().getIdentifier(
            "android:id/search_mag_icon", null, null);
        // getIdentifier returns 0 when no such resource exists; the platform magnifier icon is
        // then left as it is.
        if (resID != 0)
        {
            ImageView target = searchView.findViewById(resID);
            Drawable img = searchView.getResources().getDrawable(R.drawable.vme_icon_search);
            // The secondary text colour is passed for all three tint arguments, so the search icon
            // shows a single colour.
            target.setImageBitmap(resourceManager.tintDrawable(img,
                theme.getTextSecondaryColor(),
                theme.getTextSecondaryColor(),
                theme.getTextSecondaryColor()));
        }
    }

    private void sendSearch()
    {
        // The localised text is passed as the queryHint of the request; LocatePlaceView shows it
        // in the search field.
        String search = mStateMachine.getContext().getString(
                            R.string.LocatePlaceView_Search);
        // LocatePlaceView stores this requestId and returns it in LocatePlaceFinish, which is how
        // SearchQueryHandler recognises the reply as its own.
        mStateMachine.sendBroadcast(
            new LocatePlaceRequest(mID, search));
    }
    // /////////////////////////////////////////////////////////////////
    // Layout Section
    // /////////////////////////////////////////////////////////////////
    @Override
    public int getViewId()
    {
        return R.id.locatePlaceViewButton;
    }

    @Override
    public void detach(ViewGroup parent)
    {
        parent.removeView(searchView);
    }

    @Override
    public void attach(ViewGroup parent, RelativeLayout.LayoutParams params)
    {
        // Set layout rules
        if (!searchView.isShown())
        {
            searchView.setLayoutParams(params);
            // Adding a view that already has a parent throws an IllegalStateException, so it is
            // added only when it has none.
            if (searchView.getParent() == null)
                parent.addView(searchView);
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event)
    {
        // Returning false leaves every key, including Back, to other handlers.
        return false;
    }

    // /////////////////////////////////////////////////////////////////
    // Signal Handlers section
    // /////////////////////////////////////////////////////////////////

    @SignalHandler(signal = ThemeUpdatedSignal.class)
    public class ThemeSignalHandler extends VgAfSignalHandler
    {
        public void onThemeSignal(final ThemeUpdatedSignal updateSignal)
        {
            // Both components are fetched by name on every theme signal, so a replaced theme or
            // cache is picked up each time.
            resourceManager = (TextureCache) mStateMachine.getComponent("resourceManager");
            theme = (ThemeManager) mStateMachine.getComponent("themeLoader");
            applyTheme();
        }

        @Override
        public void handleSignal(Object signal)
        {
            onThemeSignal((ThemeUpdatedSignal)signal);
        }
    }
    @SignalHandler(signal = LocatePlaceFinish.class)
    public class SearchQueryHandler extends VgAfSignalHandler
    {
        public void onSearchSignal(final LocatePlaceFinish updateSignal)
        {
            // Other components can also broadcast LocatePlaceFinish; any reply carrying another
            // requestId is ignored.
            if (!updateSignal.requestId.equals(mID))
                return;

            // LocatePlaceView sends a null place ID when the search is cancelled, by Back or by a
            // click on its search field; a null or empty ID returns to the map.
            if (updateSignal.placeId == null || updateSignal.placeId.isEmpty())
                mStateMachine.sendBroadcast(new MapRequest());
            else
                mStateMachine.sendBroadcast(new DidSelectPlaceSignal(updateSignal.placeId));
        }

        @Override
        public void handleSignal(Object signal)
        {
            onSearchSignal((LocatePlaceFinish)signal);
        }
    }

    // /////////////////////////////////////////////////////////////////
    // Destructor
    // /////////////////////////////////////////////////////////////////
    @Override
    public void dispose()
    {
        super.dispose();
    }
}
