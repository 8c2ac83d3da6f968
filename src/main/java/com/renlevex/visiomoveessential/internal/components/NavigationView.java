/*
 * Displays a route's step-by-step instructions as a swipeable pager, a list inside a drawer, a
 * progress bar and previous/next buttons, and toggles between the instruction display and a
 * "generating route" panel. User actions never move the display directly: swiping, tapping a list
 * row or pressing a button broadcasts an InstructionRequestSignal through the state machine. The
 * pager and buttons only change when an InstructionSignal comes back, and only while the
 * generating flag is set. Instruction data arrives through InstructionsGeneratedSignal, and
 * colours through ThemeUpdatedSignal, which must come before any instruction view is bound.
 */
package com.renlevex.visiomoveessential.internal.components;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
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
import com.renlevex.visiomoveessential.R;
import com.renlevex.visiomoveessential.internal.data.NamedIndex;
import com.renlevex.visiomoveessential.internal.signals.GeneratingSignal;
import com.renlevex.visiomoveessential.internal.signals.InstructionRequestSignal;
import com.renlevex.visiomoveessential.internal.signals.InstructionSignal;
import com.renlevex.visiomoveessential.internal.signals.InstructionsGeneratedSignal;
import com.renlevex.visiomoveessential.internal.signals.NavigationDisplayRequest;
import com.renlevex.visiomoveessential.internal.signals.PaddingSignal;
import com.renlevex.visiomoveessential.internal.signals.NavigationDestroyFinish;
import com.renlevex.visiomoveessential.internal.signals.ThemeUpdatedSignal;
import com.renlevex.visiomoveessential.internal.utils.LayoutDirectionUtils;
import com.renlevex.visiomoveessential.internal.utils.ThemeAware;
import com.renlevex.visiomoveessential.internal.views.VMEDragIndicatorView;
import com.renlevex.visiomoveessential.internal.views.VMEDrawerLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@Component
public class NavigationView extends VgAfComponent implements ThemeAware
{

    /**
     * Page adapter source for the carousel; in right-to-left layouts it is mirrored as a whole.
     */
    private final ViewPager pager;
    /**
     * List of every instruction, shown in the drawer; tapping a row requests that instruction.
     */
    private final ListView instructionList;
    private final ImageButton previousButton;
    private final ImageButton nextButton;
    /**
     * Determinate bar whose maximum is the instruction count and whose progress is the current
     * page.
     */
    private final ProgressBar progressBar;

    /**
     * Broadcasts a request when the user selects a page; it is detached while the pager is changed
     * from code.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = null;
    /**
     * Index of the displayed instruction, set from InstructionSignal.startId or set to
     * Integer.MAX_VALUE when a route is cleared; long so the next button's +1 cannot overflow.
     */
    private long currentPage = 0;

    /**
     * Local copies of the received instructions; both adapters read this list through
     * getInstructionCount and get.
     */
    private List<NamedIndex> instructions = new ArrayList<>();
    private ViewGroup rootView;

    /**
     * Null until ThemeUpdatedSignal arrives; applyTheme and bindInstructionView both dereference
     * it.
     */
    private ThemeManager theme;
    private TextureCache resourceManager;
    private InstructionPagerAdapter pagerAdapter;
    private InstructionListAdapter listAdapter;
    private final VMEDrawerLayout drawer;
    /**
     * Gate for PositionSignalHandler: set by GeneratingSignal, cleared by NavigationDestroyFinish
     * and NavigationDisplayRequest.
     */
    private boolean generating = false;
    private final VMEDragIndicatorView dragIndicator;
    private int shadowElevation;

