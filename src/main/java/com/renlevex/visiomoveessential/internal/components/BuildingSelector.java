/*
 * Builds and runs a bottom-anchored map control with two states. Collapsed, it is a small label
 * showing the current building and floor, or a building icon when there is no title. Expanded, it
 * shows a list of floors above a swipeable pager of buildings. State-machine signals feed it
 * theme, site data, camera/scene context and screen insets, and the container stays invisible
 * until site data, insets and scene context have all arrived. Tapping a floor row animates the
 * list shut and broadcasts an explore request that moves the camera or changes the scene, after
 * switching location tracking off. Arrows, swipes and pager scrolls all move one shared building
 * index, and the floor list is rebuilt from that index.
 */
package com.renlevex.visiomoveessential.internal.components;

import android.animation.Animator;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.Property;
import android.util.TypedValue;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.renlevex.abaf.api.Component;
import com.renlevex.abaf.api.SignalHandler;
import com.renlevex.abaf.runtime.VgAfComponent;
import com.renlevex.abaf.runtime.VgAfSignalHandler;
import com.renlevex.abaf.runtime.VgAfStateMachine;
import com.renlevex.abaf.runtime.VgAfStateSignal;
import com.renlevex.visiomoveessential.R;
import com.renlevex.visiomoveessential.enums.VMELocationTrackingMode;
import com.renlevex.visiomoveessential.enums.VMEViewMode;
import com.renlevex.visiomoveessential.internal.data.Building;
import com.renlevex.visiomoveessential.internal.data.FloorInfo;
import com.renlevex.visiomoveessential.internal.data.SceneBuilder;
import com.renlevex.visiomoveessential.internal.data.Site;
import com.renlevex.visiomoveessential.internal.signals.ExploreRequestSignal;
import com.renlevex.visiomoveessential.internal.signals.LocationTrackingModeRequest;
import com.renlevex.visiomoveessential.internal.signals.MapTapGesture;
import com.renlevex.visiomoveessential.internal.signals.PaddingSignal;
import com.renlevex.visiomoveessential.internal.signals.ParametersLoaded;
import com.renlevex.visiomoveessential.internal.signals.CameraUpdateSignal;
import com.renlevex.visiomoveessential.internal.signals.ThemeUpdatedSignal;
import com.renlevex.visiomoveessential.internal.utils.LayoutDirectionUtils;
import com.renlevex.visiomoveessential.internal.utils.ThemeAware;
import com.renlevex.visiomoveessential.internal.utils.VMEPagerWidget;
import com.renlevex.visiomoveessential.internal.utils.VMETouchableRelativeLayout;
import com.renlevex.visiomoveessential.internal.utils.SelectorContainerLayout;
import com.renlevex.visiomoveessential.models.VMECameraHeading;
import com.renlevex.visiomoveessential.models.VMECameraUpdate;
import com.renlevex.visiomoveessential.models.VMECameraUpdateBuilder;
import com.renlevex.visiomoveessential.models.VMESceneContext;
import com.renlevex.visiomoveessential.models.VMESceneUpdate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@Component
public class BuildingSelector extends VgAfComponent implements ThemeAware {
    private static final String TAG = "VisioMoveEssential";
    private LinearLayout container;
    private RelativeLayout buildingSelectorView;
    private ImageButton rightButton;
    private ImageButton leftButton;
    private TextView titleView;
    private ImageView titleIcon;
    private RelativeLayout iconContainer;
    /**
     * These initializers run after the super constructor returns and read resources through
     * mStateMachine, so it must already be set by then. The dimensions are converted to whole
     * pixels by truncation.
     */
    private int iconSize = (int) mStateMachine.getContext().getResources().getDimension(R.dimen.icon_size);
    private int margin = (int) mStateMachine.getContext().getResources().getDimension(R.dimen.margin);
    private int floorListMargin = (int) mStateMachine.getContext().getResources().getDimension(R.dimen.floor_list_margin);
    private ListView floorList;
    private ArrayAdapter<FloorInfo> floorAdapter;
    private SelectorContainerLayout selectorContainer;
    /**
     * Starts true, so the first attach() call takes the collapsed branch of collapse() and lays
     * out the label straight away without animating.
     */
    private boolean collapsed = true;
    private VMETouchableRelativeLayout floorListView;
    /**
     * Ordered list of buildings backing the pager. buildingIndex points into it, and the arrow,
     * swipe and pager handlers all read and change that same index.
     */
    private List<Building> buildings = new ArrayList<>();
    private BuildingPagerAdapter buildingAdapter;
    private ViewPager buildingPager;
    private TextureCache resourceManager;
    private ThemeManager theme;
    private VMEPagerWidget pagerWidget;
    /**
     * Index of the building shown in the pager. The arrow and swipe handlers keep it within 0 and
     * buildings.size() - 1.
     */
    private int buildingIndex;
    private Site buildingData;
    private SceneBuilder buildingList;
    /**
     * Stays null until the first updateFloorList() call creates it empty. Later calls refill it
     * alongside floorAdapter, and computeListHeight() uses its size.
     */
    private List<FloorInfo> floors;
    private int cornerRadius = (int) mStateMachine.getContext().getResources().getDimension(R.dimen.round_corner_radius);
    private int labelHeight = (int) mStateMachine.getContext().getResources().getDimension(R.dimen.selector_label_height);
    private int categoryTagIconSize = (int) mStateMachine.getContext().getResources().getDimension(R.dimen.icon_size_category_tag);
    private VMESceneContext sceneContext;
    private VMEViewMode viewMode;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private int bottomInset = 0;
    private int leftInset = 0;
    private int rightInset = 0;
    /**
     * One of the three conditions checked by isReadyToShow(). It is set by the first
     * PaddingSignal.
     */
    private boolean insetsReceived = false;

