/*
 * LocatePlaceView is the place picker: a search field, a row of category tags and a list driven by
 * PlaceListAdapter. A LocatePlaceRequest stores the caller's request ID and hint, and every
 * outcome is broadcast as a LocatePlaceFinish carrying that ID together with a place ID, or null
 * when cancelled. The adapter is created on PlaceDataLoaded and rebuilt on added, updated or
 * removed place data. Typing filters by text, and tapping a category narrows by category ID and
 * adds a tag. Theme and texture cache come from the state machine on ThemeUpdatedSignal, and tag
 * creation uses both. attach resets the query, tags and filter every time the view is shown.
 */
package com.renlevex.visiomoveessential.internal.components;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.renlevex.abaf.api.Component;
import com.renlevex.abaf.api.SignalHandler;
import com.renlevex.abaf.runtime.VgAfComponent;
import com.renlevex.abaf.runtime.VgAfSignalHandler;
import com.renlevex.abaf.runtime.VgAfStateMachine;
import com.renlevex.visiomoveessential.R;
import com.renlevex.visiomoveessential.internal.data.Site;
import com.renlevex.visiomoveessential.internal.signals.LocatePlaceRequest;
import com.renlevex.visiomoveessential.internal.signals.LocatePlaceFinish;
import com.renlevex.visiomoveessential.internal.signals.PaddingSignal;
import com.renlevex.visiomoveessential.internal.signals.ParametersLoaded;
import com.renlevex.visiomoveessential.internal.signals.PlaceDataAdded;
import com.renlevex.visiomoveessential.internal.signals.PlaceDataLoaded;
import com.renlevex.visiomoveessential.internal.signals.PlaceDataRemoved;
import com.renlevex.visiomoveessential.internal.signals.PlaceDataUpdated;
import com.renlevex.visiomoveessential.internal.signals.ThemeUpdatedSignal;
import com.renlevex.visiomoveessential.internal.utils.PlaceListAdapter;
import com.renlevex.visiomoveessential.internal.utils.ThemeAware;
import com.renlevex.visiomoveessential.internal.views.VMESearchView;
import com.renlevex.visiomoveessential.models.VMECategory;
import com.renlevex.visiomoveessential.models.VMEPlace;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

@Component
public class LocatePlaceView extends VgAfComponent implements ThemeAware
{

    private static final String TAG = "VisioMoveEssential";

