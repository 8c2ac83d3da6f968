/*
 * A text view that reads a boolean selected attribute from XML and applies it through setSelected.
 * This can start the view in its selected visual state. The context-only constructor skips the
 * attribute read.
 */
package com.renlevex.visiomoveessential.internal.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.renlevex.visiomoveessential.R;

public class VMETextView extends AppCompatTextView {

    /**
     * Keeps the value read from XML. Later setSelected calls do not update it.
     */
    private boolean selected;

    public VMETextView(final Context context) {
	super(context);
    }

    public VMETextView(final Context context, final AttributeSet attrs) {
	super(context, attrs);
	init(context, attrs, 0, 0);
    }

    public VMETextView(final Context context, final AttributeSet attrs, final int defStyle) {
	super(context, attrs, defStyle);
	init(context, attrs, defStyle, 0);
    }

    private void init(final Context context, final AttributeSet attrs, final int defStyleAttr,
	    final int defStyleRes){

	readAttributes(context, attrs, defStyleAttr, defStyleRes);
    }

    private void readAttributes(final Context context, final AttributeSet attrs, final int defStyleAttr,
	    final int defStyleRes) {
	final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.VMETextView, defStyleAttr,
		defStyleRes);
	this.selected = ta.getBoolean(R.styleable.VMETextView_selected, false);
        // Applied during construction, so selector drawables and colors show the selected state
        // from the first draw.
        this.setSelected(selected);
	ta.recycle();
    }
}
