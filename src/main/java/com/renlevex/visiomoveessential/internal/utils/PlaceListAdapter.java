/*
 * Builds the searchable list of categories and named places shown by the place-locating view and
 * renders each entry as a row. rebuild collects entries from the two repositories, drops unnamed
 * places, sorts them and stores them in items; PlaceFilter then copies chosen entries from items
 * into filteredItems, which alone drives getCount, getItem and getItemId. Until a filter pass
 * publishes, the adapter reports zero rows, so a filter pass is needed after construction and
 * after refresh before rows appear. Icons load through the texture cache and are applied later to
 * whichever child row shows that position.
 */
package com.renlevex.visiomoveessential.internal.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlevex.libVisioMove.VgPOIDescriptor;
import com.renlevex.visiomoveessential.R;
import com.renlevex.visiomoveessential.internal.components.LocatePlaceView;
import com.renlevex.visiomoveessential.internal.components.TextureCache;
import com.renlevex.visiomoveessential.internal.data.Building;
import com.renlevex.visiomoveessential.internal.data.FloorInfo;
import com.renlevex.visiomoveessential.models.VMECategory;
import com.renlevex.visiomoveessential.models.VMEPlace;
import com.renlevex.visiomoveessential.models.VMESceneContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Adapter for the list of {@Link VMEPlace} and
 * {@Link VMECategory} items.
 */
public class PlaceListAdapter extends BaseAdapter implements Filterable {
    private static final int PLACE_LAYOUT = R.layout.vme_place_view;
    private static final int CATEGORY_LAYOUT = R.layout.vme_category_view;

    private Context context;

    /**
     * Full sorted list from the last rebuild; filtering and place counts both scan it.
     */
    private List<Object> items;
    /**
     * Rows on screen, each paired with the entry's index in items, which is also its row id.
     */
    private List<Pair<Long, Object>> filteredItems;
    private PoiDescriptorSource poiLocator;
    private PlaceRepository placeSource;
    private CategoryRepository categorySource;
    private TextureCache imageLoader;
    private ItemComparator comparator = new ItemComparator();
    private LocatePlaceView viewHost;
    private PlaceFilter filter;
    private ItemStateChecker viewListener;
    private ItemPredicate itemFilter;
    /**
     * True when items holds at least one category; with none, an empty search lists every place.
     */
    private boolean hasCategories = false;

    /**
     * Initilizes a new component adapter.
     *
     * @param context       Application context.
     * @param imageLoader   Texture loader for icons.
     * @param viewHost      View host component.
     * @param poiLocator    Source cross-reference from POI to VM Places.
     * @param placeSource   Source of places.
     * @param categorySource Source of categories.
     */
    public PlaceListAdapter(
            Context context,
            TextureCache imageLoader,
            LocatePlaceView viewHost,
            PoiDescriptorSource poiLocator,
            PlaceRepository placeSource,
            CategoryRepository categorySource) {
        super();

        this.context = context;
        this.poiLocator = poiLocator;
        this.placeSource = placeSource;
        this.categorySource = categorySource;
        this.imageLoader = imageLoader;
        this.viewHost = viewHost;

        // Only items is filled here; filteredItems stays null until a filter pass publishes.
        rebuild();
    }

    /**
     * Counts how many places exist for a given category
     * @param category category to count places for
     * @return Number of items in the given category.
     */
    private int countPlaces(VMECategory category) {
        int count = 0;

        for (Object obj : items) {
            if (obj instanceof VMEPlace) {
                VMEPlace place = (VMEPlace) obj;
                // A place counts when its category id list contains this category's id; the whole
                // list is scanned on each call.
                if (place.getCategories() != null && place.getCategories().contains(category.getID()))
                    count++;
            }
        }

        return count;
    }

    /**
     * Filters out non-user visible items from a list of locator items.
     *
     * @param items List of items to be filterewd.
     * @return Filetered list.
     */
    private List<Object> filterVisible(List<Object> items) {
        List<Object> results = new ArrayList<>();

        for (Object obj : items) {
            if (obj instanceof VMEPlace) {
                VMEPlace place = (VMEPlace) obj;
                // Places with a null or empty name are hidden from the list.
                if (place.getName() == null || place.getName().contentEquals(""))
                    continue;
            } else if (!(obj instanceof VMECategory))
                continue;
            // Anything that is neither a place nor a category is skipped, including null entries,
            // since instanceof is false for null.
            results.add(obj);
        }

        return results;
    }