    public BuildingSelector(VgAfStateMachine stateMachine, JSONObject parameters) throws JSONException {
        super(stateMachine, parameters);
        initViews();
    }

    /**
     * Paints the collapsed label as a rounded pill. If the theme has not loaded yet, the shape
     * gets no fill colour but still has rounded corners.
     */
    private void updateContainerBackground() {
        GradientDrawable gradient = new GradientDrawable();
        if (theme != null) {
            gradient.setColor(theme.getPrimaryLightColor());
        }
        gradient.setCornerRadius(cornerRadius);
        container.setBackground(gradient);
    }

    /**
     * Collapses the selector first if it is open, then asks for location tracking mode NONE.
     * Without this, tracking could move the camera straight back from the place the user just
     * picked.
     */
    private void disableLocationTracking() {
        collapseIfExpanded();
        LocationTrackingModeRequest request = new LocationTrackingModeRequest(VMELocationTrackingMode.NONE);
        mStateMachine.sendBroadcast(request);
    }

    /**
     * Returns the position in buildings of the building named by the scene context. It falls back
     * to 0 when there is no site data or no match. Example: buildings [A, B, C] with scene
     * building B gives 1.
     */
    private int findCurrentBuildingIndex() {
        int index = 0;
        String id = sceneContext.getBuildingID();
        if (sceneContext != null && buildingList != null && buildingList.entries != null && buildingList.entries.get(id) != null) {
            for (int i = 0; i < buildings.size(); i++) {
                if (buildings.get(i).buildingId.equals(id)) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    /**
     * Site data, insets and scene context arrive in separate signals in any order. Each of those
     * handlers calls this check and reveals the container once all three are present.
     */
    private boolean isReadyToShow() {
        return buildingData != null && insetsReceived && sceneContext != null;
    }

    /**
     * Makes the container visible and sets a LayoutTransition, so later size changes of the
     * container are animated.
     */
    private void showWithTransition() {
        container.setVisibility(View.VISIBLE);
        LayoutTransition lt = new LayoutTransition();
        lt.setDuration(LayoutTransition.CHANGING, 5000L);
        container.setLayoutTransition(lt);
    }

    /**
     * Fills one pager page with a building's name in the theme's primary text colour. The page is
     * bold when it is the building in the current scene context. Needs theme to be loaded.
     */
    private View bindBuildingItem(int position, View v) {
        Building b = buildings.get(position);
        TextView text = v.findViewById(R.id.buildingName);
        text.setText(getBuildingName(b));
        text.setTextColor(theme.getTextPrimaryColor());
        text.setTypeface(null, sceneContext != null && b.buildingId.equals(sceneContext.getBuildingID()) ? Typeface.BOLD : Typeface.NORMAL);
        return v;
    }

    /**
     * Uses the display name when it is present and non-empty, otherwise the building id.
     */
    private String getBuildingName(Building b) {
        return b.name != null && !b.name.isEmpty() ? b.name : b.buildingId;
    }

    /**
     * Uses the floor's display name when it is present and non-empty, otherwise its key.
     */
    private String getFloorName(FloorInfo fi) {
        return fi.name != null && !fi.name.isEmpty() ? fi.name : fi.key;
    }

    /**
     * Animates the floor list container's layout height from its current layout-params height to
     * the target. Opening from 0 takes 650 ms and any other change takes 200 ms. When the target
     * is 0, the collapsed label layout is applied only once the animation ends, so the list
     * shrinks before the container switches to the small pill.
     */
    private void animateHeight(final int height) {
        View item = floorAdapter.getView(0, null, floorList);
        item.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int currentHeight = floorListView.getLayoutParams().height;
        int duration = currentHeight == 0 ? 650 : 200;

        // Both start and end values are passed, so the animator takes its start from currentHeight
        // and not from the property getter.
        ObjectAnimator animator = ObjectAnimator.ofInt(floorListView, new HeightProperty(),
                currentHeight, height);

        animator.setDuration(duration);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (height == 0) {
                    updateTitleVisibility();
                    applyCollapsedLayout();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
    }

    /**
     * Lets ObjectAnimator drive a view's layout-params height. The setter reassigns the params so
     * the view is laid out again on each animation frame.
     */
    private class HeightProperty extends Property {
        public HeightProperty() {
            super(Integer.class, "height");
        }

        public Integer getViewHeight(View v) {
            return v.getHeight();
        }

        public void setViewHeight(View v, Integer height) {
            ViewGroup.LayoutParams lp = v.getLayoutParams();
            lp.height = height;
            v.setLayoutParams(lp);
        }

        @Override
        public Object get(Object object) {
            return getViewHeight((View) object);
        }

        @Override
        public void set(Object object, Object value) {
            setViewHeight((View) object, (Integer) value);
        }
    }

    /**
     * Renders one row per floor. The current floor is shown bold, with a tinted checkmark and a
     * rounded light background, and each row gets its own touch listener bound to its floor.
     */
    private class FloorAdapter extends ArrayAdapter<FloorInfo> {
        private int layoutId;

        public FloorAdapter(Context context, int layout) {
            super(context, layout);
            layoutId = layout;
        }

        /**
         * Replaces a plain background colour with a rounded shape in the primary light colour, to
         * match the corner radius used elsewhere.
         */
        private void applyCheckedBackground(View view) {
            GradientDrawable gradient = new GradientDrawable();
            gradient.setColor(theme.getPrimaryLightColor());
            gradient.setCornerRadius(cornerRadius);
            view.setBackground(gradient);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FloorInfo info = getItem(position);
            // Reuses convertView when the ListView offers one. Because of that, every branch below
            // sets both the shown and the hidden state of each subview.
            View view = convertView;

            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                view = inflater.inflate(layoutId, parent, false);
            }

            TextView floorText = view.findViewById(R.id.floorName);
            TextView descriptionText = view.findViewById(R.id.floorDescription);
            ImageView floorIcon = view.findViewById(R.id.floorItemImageView);
            floorText.setText(getFloorName(info));
            floorText.setTextColor(theme.getTextPrimaryColor());
            // A floor without a description shows only its name, centred at icon height. Otherwise
            // the name is pinned top-start above the description. description must be non-null
            // here.
            if (info.description.isEmpty()) {
                descriptionText.setVisibility(View.GONE);
                floorText.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                floorText.setHeight(iconSize);
                floorText.setGravity(Gravity.CENTER);
            } else {
                descriptionText.setVisibility(View.VISIBLE);
                floorText.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                floorText.setMinHeight(0);
                floorText.setMaxHeight(Integer.MAX_VALUE);
                floorText.setGravity(Gravity.TOP | Gravity.START);
                descriptionText.setText(info.description);
                descriptionText.setTextColor(theme.getTextSecondaryColor());
            }
            // Compares against the scene context's floor id, so sceneContext must have been set by
            // a CameraUpdateSignal before rows are drawn.
            if (info.key.equals(sceneContext.getFloorID())) {
                floorText.setTypeface(null, Typeface.BOLD);
                floorIcon.setImageBitmap(resourceManager.tintDrawable(ContextCompat.getDrawable(mStateMachine.getContext(), R.drawable.vme_icon_checkmark), theme.getTextSecondaryColor(), theme.getTextSecondaryColor(), theme.getTextSecondaryColor()));
                view.setBackgroundColor(theme.getPrimaryLightColor());
                applyCheckedBackground(view);
            } else {
                floorText.setTypeface(null, Typeface.NORMAL);
                floorIcon.setImageDrawable(null);
                view.setBackgroundColor(theme.getPrimaryColor());
            }

            // The row's own listener handles both a tap, which selects this floor, and a
            // horizontal swipe, which changes building, so swiping works over the list too.
            BuildingTouchListener touchListener = new BuildingTouchListener(getContext(), info);
            view.setOnTouchListener(touchListener);
            return view;
        }
    }

    /**
     * Applies single-line, end-ellipsized label styling. getDimension returns pixels, which is why
     * the size unit is COMPLEX_UNIT_PX.
     */
    private void styleLabel(TextView text) {
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, mStateMachine.getContext().getResources().getDimension(R.dimen.text_size));
        text.setTextColor(theme.getTextPrimaryColor());
        text.setMaxLines(1);
        text.setEllipsize(TextUtils.TruncateAt.END);
        text.setHorizontalFadingEdgeEnabled(true);
        text.setBackgroundColor(Color.TRANSPARENT);
        text.setHorizontallyScrolling(false);
    }

    /**
     * Turns raw touches into gestures. A tap selects the bound floor, if there is one, and a
     * horizontal scroll past the threshold moves one building.
     */
    private class BuildingTouchListener implements View.OnTouchListener {
        /**
         * Minimum number of pixels by which the horizontal scroll step must exceed the vertical
         * one before a swipe counts.
         */
        private final int swipeThreshold = 40;
        /**
         * Cleared on each onDown and set after a building switch, so one gesture advances by at
         * most one building.
         */
        private boolean swiping = false;
        private GestureDetector gestureDetector;
        private Context context;
        private FloorInfo floor;

        private final class SwipeGestureListener implements GestureDetector.OnGestureListener {

            /**
             * Returning true here makes GestureDetector go on to deliver scroll and tap events for
             * the rest of the gesture.
             */
            @Override
            public boolean onDown(MotionEvent e) {
                swiping = false;
                return true;
            }

            @Override
            public void onShowPress(MotionEvent e) {
            }

            /**
             * Starts the collapse animation and sends the selection at the same time. On a touch
             * listener with no floor, such as the one on the selector container, taps do nothing.
             */
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (floor != null) {
                    animateHeight(0);
                    onFloorSelected(floor.key);
                }
                return false;
            }

            /**
             * GestureDetector gives distanceX as previous X minus current X, so a positive value
             * means the finger moved left. Example: distanceX 60 and distanceY 10 give 50 > 40,
             * which switches building. distanceX 45 and distanceY 10 give only 35, which does not.
             */
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                Log.v("DEBUG", Float.toString(distanceX));

                // A mostly horizontal scroll switches building once per gesture; the direction is mirrored in RTL layouts.
                if (Math.abs(distanceX) > Math.abs(distanceY) && Math.abs(distanceX) - Math.abs(distanceY) > swipeThreshold) {
                    if (LayoutDirectionUtils.isRtl()) {
                        if (distanceX > 0 && !swiping) {
                            showPreviousBuilding();
                        } else if (distanceX <= 0 && !swiping) {
                            showNextBuilding();
                        } else {
                            // Reached when this gesture has already switched building. The event
                            // is still consumed so the scroll is not passed on.
                            return true;
                        }
                    } else {
                        if (distanceX > 0 && !swiping) {
                            showNextBuilding();
                        } else if (distanceX <= 0 && !swiping) {
                            showPreviousBuilding();
                        } else {
                            return true;
                        }
                    }

                    swiping = true;
                    return true;
                }
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2,
                                   float velocityX, float velocityY) {
                return false;
            }
        }

        /**
         * Moves forward only if a next building exists. The current building is shown again either
         * way, so the pager snaps back at the last page.
         */
        private void showNextBuilding() {
            if (buildingIndex + 1 < buildings.size()) {
                buildingIndex++;
            }
            showCurrentBuilding();
        }

        /**
         * Moves back only while the index is above 0, then shows the current building again either
         * way.
         */
        private void showPreviousBuilding() {
            if (buildingIndex - 1 >= 0) {
                buildingIndex--;
            }
            showCurrentBuilding();
        }

        public BuildingTouchListener() {
        }

        public BuildingTouchListener(Context ctx) {
            this.context = ctx;
            this.gestureDetector = new GestureDetector(context, new SwipeGestureListener());
        }

        public BuildingTouchListener(Context ctx, FloorInfo floor) {
            this.context = ctx;
            this.gestureDetector = new GestureDetector(context, new SwipeGestureListener());
            this.floor = floor;
        }

        /**
         * Every event goes to the detector. Its result decides whether the touch is consumed.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return gestureDetector.onTouchEvent(event);
        }
    }

    /**
     * Picks how to reach the floor. A floor in another building, or any floor while in GLOBAL view
     * mode, gets a camera update targeting the floor in FLOOR mode, with the heading aimed at the
     * floor's building when that building is known. Otherwise a scene update just switches to that
     * floor in FLOOR mode.
     */
    private void onFloorSelected(String floorID) {
        if (isDifferentBuilding(floorID)) {
            VMECameraHeading heading = VMECameraHeading.newCurrent();
            Building b = buildingData.findBuildingOfFloor(floorID);
            if (b != null) {
                heading = VMECameraHeading.newPlaceID(b.buildingId);
            }
            VMECameraUpdateBuilder builder = new VMECameraUpdateBuilder();
            builder.setTargets(Arrays.asList(floorID)).setViewMode(VMEViewMode.FLOOR).setHeading(heading);
            sendCameraUpdate(builder.build());
        } else {
            sendSceneUpdate(VMESceneUpdate.newViewModeFloorID(VMEViewMode.FLOOR, floorID));
        }
    }

    /**
     * Sorts floors by descending levelIndex so the highest level is at the top of the list.
     * Example: levels 0, 1 and 2 come out as 2, 1, 0.
     */
    private class FloorAdapterComparator implements Comparator<FloorInfo> {

        @Override
        public int compare(FloorInfo arg0, FloorInfo arg1) {
            if (arg0.levelIndex < arg1.levelIndex)
                return 1;
            if (arg0.levelIndex > arg1.levelIndex)
                return -1;
            return 0;
        }
    }

    /**
     * Copies the map's values into the pager list in HashMap iteration order, which is not
     * defined. The startUpdate and finishUpdate calls bracket the change for the pager.
     */
    private void setBuildings(HashMap<String, Building> buildings) {
        buildingAdapter.startUpdate(buildingPager);
        this.buildings.clear();
        for (Building b : buildings.values()) {
            this.buildings.add(b);
        }
        buildingAdapter.notifyDataSetChanged();
        buildingAdapter.finishUpdate(buildingPager);
        // Removing before adding keeps one registration of the listener when site data is loaded
        // more than once.
        buildingPager.removeOnPageChangeListener(pageChangeListener);
        buildingPager.addOnPageChangeListener(pageChangeListener);
        updateFloorList();
    }

    /**
     * Returns true in GLOBAL view mode. Otherwise it returns true only when the floor's building
     * is known and differs from the scene's current building.
     */
    private boolean isDifferentBuilding(String floorID) {
        if (viewMode != VMEViewMode.GLOBAL) {
            Building b = buildingData.findBuildingOfFloor(floorID);
            return b != null && !b.buildingId.equals(sceneContext.getBuildingID());
        }
        return true;
    }

    /**
     * Inflates the views and nests them. The container holds the icon, the title and the selector
     * container. The selector container holds the floor list and then the building pager, so in
     * the vertical layout the floor list sits above the pager.
     */
    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) mStateMachine.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        container = (LinearLayout) inflater.inflate(R.layout.vme_selector_view, null);
        // Tapping the label toggles between collapsed and expanded, but only once site data has at
        // least one entry.
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buildingList != null && buildingList.entries.size() > 0) {
                    toggleExpanded();
                }
            }
        });
        // Kept invisible, while still taking its space, until isReadyToShow() passes.
        container.setVisibility(View.INVISIBLE);

        buildingSelectorView = (RelativeLayout) inflater.inflate(R.layout.vme_building_selector_view, null);
        floorListView = (VMETouchableRelativeLayout) inflater.inflate(R.layout.vme_floor_list, null);

        initTitleViews();
        initSelectorContainer();
    }

    /**
     * Wires the building pager, its arrows and its page listener. In RTL the pager is mirrored
     * with a 180° Y rotation, and instantiateItem turns each page back the same way so the text
     * reads normally.
     */
    private void initBuildingPager() {
        buildingPager = buildingSelectorView.findViewById(R.id.buildingPager);
        if (LayoutDirectionUtils.isRtl()) {
            buildingPager.setRotationY(180);
        }
        buildingAdapter = new BuildingPagerAdapter(container.getContext());
        pagerWidget = buildingSelectorView.findViewById(R.id.pagerWidget);
        buildingPager.setAdapter(buildingAdapter);

        pageChangeListener = new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
            }

            // Catches user drags of the pager. When the page has changed, the shared index is
            // synced and the building is refreshed. The check prevents repeat work on every scroll
            // frame.
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                if (buildingPager.getCurrentItem() != buildingIndex) {
                    buildingIndex = buildingPager.getCurrentItem();
                    onBuildingPageChanged();
                }
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        };

        // The arrows change the index in the same bounded way as a swipe, then showCurrentBuilding
        // moves the pager.
        leftButton = buildingSelectorView.findViewById(R.id.selectorViewLeftButton);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buildingIndex - 1 >= 0) {
                    buildingIndex--;
                }

                showCurrentBuilding();
            }
        });

        rightButton = buildingSelectorView.findViewById(R.id.selectorViewRightButton);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buildingIndex + 1 < buildings.size()) {
                    buildingIndex++;
                }

                showCurrentBuilding();
            }
        });
        // Called before the pager is added, so the floor list becomes the first child of the
        // vertical selector container.
        initFloorList();
        selectorContainer.addView(buildingSelectorView);
    }

    private void initFloorList() {
        floorList = floorListView.findViewById(R.id.floorListView);
        floorAdapter = new FloorAdapter(mStateMachine.getContext(), R.layout.vme_floor_view);
        floorList.setAdapter(floorAdapter);
        floorList.setDivider(null);

        // Starts with zero height, so the list is hidden until animateHeight opens it. It is
        // placed above the building pager row and stretched across the width.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 0);
        lp.addRule(RelativeLayout.ABOVE, R.id.buildingSelectorViewContainer);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        floorListView.setLayoutParams(lp);
        // Uses smaller top and bottom padding on API levels up to M than on later ones.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            floorListView.setPadding(20, 20, 20, 20);
        } else {
            floorListView.setPadding(20, 14, 20, 0);
        }
        selectorContainer.addView(floorListView);
    }

    /**
     * Builds the collapsed-state label. It is a text title plus a centred building icon in its own
     * container, and the icon is shown instead of the title when the title is empty. Both use
     * labelHeight so the pill keeps one height either way.
     */
    private void initTitleViews() {
        titleView = new TextView(mStateMachine.getContext());
        titleIcon = new ImageView(mStateMachine.getContext());

        RelativeLayout.LayoutParams iconLP = new RelativeLayout.LayoutParams(categoryTagIconSize, categoryTagIconSize);
        iconLP.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        titleIcon.setLayoutParams(iconLP);

        titleIcon.setImageDrawable(container.getResources().getDrawable(R.drawable.vme_icon_building_mode_normal));

        iconContainer = new RelativeLayout(mStateMachine.getContext());

        titleView.setAlpha((float) 0.95);
        titleView.setGravity(Gravity.CENTER);
        iconContainer.setAlpha((float) 0.95);

        iconContainer.addView(titleIcon);

        RelativeLayout.LayoutParams paramsText = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, labelHeight);
        paramsText.setMarginEnd(margin);
        paramsText.setMarginStart(margin);
        titleView.setLayoutParams(paramsText);

        RelativeLayout.LayoutParams paramsIcon = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, labelHeight);
        paramsIcon.addRule(RelativeLayout.CENTER_IN_PARENT);
        iconContainer.setLayoutParams(paramsIcon);
        iconContainer.setVisibility(View.GONE);
        container.addView(iconContainer);
        container.addView(titleView);
    }

    /**
     * The selector container fills the width at the bottom. Its own touch listener has no floor,
     * so it reacts to swipes but not to taps. It is built before the pager, because
     * initBuildingPager adds views into it.
     */
    private void initSelectorContainer() {
        selectorContainer = new SelectorContainerLayout(mStateMachine.getContext());
        selectorContainer.setAlpha((float) 0.95);

        RelativeLayout.LayoutParams paramsSC = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        paramsSC.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        selectorContainer.setLayoutParams(paramsSC);
        selectorContainer.setOrientation(LinearLayout.VERTICAL);
        selectorContainer.setOnTouchListener(new BuildingTouchListener(container.getContext()));

        container.addView(selectorContainer);
        initBuildingPager();
    }

    /**
     * Pager page count. It is 0 when the list is null.
     */
    private int getBuildingCount() {
        return buildings != null ? buildings.size() : 0;
    }

    private void updateTitle() {
        String title = buildTitleText();
        titleView.setText(title);
    }

    /**
     * Chooses between the text title and the building icon for the collapsed label. An empty title
     * shows the icon.
     */
    private void updateTitleVisibility() {
        if (((String) titleView.getText()).isEmpty()) {
            titleView.setVisibility(View.GONE);
            titleIcon.setVisibility(View.VISIBLE);
            iconContainer.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleIcon.setVisibility(View.GONE);
            iconContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the collapsed label text. In GLOBAL mode it is the site's name or layer, and only
     * when the site has a layer. In other modes it is the building name and the floor name.
     * Example: building "Main" on floor "Level 2" gives "Main, Level 2". Empty when site data or
     * scene context is missing.
     */
    private String buildTitleText() {
        String title = "";
        if (buildingData != null && sceneContext != null) {
            if (viewMode == VMEViewMode.GLOBAL) {
                if (buildingData.hasLayer()) {
                    title = buildingData.name != null && !buildingData.name.isEmpty() ? buildingData.name : buildingData.layer;
                }
            } else {
                // Expects the scene's building id to exist in the site's buildings and the floor
                // id to exist in that building.
                Building b = buildingData.buildings.get(sceneContext.getBuildingID());
                FloorInfo fi = b.findFloor(sceneContext.getFloorID());
                if (b.name != null && !b.name.isEmpty()) {
                    title = getBuildingName(b);
                }
                if (fi.name != null && !fi.name.isEmpty()) {
                    title += ", " + getFloorName(fi);
                }
            }
        }

        return title;
    }

    /**
     * Detaches the page listener while moving the pager in code, so onPageScrolled does not also
     * trigger a refresh. onBuildingPageChanged is then called once directly. Later scroll frames
     * find that the pager item already equals buildingIndex.
     */
    private void showCurrentBuilding() {
        buildingPager.removeOnPageChangeListener(pageChangeListener);
        buildingPager.setCurrentItem(buildingIndex, true);
        buildingPager.addOnPageChangeListener(pageChangeListener);
        onBuildingPageChanged();
    }

    /**
     * The first call only creates the empty floors list. Later calls refill the list from the
     * building at buildingIndex, sort it top floor first, and animate the list to its new height.
     */
    private void updateFloorList() {
        if (floors != null) {
            floors.clear();
            floorAdapter.clear();
            Building b = buildings.get(buildingIndex);
            if (b != null) {
                for (FloorInfo f : b.floors.values()) {
                    floorAdapter.add(f);
                    floors.add(f);
                    boolean selected = f.key.equals(sceneContext.getFloorID());
                }
            }
            floorAdapter.sort(new FloorAdapterComparator());
            animateHeight(computeListHeight());
        } else {
            floors = new ArrayList<FloorInfo>();
        }
    }

    /**
     * Entry point for taps on the label.
     */
    private void toggleExpanded() {
        if (collapsed) {
            expand();
        } else {
            collapse();
        }
    }

    /**
     * Used by map taps, state changes and location-tracking changes, so an already collapsed
     * selector is left alone.
     */
    private void collapseIfExpanded() {
        if (!collapsed) {
            collapse();
        }
    }

    /**
     * Syncs the pager to the scene's building and rebuilds its floors, then switches to the
     * full-width layout. Finally it resets the list height to 0 so animateHeight opens it with the
     * longer 650 ms duration.
     */
    private void expand() {
        refreshSelection();
        applyExpandedLayout();
        ViewGroup.LayoutParams params = floorListView.getLayoutParams();
        params.height = 0;
        animateHeight(computeListHeight());
        collapsed = false;
    }

    /**
     * When open, it animates the list shut and the collapsed layout follows when the animation
     * ends. When already collapsed, it applies the layout at once. collapsed becomes true
     * immediately, before any animation finishes.
     */
    private void collapse() {
        if (!collapsed) {
            animateHeight(0);
        } else {
            applyCollapsedLayout();
        }

        collapsed = true;
    }

    /**
     * Switches to the expanded layout. The container becomes full width at the bottom, with side
     * insets as margins. The bottom inset goes into the selector container's padding so the pager
     * clears it. The floor rows are indented by inset plus floorListMargin. Needs theme to be
     * loaded.
     */
    private void applyExpandedLayout() {
        titleView.setVisibility(View.GONE);
        titleIcon.setVisibility(View.GONE);
        iconContainer.setVisibility(View.GONE);
        RelativeLayout.LayoutParams paramsCV = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        paramsCV.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        paramsCV.setMargins(leftInset, 0, rightInset, 0);
        container.setPadding(0, 0, 0, 0);
        selectorContainer.setPadding(0, 0, 0, bottomInset + margin);
        container.setLayoutParams(paramsCV);
        floorList.setPadding(leftInset + floorListMargin, 0, rightInset + floorListMargin, 0);
        selectorContainer.setVisibility(View.VISIBLE);
        container.setBackgroundColor(theme.getPrimaryLightColor());
        applyCornerRadii();
    }

    /**
     * Switches to the collapsed layout, a centred pill labelHeight tall. The pill is lifted by
     * bottomInset + margin and kept clear of the side insets.
     */
    private void applyCollapsedLayout() {
        updateTitleVisibility();
        selectorContainer.setVisibility(View.GONE);
        if (((String) titleView.getText()).isEmpty()) {
            container.setPadding(margin, 0, margin, 0);
            if (iconContainer.getLayoutParams() != null) {
                iconContainer.getLayoutParams().height = labelHeight;
            }
        } else {
            // Below API N the text label gets double horizontal padding. From N on it gets single
            // padding, and the title's height is pinned to labelHeight.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                container.setPadding(margin * 2, 0, margin * 2, 0);
            } else {
                container.setPadding(margin, 0, margin, 0);
                titleView.getLayoutParams().height = labelHeight;
            }
        }
        RelativeLayout.LayoutParams paramsCV = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, labelHeight);
        paramsCV.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        paramsCV.addRule(RelativeLayout.CENTER_HORIZONTAL);
        paramsCV.setMargins(leftInset, 0, rightInset, bottomInset + margin);
        container.setLayoutParams(paramsCV);
        updateContainerBackground();
    }

    /**
     * Measures the first row and uses its height for every floor, then caps the total at a share
     * of the screen height. Example: 4 rows of 100 px, margin 16 and divider 0 give 400 + 32 - 2 =
     * 430. The cap is a third of a 1920 px portrait height, 640, so the result is 430. In
     * landscape, 1080 / 5 caps it at 216.
     */
    private int computeListHeight() {
        int h = 0;
        // Needs at least one item in floorAdapter, since row 0 is built for measuring.
        View view = floorAdapter.getView(0, null, floorList);
        view.measure(0, 0);
        h = view.getMeasuredHeight();

        WindowManager wm = (WindowManager) container.getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int maxSize;

        if (container.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            maxSize = size.y / 3;
        } else {
            maxSize = size.y / 5;
        }

        h = Math.min(floors.size() * h + margin * 2 + (floorList.getDividerHeight() * floors.size() - 2), maxSize);

        return h;
    }

    /**
     * Hides the left arrow on the first building and the right arrow on the last. INVISIBLE keeps
     * their space, so the pager does not shift. Example: with 3 buildings, index 0 shows only the
     * right arrow. A single building hides both.
     */
    private void updateArrowVisibility() {
        int currentIndex = buildingIndex;
        int left = currentIndex > 0 ? View.VISIBLE : View.INVISIBLE;
        leftButton.setVisibility(left);
        int right = (currentIndex >= buildings.size() - 1) ? View.INVISIBLE : View.VISIBLE;
        rightButton.setVisibility(right);
    }

    /**
     * Refreshes everything that depends on buildingIndex. That covers the page indicator, the
     * floor list, the bold state of the pages and the arrows.
     */
    private void onBuildingPageChanged() {
        pagerWidget.setSelectedPage(buildingIndex, buildings.size());
        updateFloorList();
        buildingAdapter.notifyDataSetChanged();
        updateArrowVisibility();
    }

    /**
     * Used when the site has no building entries.
     */
    private void hideSelector() {
        selectorContainer.setVisibility(View.GONE);
        hideArrows();
    }

    private void hideArrows() {
        rightButton.setVisibility(View.GONE);
        leftButton.setVisibility(View.GONE);
    }

    /**
     * Reapplies theme colours and tinted arrow icons. Needs both theme and resourceManager, which
     * the theme signal sets just before calling this.
     */
    private void applyTheme() {
        container.setAlpha((float) 0.95);
        styleLabel(titleView);

        rightButton.setImageBitmap(resourceManager.tintDrawable(ContextCompat.getDrawable(mStateMachine.getContext(), R.drawable.vme_icon_next_arrow), theme.getTextSecondaryColor(), theme.getTextSecondaryColor(), theme.getTextSecondaryColor()));
        leftButton.setImageBitmap(resourceManager.tintDrawable(ContextCompat.getDrawable(mStateMachine.getContext(), R.drawable.vme_icon_previous_arrow), theme.getTextSecondaryColor(), theme.getTextSecondaryColor(), theme.getTextSecondaryColor()));

        titleView.setTextColor(theme.getTextPrimaryColor());
        buildingSelectorView.setBackgroundColor(theme.getPrimaryLightColor());
        buildingSelectorView.setAlpha((float) 0.95);
        floorListView.setBackgroundColor(theme.getPrimaryColor());
        floorListView.setAlpha((float) 0.95);
    }

    private class BuildingPagerAdapter extends PagerAdapter {
        private Context context;

        public BuildingPagerAdapter(Context ctx) {
            this.context = ctx;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return getBuildingCount();
        }

        // Forces every page to be recreated on notifyDataSetChanged so the bold current building is refreshed.
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Inflates one page, binds the building at this position, and adds the page to the pager.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater inflater = LayoutInflater.from(this.context);
            View layout = inflater.inflate(R.layout.vme_building_text_view, container, false);
            View item = bindBuildingItem(position, layout);
            container.addView(item);
            if (LayoutDirectionUtils.isRtl()) {
                item.setRotationY(180);
            }
            return item;
        }
    }

    /**
     * Gives the container and the floor list rounded top corners and near-square bottom corners.
     * The radii array holds x,y pairs for top-left, top-right, bottom-right and bottom-left.
     */
    private void applyCornerRadii() {
        GradientDrawable bottomShape = new GradientDrawable();
        GradientDrawable topShape = new GradientDrawable();
        topShape.setColor(theme.getPrimaryColor());
        bottomShape.setColor(theme.getPrimaryLightColor());
        float[] bottomRadii = new float[]{
                cornerRadius, cornerRadius, cornerRadius, cornerRadius,
                0.1f, 0.1f,
                0.1f, 0.1f
        };
        bottomShape.setCornerRadii(bottomRadii);
        topShape.setCornerRadii(bottomRadii);
        container.setBackground(bottomShape);
        floorListView.setBackground(topShape);
    }

    @Override
    public int getViewId() {
        return R.id.selectorViewContainer;
    }

    /**
     * Removes the root container from the given parent.
     */
    @Override
    public void detach(ViewGroup parent) {
        parent.removeView(container);
    }

    @Override
    public void attach(ViewGroup parent, RelativeLayout.LayoutParams params) {
        if (container.getParent() == null) {
            container.setLayoutParams(params);
            parent.addView(container);
            collapse();
        }
    }

    /**
     * Used when the selected floor is in another building or the view is GLOBAL. Tracking is
     * switched off first so it does not override the camera move.
     */
    void sendCameraUpdate(VMECameraUpdate cameraUpdate) {
        disableLocationTracking();

        ExploreRequestSignal exploreRequestSignal = new ExploreRequestSignal(cameraUpdate, true);
        mStateMachine.sendBroadcast(exploreRequestSignal);
    }

    /**
     * Used for a floor change within the current building. Like sendCameraUpdate, it switches
     * tracking off before broadcasting.
     */
    void sendSceneUpdate(VMESceneUpdate sceneUpdate) {
        disableLocationTracking();

        ExploreRequestSignal exploreRequestSignal = new ExploreRequestSignal(sceneUpdate, true);
        mStateMachine.sendBroadcast(exploreRequestSignal);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0
                && !collapsed) {
            collapse();
            return true;
        }

        return false;
    }

    /**
     * Moves the pager to the building of the current scene context and rebuilds its floor list.
     */
    void refreshSelection() {

        buildingIndex = findCurrentBuildingIndex();
        showCurrentBuilding();
    }

    @Override
    public void dispose() {
        super.dispose();
    }

    /**
     * Looks up the theme and texture components by name and restyles the views. getView,
     * styleLabel, applyExpandedLayout and applyTheme all dereference theme, so this signal must be
     * handled before they run.
     */
    @SignalHandler(signal = ThemeUpdatedSignal.class)
    public class ThemeSignalHandler extends VgAfSignalHandler {
        public void onThemeLoaded(ThemeUpdatedSignal event) {
            theme = (ThemeManager) BuildingSelector.this.mStateMachine.getComponent("themeLoader");
            resourceManager = (TextureCache) BuildingSelector.this.mStateMachine.getComponent("resourceManager");
            applyTheme();
            pagerWidget.setTheme(theme);
        }

        @Override
        public void handleSignal(Object signal) {
            onThemeLoaded((ThemeUpdatedSignal) signal);
        }
    }

    /**
     * Builds the building list from the loaded site settings. One building hides both arrows, none
     * hides the selector body, and otherwise the pager, index, arrows and page indicator are
     * filled. Either way the container is revealed if the other two conditions are already met.
     */
    @SignalHandler(signal = ParametersLoaded.class)
    public class BuildingsSignalHandler extends VgAfSignalHandler {
        public void onBuildingsLoaded(ParametersLoaded event) {
            buildingData = event.settings;
            buildingList = new SceneBuilder(buildingData);
            if (buildingList.entries != null && buildingList.entries.size() > 0) {
                if (buildingList.entries.size() == 1) {
                    hideArrows();
                }
                setBuildings(buildingList.entries);

                // Takes the index from the pager itself, which is 0 on the first load, so the
                // shared index matches the page on screen.
                buildingIndex = buildingPager.getCurrentItem();
                updateArrowVisibility();
                pagerWidget.setPageCount(buildingList.entries.size(), buildingIndex);
            } else {
                hideSelector();
            }

            if (isReadyToShow()) {
                showWithTransition();
            }
        }

        @Override
        public void handleSignal(Object signal) {
            onBuildingsLoaded((ParametersLoaded) signal);
        }
    }

    @SignalHandler(signal = CameraUpdateSignal.class)
    public class ViewModeSignalHandler extends VgAfSignalHandler {
        public void onViewModeChanged(CameraUpdateSignal event) {
            viewMode = event.viewMode;
            sceneContext = event.sceneContext;
            updateTitle();
            buildingAdapter.notifyDataSetChanged();
            if (collapsed) {
                updateTitleVisibility();
            }
            if (isReadyToShow()) {
                showWithTransition();
            }
        }

        @Override
        public void handleSignal(Object signal) {
            onViewModeChanged((CameraUpdateSignal) signal);
        }
    }

    /**
     * A tap on the map closes an open selector.
     */
    @SignalHandler(signal = MapTapGesture.class)
    public class ResetSignalHandler extends VgAfSignalHandler {
        public void onReset(MapTapGesture event) {
            collapseIfExpanded();
        }

        @Override
        public void handleSignal(Object signal) {
            onReset((MapTapGesture) signal);
        }
    }

    /**
     * Any state-machine state change closes an open selector.
     */
    @SignalHandler(signal = VgAfStateSignal.class)
    public class StateSignalHandler extends VgAfSignalHandler {
        public void onStateChanged(VgAfStateSignal event) {
            collapseIfExpanded();
        }

        @Override
        public void handleSignal(Object signal) {
            onStateChanged((VgAfStateSignal) signal);
        }
    }

    /**
     * Stores the screen insets and reapplies whichever layout is active. When expanded, the list
     * height is also recomputed so it fits the new space. The first call also meets the insets
     * condition for showing the container.
     */
    @SignalHandler(signal = PaddingSignal.class)
    public class InsetsSignalHandler extends VgAfSignalHandler {
        public void handleInsets(PaddingSignal event) {
            bottomInset = event.getBottomPadding();
            leftInset = event.getLeftPadding();
            rightInset = event.getRightPadding();

            insetsReceived = true;

            if (collapsed) {
                applyCollapsedLayout();
            } else {
                applyExpandedLayout();
                animateHeight(computeListHeight());
            }

            if (isReadyToShow()) {
                showWithTransition();
            }
        }

        @Override
        public void handleSignal(Object signal) {
            handleInsets((PaddingSignal) signal);
        }
    }
}