    /**
     * An empty string means no category restriction; it is set by a category tap and cleared by
     * clearTags or a place tap.
     */
    private String categoryFilter;
    private Site dataSource;
    private LinearLayout tagContainer;
    public LinearLayout rootLayout;
    private VMESearchView searchView;
    private ListView listView;
    private PlaceListAdapter listAdapter;
    private TextureCache resourceManager;
    private ThemeManager theme;
    /**
     * Null until the first LocatePlaceRequest, so a finish sent before that carries a null request
     * ID.
     */
    private UUID searchId;
    private ImageButton closeButton;
    private int borderWidth;
    private int listMargin;
    /**
     * Field initializers run right after super(sm, config) returns and before the constructor
     * body, so they can already read mStateMachine.
     */
    private final int cornerRadius = (int)mStateMachine.getContext().getResources().getDimension(R.dimen.round_corner_radius);
    private final int iconSizeHalf = (int)mStateMachine.getContext().getResources().getDimension(R.dimen.icon_size_half);
    /**
     * LocatePlaceView constructor.
     *
     * @param sm
     *            state machine for this components
     * @param config
     *            JSON component description
     * @throws JSONException
     */
    public LocatePlaceView(VgAfStateMachine sm, JSONObject config)
        throws JSONException
    {
        super(sm, config);

        // Inflate layout
        LayoutInflater inflater;
        inflater = (LayoutInflater)mStateMachine.getContext().getSystemService(
                 Context.LAYOUT_INFLATER_SERVICE);
        rootLayout = (LinearLayout)inflater.inflate(R.layout.vme_locate_place_view,
                                              null);
        searchView = rootLayout.findViewById(R.id.searchView);
        listView = rootLayout.findViewById(R.id.listView);

        tagContainer = rootLayout.findViewById(R.id.searchTagContainer);
        //Define custom margin for listView
        listMargin = (int)mStateMachine.getContext().getResources().getDimension(R.dimen.locate_place_margins);
        borderWidth = (int)mStateMachine.getContext().getResources().getDimension(R.dimen.border_width);
        // With no tag shown, the top gap sits on the list; addCategoryTag moves it onto the tag,
        // and clearTags moves it back.
        listView.setPadding(0, listMargin, 0, 0);

        categoryFilter = "";

        // Set listener when view is released
        searchView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                hideKeyboard();
                // A click on the search field cancels the search: the null place ID makes
                // LocatePlaceButton broadcast a MapRequest.
                mStateMachine.sendBroadcast(new LocatePlaceFinish(searchId, null));
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id)
            {
                // Ensure this is an existing list item
                if (!view.isEnabled())
                    return;

                // Retrieve list item associated with click
                Object item = listAdapter.getItem(position);
                // The list mixes categories and places; a category narrows the list, and a place
                // ends the search.
                if (item instanceof VMECategory)
                {
                    // Switch to selected category
                    VMECategory category = (VMECategory)item;
                    // Only one ID is kept, so after tapping two categories two tags are shown but
                    // only the last one filters.
                    categoryFilter = category.getID();
                    // Clear search view
                    searchView.setQuery("", false);
                    //Add Tag
                    addCategoryTag(category);
                    // The query is emptied first, so the category filter is applied with no text,
                    // for example listing every place in the tapped category.
                    refreshFilter();
                    // Hide keyboard
                    hideKeyboard();
                }
                else if (item instanceof VMEPlace)
                {
                    // Any tag stays in the container until the next attach, whose clearTags
                    // removes it.
                    categoryFilter = "";
                    // Return selected place
                    VMEPlace place = (VMEPlace)item;
                    LocatePlaceFinish finishSignal = new LocatePlaceFinish(searchId, place.getID());
                    mStateMachine.sendBroadcast(finishSignal);
                }
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount)
            {
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                // Only a finger-driven scroll hides the keyboard; flings and the return to idle
                // leave it alone.
                if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)
                    return;
                // Hide keyboard when scrolling
                hideKeyboard();
            }
        });

        // Setup OnQueryTextListener for search view
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {
            @Override
            public boolean onQueryTextChange(String newText)
            {
                // Before PlaceDataLoaded there is no adapter, but the scroll to the top still
                // runs.
                if (listAdapter != null)
                    listAdapter.getFilter().filter(newText);
                // Scroll list to the top
                listView.smoothScrollToPosition(0);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query)
            {
                // Returning false leaves submit handling to SearchView's default behaviour.
                return false;
            }
        });
    }

    private void addCategoryTag(VMECategory category)
    {
        LayoutInflater inflater;
        inflater = (LayoutInflater)mStateMachine.getContext().getSystemService(
                 Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null)
        {
            //Create new tag for this category
            View newTag = inflater.inflate(R.layout.vme_tag_view, null);
            //Add the tag to the list
            tagContainer.addView(newTag);
            //Set background tag
            GradientDrawable bg = new GradientDrawable();
            // theme and resourceManager must already be set by a ThemeUpdatedSignal, or these
            // calls fail.
            bg.setColor(theme.getPrimaryLightColor());
            bg.setCornerRadius(cornerRadius);
            bg.setStroke(borderWidth, theme.getPrimaryDarkColor());
            newTag.setBackground(bg);
            //Set margin on tag for top
            LinearLayout.LayoutParams tagParams = (LinearLayout.LayoutParams)newTag.getLayoutParams();
            tagParams.topMargin = listMargin;
            //Reset the listView Padding
            listView.setPadding(0, 0, 0, 0);
            //Set tag Image
            final ImageView tagImage = newTag.findViewById(R.id.tagImage);
            // The icon loads through a callback, so the tag can appear before its image is set.
            resourceManager.loadDrawable(category.getIcon(), new TextureCache.DrawableCallback()
            {
                @Override
                public void onDrawableReady(Drawable result)
                {
                    tagImage.setImageDrawable(result);
                }
            });

            //Set tag text
            TextView text = newTag.findViewById(R.id.tagText);
            text.setText(category.getName());
            text.setTextColor(theme.getTextPrimaryColor());

            //Set Tag close button
            closeButton = newTag.findViewById(R.id.tagClose);
            Drawable icon = ContextCompat.getDrawable(mStateMachine.getContext(), R.drawable.vme_icon_close);
            closeButton.setImageBitmap(resourceManager.tintDrawable(icon,
                                       theme.getTextSecondaryColor(),
                                       theme.getTextSecondaryColor(),
                                       theme.getTextSecondaryColor()));
            closeButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Closing any tag removes all tags and drops the category filter, then filters
                    // again on the current text only.
                    clearTags();
                    refreshFilter();
                }
            });
        }

    }
    private void hideKeyboard()
    {
        // Hide keyboard
        InputMethodManager imm;
        imm =
            (InputMethodManager)mStateMachine.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
    }

    private void clearTags()
    {
        categoryFilter = "";
        //Remove all view from tagContainer
        tagContainer.removeAllViews();
        //Reset the margin for listView
        listView.setPadding(0, listMargin, 0, 0);

    }

    private void applyTheme()
    {
        if (theme == null)
            return;

        // Apply theme to root layout
        rootLayout.setBackgroundColor(theme.getPrimaryColor());
        // Apply theme to search view
        searchView.setTheme(theme);
        //Add background for searchView
        GradientDrawable searchViewBg = new GradientDrawable();
        searchViewBg.setColor(theme.getPrimaryLightColor());
        // A corner radius of half the icon size gives the search field rounded ends.
        searchViewBg.setCornerRadius(iconSizeHalf);
        searchViewBg.setStroke(borderWidth, theme.getPrimaryDarkColor());
        searchView.setBackground(searchViewBg);

        // Apply theme to list view
        listView.setBackgroundColor(theme.getPrimaryColor());
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(theme.getPrimaryColor());
        // The divider uses the background colour, which makes the rows appear seamless.
        listView.setDivider(shape);
        listView.setVerticalScrollBarEnabled(false);
        listView.setHorizontalScrollBarEnabled(false);
        tagContainer.setBackgroundColor(theme.getPrimaryColor());

        // Apply theme to separator
        View view = rootLayout.findViewById(R.id.searchSeparator);
        view.setBackgroundColor(theme.getPrimaryDarkColor());
        // The separator is coloured yet then hidden, so it takes no space.
        view.setVisibility(View.GONE);

        int resID =
            rootLayout.getContext()
            .getResources()
            .getIdentifier("android:id/search_mag_icon", null, null);
        if (resID != 0)
        {
            ImageView target = rootLayout.findViewById(resID);
            // Unlike the button, this view puts a back arrow in place of the magnifier, in line
            // with its search field click cancelling the search.
            Drawable backArrow = ContextCompat.getDrawable(mStateMachine.getContext(), R.drawable.vme_icon_previous_arrow);
            target.setImageBitmap(resourceManager.tintDrawable(backArrow,
                                  theme.getTextSecondaryColor(),
                                  theme.getTextSecondaryColor(),
                                  theme.getTextSecondaryColor()));
        }
    }

    // //////////////////////////////////////////////////////////////
    // Private functions Section
    // //////////////////////////////////////////////////////////////
    private void refreshFilter()
    {
        // The adapter only exists after PlaceDataLoaded, which refreshes the list itself.
        if (listAdapter == null)
            return;

        // Retrieve current filter on list items
        CharSequence charSequence = searchView.getQuery();

        // Force list to refresh with previous filter
        PlaceListAdapter.PlaceFilter filter = (PlaceListAdapter.PlaceFilter)listAdapter.getFilter();
        // The category is set on the filter before filter() runs, so both criteria are applied
        // together; android.widget.Filter does the filtering asynchronously.
        filter.setCategoryId(categoryFilter);
        filter.filter(charSequence);

        // Scroll list to the top
        listView.smoothScrollToPosition(0);
    }

    // //////////////////////////////////////////////////////////////
    // Public function section
    // //////////////////////////////////////////////////////////////
    public ThemeManager getTheme()
    {
        return theme;
    }

    public Site getDataSource()
    {
        // Null until a ParametersLoaded signal arrives.
        return dataSource;
    }

    public ListView getListView()
    {
        return listView;
    }

    // /////////////////////////////////////////////////////////////////
    // Layout Section
    // /////////////////////////////////////////////////////////////////
    @Override
    public int getViewId()
    {
        return R.id.locatePlaceBackground;
    }

    @Override
    public void detach(ViewGroup parent)
    {
        // The keyboard is hidden while the search field still has a window, before the layout is
        // removed.
        hideKeyboard();
        parent.removeView(rootLayout);
        searchView.onActionViewCollapsed();
    }

    @Override
    public void attach(ViewGroup parent, RelativeLayout.LayoutParams params)
    {
        // Set layout rules
        if (!rootLayout.isShown())
        {
            // If the layout is already visible, its params are kept and it is not added again.
            rootLayout.setLayoutParams(params);
            if (rootLayout.getParent() == null)
                parent.addView(rootLayout);
        }

        // Clear search text and expand autocomplete view
        searchView.setQuery("", true);
        searchView.onActionViewExpanded();

        // Clear all tags
        clearTags();
        // Force list to refresh with previous filter
        refreshFilter();
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event)
    {
        // Only the release of Back is consumed; the press itself returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK
            && event.getAction() == KeyEvent.ACTION_UP)
        {
            mStateMachine.sendBroadcast(new LocatePlaceFinish(searchId, null));
            return true;
        }
        return false;
    }

    // /////////////////////////////////////////////////////////////////
    // Signal Handlers section
    // /////////////////////////////////////////////////////////////////
    @SignalHandler(signal = PaddingSignal.class)
    public class PaddingHandler extends VgAfSignalHandler
    {
        public void onPaddingSignal(final PaddingSignal paddingSignal)
        {
            // getViewId gives this component's view ID; findViewById also matches rootLayout
            // itself, and the padding is skipped when nothing matches.
            View targetView = rootLayout.findViewById(getViewId());
            if (targetView != null)
                targetView.setPadding(paddingSignal.getLeft(),
                                      paddingSignal.getTop(),
                                      paddingSignal.getRight(),
                                      paddingSignal.getBottom());
        }

        @Override
        public void handleSignal(Object signal)
        {
            onPaddingSignal((PaddingSignal)signal);
        }
    }

    @SignalHandler(signal = PlaceDataUpdated.class)
    public class AdapterRefreshHandler extends VgAfSignalHandler
    {
        public void onAdapterRefreshSignal(final PlaceDataUpdated refreshData)
        {
            // Relies on PlaceDataLoaded having already created listAdapter; this call runs before
            // the null check in refreshFilter.
            listAdapter.refresh();
            refreshFilter();
        }

        @Override
        public void handleSignal(Object signal)
        {
            onAdapterRefreshSignal((PlaceDataUpdated)signal);
        }
    }

    @SignalHandler(signal = PlaceDataRemoved.class)
    public class DataChangedHandler extends VgAfSignalHandler
    {
        public void onDataChangedSignal(final PlaceDataRemoved placeListData)
        {
            // Same refresh as for updated data; the new rows are filtered with the current text
            // and category.
            listAdapter.refresh();
            refreshFilter();
        }

        @Override
        public void handleSignal(Object signal)
        {
            onDataChangedSignal((PlaceDataRemoved)signal);
        }
    }

    @SignalHandler(signal = PlaceDataAdded.class)
    public class FilterChangedHandler extends VgAfSignalHandler
    {
        public void onFilterChangedSignal(final PlaceDataAdded placeDataAdded)
        {
            // Added places go through the same refresh and filtering path.
            listAdapter.refresh();
            refreshFilter();
        }

        @Override
        public void handleSignal(Object signal)
        {
            onFilterChangedSignal((PlaceDataAdded)signal);
        }
    }

    @SignalHandler(signal = PlaceDataLoaded.class)
    public class AdapterSetupHandler extends VgAfSignalHandler
    {
        public void onAdapterSetupSignal(
            final PlaceDataLoaded placeDataLoaded)
        {

            // If a theme signal came first, its cache is reused rather than fetched again.
            if (resourceManager == null)
                resourceManager =
                    (TextureCache)mStateMachine
                        .getComponent("resourceManager");

            // Setup adapter for list view
            listAdapter =
                new PlaceListAdapter(mStateMachine.getContext(), resourceManager, LocatePlaceView.this,
                                     placeDataLoaded.poiSource,
                                     placeDataLoaded.places,
                                     placeDataLoaded.categories);
            // A new adapter replaces any earlier one, so a later PlaceDataLoaded rebuilds the
            // whole list.
            listView.setAdapter(listAdapter);

            // Force list to refresh with previous filter
            refreshFilter();
        }

        @Override
        public void handleSignal(Object signal)
        {
            onAdapterSetupSignal((PlaceDataLoaded)signal);
        }
    }

    @SignalHandler(signal = ThemeUpdatedSignal.class)
    public class ThemeHandler extends VgAfSignalHandler
    {
        public void onThemeSignal(final ThemeUpdatedSignal updateSignal)
        {
            if (resourceManager == null)
                resourceManager =
                    (TextureCache)mStateMachine
                        .getComponent("resourceManager");

            theme =
                (ThemeManager)mStateMachine.getComponent("themeLoader");
            applyTheme();
        }

        @Override
        public void handleSignal(Object signal)
        {
            onThemeSignal((ThemeUpdatedSignal)signal);
        }
    }

    @SignalHandler(signal = ParametersLoaded.class)
    public class DataSourceHandler extends VgAfSignalHandler
    {
        public void onDataSourceSignal(final ParametersLoaded settingsSignal)
        {
            // Only stored here; getDataSource exposes it to other code.
            dataSource = settingsSignal.settings;
        }

        @Override
        public void handleSignal(Object signal)
        {
            onDataSourceSignal((ParametersLoaded)signal);
        }
    }

    @SignalHandler(signal = LocatePlaceRequest.class)
    public class SearchSetupHandler extends VgAfSignalHandler
    {
        public void onSearchSetupSignal(final LocatePlaceRequest locatePlaceRequest)
        {
            // Update current search param
            searchId = locatePlaceRequest.requestId;

            // Update search query hint
            searchView.setQueryHint(locatePlaceRequest.queryHint);

            // A request before PlaceDataLoaded finds no adapter to set up.
            if (listAdapter == null)
                return;

            // Refresh list adapater with new query parameters
            listAdapter.setViewListener(locatePlaceRequest.viewListener);

            // Refresh list adapter with new filtering parameters
            listAdapter.setItemFilter(locatePlaceRequest.searchFilter);
        }

        @Override
        public void handleSignal(Object signal)
        {
            onSearchSetupSignal((LocatePlaceRequest)signal);
        }
    }
}