    /**
     * Rebuilds the data contained in the adapter.
     */
    private void rebuild() {
        // Order matters: visibility filtering and sorting come before hasCategories is recomputed,
        // because it reads the new items.
        List<Object> fullList = collectEntries();
        fullList = filterVisible(fullList);

        Collections.sort(fullList, comparator);
        this.items = new ArrayList<>(fullList);

        updateHasCategories();
    }

    /**
     * This method collects all the category and place items fromt he underlying
     * repositories.
     *
     * @return List of items.
     */
    private List<Object> collectEntries() {
        List<Object> fullList = new ArrayList<>();

        // Category ids are resolved before place ids, though the sort later puts categories first
        // in any case.
        for (String id : categorySource.getCategoryNames())
            fullList.add(categorySource.getCategory(id));

        // Iterates over a copy of the place ids.
        for (String id : new ArrayList<>(placeSource.getAllPlaceIds()))
            fullList.add(placeSource.getPlace(id));
        return fullList;
    }

    /**
     * Checks whether the list contains any category. This changes how the list is filtered for search.
     */
    private void updateHasCategories() {
        // Reset first so a rebuild that finds no categories clears an earlier true value.
        hasCategories = false;
        for (Object obj : items) {
            if (obj instanceof VMECategory) {
                hasCategories = true;
                break;
            }
        }
    }


    /**
     * Updates the state of the list.
     */
    public void refresh() {
        // Rebuilds items only; the shown rows and their index ids stay as they were until the next
        // filter pass publishes.
        rebuild();
    }

    /**
     * Sets an item filter.
     *
     * @param checker Filter to apply to the iterated items. Can be null.
     */
    public void setItemFilter(ItemPredicate checker) {
        // Read during performFiltering, so a new predicate takes effect on the next filter pass.
        this.itemFilter = checker;
    }

    /**
     * Assigns a listener to observe views being bound to items.
     *
     * @param listener Listener to assign.
     */
    public void setViewListener(ItemStateChecker listener) {

        this.viewListener = listener;
    }


    // Overrides

    @Override
    public int getCount() {
        // Zero before the first filter pass has published any results.
        return filteredItems != null
                ? filteredItems.size()
                : 0;
    }

    @Override
    public Filter getFilter() {
        // Created once and reused, so a category id set on it carries over between filter passes.
        if (filter == null)
            filter = new PlaceFilter();
        return filter;
    }