    public NavigationView(VgAfStateMachine sm, JSONObject params) throws JSONException
    {
        super(sm, params);
        // Converted once to whole pixels for the lid elevation applied in applyTheme.
        shadowElevation = (int) mStateMachine.getContext().getResources().getDimension(R.dimen.big_elevation_shadow);
        // Inflated without a parent; attach later adds it to whatever container the framework
        // supplies.
        rootView = (ViewGroup) ((LayoutInflater) mStateMachine.getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.vme_navigation_view, null);
        dragIndicator = rootView.findViewById(R.id.navigationViewDragIndicator);
        drawer = rootView.findViewById(R.id.navigationDrawer);
        progressBar = rootView.findViewById(R.id.navigationProgressBar);
        // Determinate mode is required for the setMax/setProgress calls in applyPosition and
        // onPageSelected to show anything.
        progressBar.setIndeterminate(false);

        pager = rootView.findViewById(R.id.instructionPager);

        // Flipping the pager on the Y axis reverses the swipe direction for right-to-left locales;
        // instantiateItem flips each page back so its content is not mirrored.
        if (LayoutDirectionUtils.isRtl())
        {
            pager.setRotationY(180);
        }

        pagerAdapter = new InstructionPagerAdapter(rootView.getContext());
        pager.setAdapter(pagerAdapter);
        // Created here but not registered; it is first attached by setInstructions or
        // applyPosition, after their programmatic page changes.
        pageChangeListener = new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrollStateChanged(int state)
            {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            @Override
            public void onPageSelected(int position)
            {
                // Moves the bar immediately for a user swipe, before the requested position comes
                // back.
                progressBar.setProgress(position);
                // Asks for the instruction at the swiped index; the answer returns as an
                // InstructionSignal handled by PositionSignalHandler.
                mStateMachine.sendBroadcast(new InstructionRequestSignal(position));
            }
        };

        // handling list

        instructionList = rootView.findViewById(R.id.navigationList);
        listAdapter = new InstructionListAdapter(rootView.getContext());
        instructionList.setAdapter(listAdapter);

        instructionList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Closes the drawer so the pager is visible again; the row index is sent as the
                // requested instruction.
                drawer.close();
                mStateMachine.sendBroadcast(new InstructionRequestSignal(position));
            }
        });

        previousButton = rootView.findViewById(R.id.navigationViewPreviousButton);
        previousButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Clamped at 0, so pressing previous on the first page re-requests page 0.
                // Example: currentPage 3 requests 2.
                mStateMachine.sendBroadcast(new InstructionRequestSignal(Math.max(0, currentPage - 1)));
            }
        });
        nextButton = rootView.findViewById(R.id.navigationViewNextButton);
        nextButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Requests the following instruction; the button is hidden on the last page by
                // applyPosition.
                mStateMachine.sendBroadcast(new InstructionRequestSignal(Math.max(0, currentPage + 1)));
            }
        });

    }

    public int getInstructionCount()
    {
        return instructions != null ? instructions.size() : 0;
    }

    /**
     * Syncs the pager, progress bar and button visibility to currentPage, which the caller sets
     * before this call.
     */
    private void applyPosition(InstructionSignal position)
    {
        //do not receive instruction response during this update, to avoid loop
        pager.removeOnPageChangeListener(pageChangeListener);
        // Scrolls smoothly unless endId is Integer.MAX_VALUE, in which case the pager jumps
        // straight to the page.
        pager.setCurrentItem((int) currentPage, Integer.MAX_VALUE != position.endId);
        pager.addOnPageChangeListener(pageChangeListener);
        // Example: with 5 instructions and currentPage 2, max is 5, progress is 2, both buttons
        // are visible. With currentPage 4, next is hidden because 4 >= 5 - 1. With an empty list,
        // next is hidden because 0 >= -1.
        progressBar.setMax(getInstructionCount());
        progressBar.setProgress((int) currentPage);
        progressBar.setSecondaryProgress((int) currentPage);
        int visibility = (currentPage > 0) ? View.VISIBLE : View.INVISIBLE;
        previousButton.setVisibility(visibility);
        visibility = (currentPage >= instructions.size() - 1) ? View.INVISIBLE : View.VISIBLE;
        nextButton.setVisibility(visibility);
    }

    /**
     * Replaces the shown instructions and refreshes both adapters; currentPage is left unchanged.
     */
    private void setInstructions(List<NamedIndex> navigationInstructions)
    {
        // The new list is filled between startUpdate and finishUpdate, so the pager sees the count
        // change as one batch.
        pagerAdapter.startUpdate(pager);
        instructions.clear();
        for (NamedIndex namedIndex : navigationInstructions)
        {
            // Each entry is copied, so later changes to the signal's list do not reach the
            // adapters.
            instructions.add(new NamedIndex(namedIndex));
        }
        pagerAdapter.finishUpdate(pager);
        //do not receive instruction response, to avoid loop
        pager.removeOnPageChangeListener(pageChangeListener);
        // Because getItemPosition returns POSITION_NONE, this destroys and re-creates every page.
        // That can change the selected page, which would otherwise fire onPageSelected and send a
        // request.
        pagerAdapter.notifyDataSetChanged();
        pager.addOnPageChangeListener(pageChangeListener);

        listAdapter.notifyDataSetChanged();
    }

    @Override
    public int getViewId()
    {
        return R.id.navigationView;
    }

    /**
     * Shared binder for pager pages and list rows. The instruction's index is used as a drawable
     * resource id for the icon, tinted with the theme accent colours. It requires theme and
     * resourceManager to be set already.
     */
    View bindInstructionView(int position, View convertView)
    {
        NamedIndex instruction = instructions.get(position);
        ImageView view = convertView.findViewById(R.id.instructionIcon);
        Drawable drawable = ContextCompat.getDrawable(mStateMachine.getContext(), instruction.index);
        view.setImageBitmap(resourceManager.tintDrawable(drawable, theme.getAccentColor(), theme.getAccentColor(),
                theme.getAccentInverseColor()));
        TextView textView = convertView.findViewById(R.id.instructionText);
        textView.setText(instruction.name);
        textView.setTextColor(theme.getTextPrimaryColor());
        return convertView;
    }

    /**
     * Shows the waiting panel instead of the instruction display; regenerated only chooses between
     * the "regenerating" and "generating" messages.
     */
    private void showGenerating(boolean regenerated)
    {
        TextView generatingTextView = rootView.findViewById(R.id.generatingText);
        generatingTextView.setText(regenerated ? R.string.NavigationView_RegeneratingRoute : R.string.NavigationView_GeneratingRoute);

        View routeSummaryView = rootView.findViewById(R.id.navigationView);
        View generatingView = rootView.findViewById(R.id.generatingInstructions);
        routeSummaryView.setVisibility(View.INVISIBLE);
        generatingView.setVisibility(View.VISIBLE);
        // Alpha is reset because hideGenerating fades this view to 0.
        generatingView.setAlpha(1.f);

    }

    @Override
    public void detach(final ViewGroup destination)
    {
        destination.removeView(rootView);
    }

    /**
     * Does nothing while the root is already shown; if it still has a parent, only the layout
     * params are replaced.
     */
    @Override
    public void attach(ViewGroup destination, RelativeLayout.LayoutParams params)
    {
        if (!rootView.isShown())
        {
            rootView.setLayoutParams(params);
            if (rootView.getParent() == null)
            {
                destination.addView(rootView);
            }
        }
    }

    /**
     * Returning false leaves every key event unconsumed.
     */
    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event)
    {
        return false;
    }

    /**
     * Applies the theme colours. It is called only from ThemeReadySignalHandler, after theme and
     * resourceManager are fetched.
     */
    private void applyTheme()
    {
        previousButton.setImageBitmap(resourceManager.tintDrawable(ContextCompat.getDrawable(mStateMachine.getContext(),
                R.drawable.vme_icon_previous_arrow), theme.getTextSecondaryColor(), theme.getTextSecondaryColor(),
                theme.getTextSecondaryColor()));
        nextButton.setImageBitmap(resourceManager.tintDrawable(ContextCompat.getDrawable(mStateMachine.getContext(),
                R.drawable.vme_icon_next_arrow), theme.getTextSecondaryColor(), theme.getTextSecondaryColor(),
                theme.getTextSecondaryColor()));
        View routeSetupHeader = rootView.findViewById(R.id.routeSetupHeader);
        pager.setBackgroundColor(theme.getPrimaryLightColor());
        rootView.setAlpha(0.95f);

        View navigationLid = rootView.findViewById(R.id.navigationLid);
        navigationLid.setBackgroundColor(theme.getPrimaryLightColor());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            navigationLid.setElevation(shadowElevation);
        }
        View lidSeparator = rootView.findViewById(R.id.lidSeparator);
        lidSeparator.setBackgroundColor(theme.getPrimaryLightColor());

        View indicatorContainer = rootView.findViewById(R.id.indicator_container);
        indicatorContainer.setBackgroundColor(theme.getPrimaryLightColor());

        instructionList.setBackgroundColor(theme.getPrimaryLightColor());
        dragIndicator.setTheme(theme);

        // All three stops share one colour, so the fill is solid. Clipping it from the left makes
        // the filled width proportional to the progress level.
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{theme.getTextSecondaryColor(), theme.getTextSecondaryColor(), theme.getTextSecondaryColor()});

        ClipDrawable clipDrawable = new ClipDrawable(gradientDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
        // The background is the accent colour. The secondary-progress and progress layers share
        // the same clip drawable, and applyPosition always gives both the same value.
        Drawable[] layers = new Drawable[3];
        layers[0] = new ColorDrawable(theme.getAccentColor());
        layers[1] = clipDrawable;
        layers[2] = clipDrawable;

        LayerDrawable layerDrawable = new LayerDrawable(layers);
        // These ids let ProgressBar find each layer by role rather than by position.
        layerDrawable.setId(0, android.R.id.background);
        layerDrawable.setId(1, android.R.id.secondaryProgress);
        layerDrawable.setId(2, android.R.id.progress);
        progressBar.setProgressDrawable(layerDrawable);

        // The generating spinner is tinted by multiplying with the primary text colour, and its
        // message uses the same colour.
        rootView.findViewById(R.id.instruction_container).setBackgroundColor(theme.getPrimaryLightColor());
        ((ProgressBar) rootView.findViewById(R.id.generatingProgressBar)).getIndeterminateDrawable()
                .setColorFilter(theme.getTextPrimaryColor(), PorterDuff.Mode.MULTIPLY);
        ((TextView) rootView.findViewById(R.id.generatingText)).setTextColor(theme.getTextPrimaryColor());

    }

    /**
     * Restores the instruction display immediately, while the waiting panel fades to transparent
     * over 500 ms and is then made invisible.
     */
    private void hideGenerating()
    {
        final View routeSummaryView = rootView.findViewById(R.id.navigationView);
        final View generatingView = rootView.findViewById(R.id.generatingInstructions);
        generatingView.animate().alpha(0.F).setDuration(500).setListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                generatingView.setVisibility(View.INVISIBLE);
            }
        });
        routeSummaryView.setVisibility(View.VISIBLE);
    }

    private boolean isGenerating()
    {
        return generating;
    }


    /**
     * Like showGenerating, but it neither sets the message text nor resets alpha.
     */
    private void showGeneratingState()
    {
        View routeSummaryView = rootView.findViewById(R.id.navigationView);
        View generatingView = rootView.findViewById(R.id.generatingInstructions);
        routeSummaryView.setVisibility(View.INVISIBLE);
        generatingView.setVisibility(View.VISIBLE);
    }

    /**
     * Builds pages on demand from the shared instructions list, so the page count always matches
     * getInstructionCount.
     */
    public class InstructionPagerAdapter extends PagerAdapter
    {
        private Context context;

        public InstructionPagerAdapter(Context context)
        {
            this.context = context;
        }

        /**
         * The page object returned by instantiateItem is the view itself, so it can be removed
         * directly.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object indexView)
        {
            container.removeView((View) indexView);
        }

        @Override
        public int getCount()
        {
            return getInstructionCount();
        }

        @Override
        public boolean isViewFromObject(View view, Object indexView)
        {
            return view == indexView;
        }

        /**
         * Inflates a page without attaching it, binds it and adds it to the container itself, as
         * PagerAdapter requires.
         */
        @SuppressWarnings("NullableProblems")
        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            View view = LayoutInflater.from(context).inflate(R.layout.vme_instruction_view, container,
                    false);
            view = bindInstructionView(position, view);
            container.addView(view);

            // Cancels the pager's own 180° flip so the page content reads normally in
            // right-to-left layouts.
            if (LayoutDirectionUtils.isRtl())
            {
                view.setRotationY(180);
            }

            return view;
        }

        /**
         * Marks every existing page as stale, so notifyDataSetChanged always rebuilds all pages
         * from the current list.
         */
        @Override
        public int getItemPosition(Object object)
        {
            return POSITION_NONE;
        }
    }

    private class InstructionListAdapter extends BaseAdapter
    {
        private Context context;

        public InstructionListAdapter(Context context)
        {
            this.context = context;
        }

        /**
         * Returns null for any position past the end. Example: with 3 instructions, position 3
         * gives null.
         */
        public NamedIndex getInstructionAt(int position)
        {
            return getInstructionCount() > position ? instructions.get(position) : null;
        }

        @Override
        public int getCount()
        {
            return getInstructionCount();
        }

        @Override
        public Object getItem(int position)
        {
            return getInstructionAt(position);
        }

        @Override
        public long getItemId(int position)
        {
            // Row ids are positions, matching the index that the item click sends as the requested
            // instruction.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Recycled rows are rebound in place; only a missing row is inflated.
            if (convertView == null)
            {
                convertView = LayoutInflater.from(context).inflate(R.layout.vme_instruction_view, parent, false);
            }
            return bindInstructionView(position, convertView);
        }
    }

    //////////////////////////////////////////////////////
    // Signal handlers                                  //
    //////////////////////////////////////////////////////

    @SignalHandler(signal = ThemeUpdatedSignal.class)
    public class ThemeReadySignalHandler extends VgAfSignalHandler
    {
        /**
         * Theme and texture helpers are fetched by component name from the state machine on each
         * theme update, then applied to the views.
         */
        public void onThemeReady(ThemeUpdatedSignal themeUpdatedSignal)
        {
            resourceManager = (TextureCache) mStateMachine.getComponent("resourceManager");
            theme = (ThemeManager) mStateMachine.getComponent("themeLoader");
            applyTheme();
        }

        @Override
        public void handleSignal(Object signal)
        {
            onThemeReady((ThemeUpdatedSignal) signal);
        }
    }

    @SignalHandler(signal = NavigationDestroyFinish.class)
    public class RouteClearedSignalHandler extends VgAfSignalHandler
    {
        /**
         * Empties both adapters and switches to the waiting panel. Clearing generating makes the
         * handler drop InstructionSignals until the next GeneratingSignal.
         */
        public void onRouteCleared(NavigationDestroyFinish routeClearedSignal)
        {
            generating = false;
            if (instructions != null)
            {
                List<NamedIndex> empty = new ArrayList<>();
                //clean previous instructions
                setInstructions(empty);
            }
            // A sentinel value far beyond any page; it is replaced by the startId of the next
            // accepted InstructionSignal.
            currentPage = Integer.MAX_VALUE;
            showGeneratingState();
        }

        @Override
        public void handleSignal(Object signal)
        {
            onRouteCleared((NavigationDestroyFinish) signal);
        }
    }

    @SignalHandler(signal = GeneratingSignal.class)
    public class GeneratingSignalHandler extends VgAfSignalHandler
    {
        /**
         * Setting generating here opens the window in which InstructionSignals are applied, and
         * the instruction display is made visible again.
         */
        public void onGenerating(GeneratingSignal generatingSignal)
        {
            generating = true;
            hideGenerating();
        }

        @Override
        public void handleSignal(Object signal)
        {
            onGenerating((GeneratingSignal) signal);
        }
    }

    @SignalHandler(signal = InstructionsGeneratedSignal.class)
    public class InstructionsSignalHandler extends VgAfSignalHandler
    {
        /**
         * Only replaces the data; the shown page and buttons update when the next accepted
         * InstructionSignal arrives.
         */
        public void onInstructions(InstructionsGeneratedSignal message)
        {
            setInstructions(message.instructions);
        }

        @Override
        public void handleSignal(Object signal)
        {
            onInstructions((InstructionsGeneratedSignal) signal);
        }
    }

    @SignalHandler(signal = NavigationDisplayRequest.class)
    public class RefreshSignalHandler extends VgAfSignalHandler
    {
        /**
         * The flag still holds its value from before this signal, so a pending GeneratingSignal
         * selects the "regenerating" text. The flag is cleared only after the panel is shown.
         */
        public void onRefresh(NavigationDisplayRequest refreshSignal)
        {
            showGenerating(generating);
            generating = false;
        }

        @Override
        public void handleSignal(Object signal)
        {
            onRefresh((NavigationDisplayRequest) signal);
        }
    }

    @SignalHandler(signal = InstructionSignal.class)
    public class PositionSignalHandler extends VgAfSignalHandler
    {
        public void onPosition(InstructionSignal signal)
        {
            // Positions are applied only while generating is true; it is set by GeneratingSignal
            // and cleared by NavigationDestroyFinish and NavigationDisplayRequest, so positions
            // arriving outside that window are dropped.
            if (isGenerating())
            {
                // startId becomes the page index; applyPosition then uses endId only to choose
                // smooth or immediate scrolling.
                currentPage = signal.startId;
                applyPosition(signal);
            }
        }

        @Override
        public void handleSignal(Object signal)
        {
            onPosition((InstructionSignal) signal);
        }
    }

    @SignalHandler(signal = PaddingSignal.class)
    public class InsetsSignalHandler extends VgAfSignalHandler
    {
        /**
         * Only horizontal insets are applied, to the lid and the drawer list; their top and bottom
         * padding is set to 0.
         */
        public void onInsets(PaddingSignal insetsSignal)
        {

            View lid = rootView.findViewById(R.id.navigationLid);
            View list = rootView.findViewById(R.id.navigationList);

            lid.setPadding(insetsSignal.getLeftPadding(), 0, insetsSignal.getRightPadding(), 0);
            list.setPadding(insetsSignal.getLeftPadding(), 0, insetsSignal.getRightPadding(), 0);
        }

        @Override
        public void handleSignal(Object signalObject)
        {
            onInsets((PaddingSignal) signalObject);
        }
    }

}
