/*
 * A LinearLayout that builds its own ListView from the same XML attributes and places it as child
 * 0. A layout resource named by the listFooter attribute is inflated and attached as a list
 * footer. Any other children are stacked directly under the list. onLayout gives the list its
 * measured height, capped at whatever the other children leave free. A short list is therefore
 * followed right away by those children, and a long list is clipped so they stay visible at the
 * bottom.
 */
package com.renlevex.visiomoveessential.internal.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.renlevex.visiomoveessential.R;

public class VMEListViewWithStickyFooter extends LinearLayout{

    private static final String TAG = "VisioMoveEssential";
    private ListView listView;
    /**
     * Holds a layout resource id, or 0 when no listFooter attribute was given, which means no
     * footer is created.
     */
    private int     footerResId;
    private View    footerView;

    public VMEListViewWithStickyFooter(final Context context) {
        super(context);
        init(context, null, 0, 0);
    }

    public VMEListViewWithStickyFooter(final Context context, final AttributeSet attrs) {
	super(context, attrs);
	init(context, attrs, 0, 0);
    }

    public VMEListViewWithStickyFooter(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle, 0);
    }

    private VMEListViewWithStickyFooter(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    private void readAttributes(final Context context, final AttributeSet attrs, final int defStyleAttr,
            final int defStyleRes) {
        final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.VMEListViewWithStickyFooter, defStyleAttr,
                defStyleRes);
        this.footerResId = ta.getResourceId(R.styleable.VMEListViewWithStickyFooter_listFooter, 0);
        ta.recycle();
    }
    
    private void init(final Context context, final AttributeSet attrs, final int defStyleAttr,
            final int defStyleRes){

        readAttributes(context, attrs, defStyleAttr, defStyleRes);

        // The four-argument ListView constructor that takes a style resource exists only from
        // Lollipop on. Older versions drop defStyleRes.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
            this.listView = new ListView(getContext(), attrs, defStyleAttr, defStyleRes);
        } else {
            this.listView = new ListView(getContext(), attrs, defStyleAttr);
        }
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(this.footerResId != 0) {
            // Inflated with no parent, so layout_ attributes on the footer's root are not applied.
            this.footerView = inflater.inflate(footerResId, null);
            this.listView.addFooterView(this.footerView);
        }

        // Index 0 keeps the list first even though children declared in XML are added after the
        // constructor runs. onLayout depends on this because it treats child 0 as the list.
        this.addView(listView, 0);
        this.listView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        this.listView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

    }

    /**
     * Does nothing when no footer was inflated or when the list no longer holds any footer.
     */
    public void removeFooter(){
        if (this.footerView != null){
            if(this.listView.getFooterViewsCount() >0){
                this.listView.removeFooterView(this.footerView);
            }
        }
    }

    public View getFooterView(){
	return this.footerView;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
	int usedHeight = 0;
        // Starts at 1 to skip the list and sum the heights of the views stacked below it.
        for (int i = 1; i < getChildCount(); i++) {
	    View child = getChildAt(i);
            final int childMeasureHeight = child.getMeasuredHeight();
	    usedHeight += childMeasureHeight;
        }
        // For example, a height of 600 with 100 used by the other children leaves 500 for the
        // list.
        final int maxListViewHeight = (b - t) - usedHeight;

	View v = getChildAt(0);
	final int measuredHeight = v.getMeasuredHeight();
        // Continuing the example, a list measured at 700 is laid out 500 tall, while one measured
        // at 300 keeps 300 and the children below start at y = 300.
        if (measuredHeight > maxListViewHeight) {
	    // Layout coordinates are relative to this view, so left and top are 0.
	    v.layout(0, 0, r - l, maxListViewHeight);
	} else {
	    v.layout(0, 0, r - l, measuredHeight);
	}

	// Uses the laid-out height rather than the measured one, so the first stacked child starts
	// right at the list's real bottom edge.
	int bottom = v.getHeight();
        for (int i = 1; i < getChildCount(); i++) {
            final View otherChild = getChildAt(i);
	    final int childMeasureHeight = otherChild.getMeasuredHeight();
	    otherChild.layout(0, bottom, r - l, bottom + childMeasureHeight);
	    bottom += childMeasureHeight;
	}
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	// Each child is measured again against this view's full specs rather than the space left after
	// its siblings. The list's measured height therefore reflects its own content, and onLayout
	// then caps it.
	for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setAdapter(final ListAdapter adapter) {
        this.listView.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.listView.setOnItemClickListener(onItemClickListener);
    }
}