    @Override
    public Object getItem(int position) {
        if (filteredItems != null && position < filteredItems.size())
            return filteredItems.get(position).second;
        else
            return null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the entry's index in items, not in filteredItems: with items [catA, placeB,
        // placeC] and only placeC matching, row 0 has id 2.
        return filteredItems.get(position).first;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A null item matches neither branch, so convertView is returned as passed in.
        Object item = getItem(position);
        if (item instanceof VMEPlace){
            // A recycled view is reused only when its id is the place-row id; otherwise the place
            // layout is inflated.
            if (convertView == null || convertView.getId() != R.id.locate_place_view_list_place_item) {
                LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflater.inflate(PLACE_LAYOUT, parent, false);
            }
            // Enabled rows get the theme's item background color; the negated attribute means not
            // enabled, which gets the disabled color.
            ColorStateList csl = new ColorStateList(new int[][]{new int[]{android.R.attr.state_enabled}, new int[]{-android.R.attr.state_enabled}}, new int[]{ viewHost.getTheme().getItemBackgroundColor(), viewHost.getTheme().getDisabledItemBackgroundColor()});

            RoundedDrawable roundedBackground = new RoundedDrawable();
            roundedBackground.setColorStateList(csl);
            convertView.setBackground(roundedBackground);

            VMEPlace place = (VMEPlace) item;

            ((ImageView) convertView.findViewById(R.id.item_image)).setImageDrawable(null);
            // The image was cleared just above so a recycled row does not keep showing the
            // previous entry's icon while this one loads.
            if (place.getIcon() != null) {
                imageLoader.loadDrawable(place.getIcon(), new TextureCache.DrawableCallback () {
                    @Override
                    public void onDrawableReady(Drawable drawable) {
                        // The callback may run after scrolling, so the captured position is mapped
                        // to the child now showing it: position 12 with first visible 10 gives
                        // child 2.
                        int firstListItemPosition = viewHost.getListView().getFirstVisiblePosition();
                        int childIndex = position - firstListItemPosition;

                        // A position scrolled out of view gives an index past the child count, or
                        // a negative one for which getChildAt returns null; either way no image is
                        // set.
                        if (childIndex < viewHost.getListView().getChildCount()) {

                            View currentView = viewHost.getListView().getChildAt(childIndex);

                            if (currentView != null) {
                                ImageView imageView = currentView.findViewById(R.id.item_image);
                                imageView.setImageDrawable(drawable);
                            }
                        }
                    }
                });
            }

            TextView nameText = convertView.findViewById(R.id.place_text);
            nameText.setText(place.getName());
            nameText.setTextColor(viewHost.getTheme().getTextPrimaryColor());

            TextView buildingText = convertView.findViewById(R.id.place_building_text);
            TextView floorText = convertView.findViewById(R.id.place_floor_text);
            buildingText.setTextColor(viewHost.getTheme().getTextSecondaryColor());
            floorText.setTextColor(viewHost.getTheme().getTextSecondaryColor());

            // Without a descriptor for the place id, building and floor lines are left empty.
            VgPOIDescriptor desc = poiLocator.getDescriptor(place.getID());
            if (desc == null) {
                buildingText.setText(null);
                floorText.setText(null);
            } else {
                // The layer named by the descriptor gives the scene context; an outside context
                // shows the data source name as building and no floor.
                VMESceneContext sc = viewHost.getDataSource().findContext(desc.getMLayerName());
                if (!sc.isOutside()) {
                    // Cleared first so a recycled row keeps no old text when the building or floor
                    // lookup finds nothing.
                    buildingText.setText(null);
                    floorText.setText(null);
                    Building b = viewHost.getDataSource().buildings.get(sc.getBuildingID());
                    if (b != null) {
                        buildingText.setText(b.name);
                        FloorInfo floor = b.floors.get(sc.getFloorID());
                        if (floor != null) {
                            floorText.setText(floor.name);
                        }
                    }
                } else {
                    buildingText.setText(viewHost.getDataSource().name);
                    floorText.setText(null);
                }
            }



        }else if (item instanceof VMECategory) {
            // Same reuse rule as place rows, using the category-row id and layout.
            if (convertView == null || convertView.getId() != R.id.locate_place_view_list_category_item) {
                LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflater.inflate(CATEGORY_LAYOUT, parent, false);
            }

            VMECategory category = (VMECategory) item;

            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(viewHost.getTheme().getCategoryBackgroundColor());
            // The stroke width comes from the border_width dimension, converted from float pixels
            // to int.
            gradientDrawable.setStroke((int) viewHost.rootLayout.getContext().getResources().getDimension(R.dimen.border_width), viewHost.getTheme().getBorderColor());

            LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{
                    gradientDrawable
            });

            int offset = -(int) viewHost.rootLayout.getContext().getResources().getDimension(R.dimen.border_width);
            // Every row but the first moves its layer's top edge up by one border width, so its
            // top stroke lies over the previous row's bottom stroke instead of doubling it.
            layerDrawable.setLayerInset(0, 0, position == 0 ? 0 : offset, 0, 0);
            convertView.setBackground(layerDrawable);


                ((ImageView) convertView.findViewById(R.id.item_image)).setImageDrawable(null);
                if (category.getIcon() != null) {
                    imageLoader.loadDrawable(category.getIcon(), new TextureCache.DrawableCallback() {
                        @Override
                        public void onDrawableReady(Drawable drawable) {
                            int firstListItemPosition = viewHost.getListView().getFirstVisiblePosition();
                            int childIndex = position - firstListItemPosition;

                            if (childIndex < viewHost.getListView().getChildCount()) {

                                View currentView = viewHost.getListView().getChildAt(childIndex);

                                if (currentView != null) {
                                    ImageView imageView = currentView.findViewById(R.id.item_image);
                                    imageView.setImageDrawable(drawable);
                                }
                            }
                        }
                    });
                }

                TextView nameText = convertView.findViewById(R.id.category_text);
                nameText.setText(category.getName());
                nameText.setTextColor(viewHost.getTheme().getTextPrimaryColor());

                int placeCount = countPlaces(category);
                TextView detailsText = convertView.findViewById(R.id.category_details_text);
                // The plural form is picked by the count, then formatted with the same count, e.g.
                // one versus several places.
                detailsText.setText(String.format(context.getResources().getQuantityString(R.plurals.LocatePlaceView_Places,placeCount), placeCount));
                detailsText.setTextColor(viewHost.getTheme().getTextSecondaryColor());
            }

