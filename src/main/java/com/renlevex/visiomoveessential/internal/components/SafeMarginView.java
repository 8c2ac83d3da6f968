/*
 * Provides a top margin view that is inflated once when the component is built, added to a parent
 * ViewGroup by attach and removed by detach. Its colour follows the theme. On each
 * ThemeUpdatedSignal the inner handler looks up the "themeLoader" component as a ThemeManager and
 * paints the view with its primary light colour, so before the first signal the view keeps the
 * background its layout gives it.
 */
package com.renlevex.visiomoveessential.internal.components;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.renlevex.abaf.api.Component;
import com.renlevex.abaf.api.SignalHandler;
import com.renlevex.abaf.runtime.VgAfComponent;
import com.renlevex.abaf.runtime.VgAfSignalHandler;
import com.renlevex.abaf.runtime.VgAfStateMachine;
import com.renlevex.visiomoveessential.R;
import com.renlevex.visiomoveessential.internal.signals.ThemeUpdatedSignal;
import com.renlevex.visiomoveessential.internal.utils.ThemeAware;

import org.json.JSONException;
import org.json.JSONObject;

@Component
public class SafeMarginView extends VgAfComponent implements ThemeAware {
	private View safeMarginView;
	private ThemeManager themeManager;

	public SafeMarginView(VgAfStateMachine stateMachine, JSONObject jsonConfig) throws JSONException {
		super(stateMachine, jsonConfig);
		this.inflateView();
	}

	private void inflateView(){
		LayoutInflater inflater = (LayoutInflater) mStateMachine.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a null root the layout's own layout attributes are not applied; attach supplies the
		// params instead.
		safeMarginView = inflater.inflate(R.layout.vme_top_safe_margin_view, null);
	}

	private void updateBackgroundColor(){
		// Null until the first theme signal, or when the lookup finds no component.
		if (themeManager == null){
			return;
		}
		safeMarginView.setBackgroundColor(themeManager.getPrimaryLightColor());
	}

	@Override
	public int getViewId() {
		return R.id.topSafeMargin;
	}

	@Override
	public void detach(ViewGroup view) {
		view.removeView(safeMarginView);
	}

	@Override
	public void attach(ViewGroup view, RelativeLayout.LayoutParams params) {
		// Adding a view that already has a parent throws, so a view still attached elsewhere is
		// left where it is and its params stay unchanged.
		if(!safeMarginView.isShown() && safeMarginView.getParent() == null){
			safeMarginView.setLayoutParams(params);
			if(safeMarginView.getParent() == null){
				view.addView(safeMarginView);
			}
		}
	}

	@Override
	public boolean onKey(View view, int i, KeyEvent keyEvent) {
		// Returning false leaves every key event unconsumed.
		return false;
	}

	@Override
	public void dispose() {
		super.dispose();
	}

	@SignalHandler(signal = ThemeUpdatedSignal.class)
	public class ThemeChangedHandler extends VgAfSignalHandler {
		@Override
		public void handleSignal(Object sig) {
			this.onThemeChanged((ThemeUpdatedSignal) sig);
		}

		public void onThemeChanged(ThemeUpdatedSignal sig) {
			// Fetched again on every signal rather than kept from construction.
			themeManager = (ThemeManager) SafeMarginView.this.mStateMachine.getComponent("themeLoader");
			updateBackgroundColor();
		}
	}
}
