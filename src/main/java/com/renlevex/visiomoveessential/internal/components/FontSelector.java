/*
 * Passes font path requests to the engine's font manager and returns its result. The manager is
 * obtained only from the application carried by a MapLoaded signal and is dropped on dispose, so
 * setFont needs that signal to have arrived first and must not be called after disposal.
 */
package com.renlevex.visiomoveessential.internal.components;

import com.renlevex.abaf.api.Component;
import com.renlevex.abaf.api.SignalHandler;
import com.renlevex.abaf.runtime.VgAfComponent;
import com.renlevex.abaf.runtime.VgAfSignalHandler;
import com.renlevex.abaf.runtime.VgAfStateMachine;
import com.renlevex.libVisioMove.VgFontManager;
import com.renlevex.visiomoveessential.internal.bridges.FontSetter;
import com.renlevex.visiomoveessential.internal.signals.MapLoaded;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sets the font used for text through the engine's font manager.
 */
@Component
public class FontSelector extends VgAfComponent implements FontSetter {

	private VgFontManager fontManager;

	public FontSelector(VgAfStateMachine aStateMachine, JSONObject attributes) throws JSONException {
		super(aStateMachine, attributes);
	}

	@Override
	public boolean setFont(String fontPath) {
		return fontManager.setFont(fontPath);
	}

	@SignalHandler(signal = MapLoaded.class)
	public class EditEngineHandler extends VgAfSignalHandler {
		public void onEditEngineReady(MapLoaded event) {
			// Replaced on each MapLoaded signal, so the newest edit engine's manager is the one
			// used.
			fontManager = event.application.editEngine().editFontManager();
		}

		public void handleSignal(Object aSignal) {
			onEditEngineReady((MapLoaded) aSignal);
		}
	}

	@Override
	public void dispose() {
		super.dispose();
		fontManager = null;
	}
}