        // Called for both row kinds, after every field is set.
        if (viewListener != null)
            viewListener.onBind(convertView, item);

        return convertView;
    }

    /**
     * Filter used to fulter items by a search term.
     */
    public class PlaceFilter extends Filter {
        /**
         * An empty id means no category is selected.
         */
        private String categoryId = "";
        public void setCategoryId(String categoryId) {
            this.categoryId = categoryId;
        }

        /**
         * Android runs this off the main thread and hands the result to publishResults on the main
         * thread.
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            List<Pair<Long,Object>> filteredList = new ArrayList<>();
            long index = 0;
            for (Object obj : items) {
                if (obj instanceof VMEPlace) {
                    VMEPlace place = (VMEPlace) obj;

                    // A place is shown when its name contains the search text ignoring case, it
                    // belongs to the selected category or no category is selected and the text is
                    // non-empty, and the predicate passes. So with categories present, an empty
                    // search and no category, no place is shown.
                    if ((place.getName() != null && !place.getName().isEmpty() && place.getName().toUpperCase().contains(constraint.toString().toUpperCase()))
                            && ((place.getCategories() != null && place.getCategories().contains(categoryId)) || (categoryId.isEmpty() && constraint.length() != 0))
                            && (itemFilter == null || itemFilter.test(obj))
                    )
                        filteredList.add(new Pair<>(index, obj));
                    else if (!hasCategories && constraint.length() == 0 && (itemFilter == null || itemFilter.test(obj))) {
                        filteredList.add(new Pair<>(index, obj));
                    }
                } else if (obj instanceof VMECategory) {
                    VMECategory category = (VMECategory) obj;

                    // A category is shown only while no category is selected and its name contains
                    // the search text; empty text matches every name.
                    if ((category.getName() != null && !category.getName().isEmpty() && category.getName().toUpperCase().contains(constraint.toString().toUpperCase()))
                            && categoryId.isEmpty() && (itemFilter == null || itemFilter.test(obj))
                    )
                        filteredList.add(new Pair<>(index, obj));
                }
                // Incremented for every entry, shown or not, so each pair keeps the entry's
                // position in items.
                index++;
            }

            results.values = filteredList;
            results.count = filteredList.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Replaces the shown rows wholesale, then notifies the list to redraw.
            filteredItems = (List<Pair<Long, Object>>) results.values;
            notifyDataSetChanged();
        }
    };

    /**
     * Comparator used to sort items in the place list.
     */
    private class ItemComparator implements Comparator<Object> {

        /**
         * Categories sort before places; within each kind, names are compared ignoring case, with
         * null names first; mixed other types compare equal.
         */
        @Override
        public int compare(Object o1, Object o2) {

            if (o1 instanceof VMECategory) {
                VMECategory cat1 = (VMECategory) o1;

                if (o2 instanceof VMEPlace) {
                    return -1;
                } else if (o2 instanceof VMECategory) {
                    VMECategory cat2 = (VMECategory) o2;
                    // The identity check covers both names being null; equal but distinct strings
                    // still reach compareToIgnoreCase, which returns 0.
                    if (cat1.getName() == cat2.getName())
                        return 0;
                    else if (cat1.getName() == null)
                        return -1;
                    else if (cat2.getName() == null)
                        return 1;
                    else
                        return cat1.getName().compareToIgnoreCase(cat2.getName());
                }

            } else if (o1 instanceof VMEPlace){
                VMEPlace pl1 = (VMEPlace) o1;

                if (o2 instanceof VMECategory) {
                    return 1;
                } else if (o2 instanceof VMEPlace) {
                    VMEPlace pl2 = (VMEPlace) o2;

                    if (pl1.getName() == pl2.getName())
                        return 0;
                    else if (pl1.getName() == null)
                        return -1;
                    else if (pl2.getName() == null)
                        return 1;
                    else
                        return pl1.getName().compareToIgnoreCase(pl2.getName());
                }
            }

            return 0;
        }
    }

}
