package com.renlevex.visiomoveessential.internal.components;

import com.renlevex.abaf.api.Component;
import com.renlevex.abaf.api.SignalHandler;
import com.renlevex.abaf.runtime.VgAfComponent;
import com.renlevex.abaf.runtime.VgAfSignalHandler;
import com.renlevex.abaf.runtime.VgAfStateMachine;
import com.renlevex.visiomoveessential.callbacks.VMESearchViewCallback;
import com.renlevex.visiomoveessential.internal.bridges.PlaceSearchBridge;
import com.renlevex.visiomoveessential.internal.signals.LocatePlaceFinish;
import com.renlevex.visiomoveessential.internal.signals.LocatePlaceRequest;
import com.renlevex.visiomoveessential.internal.signals.MapRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridges place searches to the state-machine's
 * {@link LocatePlaceRequest} signal.
 *
 * <p>Calling {@link #startSearch(String, VMESearchViewCallback)}
 * stores the callback and broadcasts a {@link LocatePlaceRequest};
 * the result arrives via {@link LocatePlaceFinish} and is forwarded
 * to the callback.
 */
@Component
public class SearchViewController extends VgAfComponent implements PlaceSearchBridge {

	// ------------------------------------------------------------------
	// State
	// ------------------------------------------------------------------

	/** Pending callback, valid only for the current search. */
	private VMESearchViewCallback callback;

	public SearchViewController(VgAfStateMachine stateMachine, JSONObject jsonObject) throws JSONException {
		super(stateMachine, jsonObject);
	}

	// ------------------------------------------------------------------
	// Public API
	// ------------------------------------------------------------------

	/** Starts an asynchronous place search. */
	@Override
	public void startSearch(String query, VMESearchViewCallback callback) {
        // Starting a new search replaces any pending callback, so an earlier search's result is
        // never delivered to its caller.
        this.callback = callback;
        // mID tags the request, so only the finish signal carrying this component's id is handled.
        mStateMachine.sendBroadcast(new LocatePlaceRequest(mID, query));
    }

	/**
	 * Broadcasts a map request and forwards the search outcome to the
	 * pending callback.
	 */
	@SignalHandler(signal = LocatePlaceFinish.class)
	public class SearchResultHandler extends VgAfSignalHandler {
		public void onSearchResult(LocatePlaceFinish signal) {
			if (signal.requestId.equals(mID)) {
				final MapRequest mapEvent = new MapRequest();

				// A map request is broadcast for every matching result, even when no callback is
				// pending.
				mStateMachine.sendBroadcast(mapEvent);
				if (callback != null) {
					// A null or empty place name is reported as a cancellation rather than as a
					// result.
					if (signal.placeId == null || signal.placeId.length() == 0) {
						callback.searchViewDidCancel(null);
					} else {
						callback.searchView(null, signal.placeId);
					}
					// The callback is cleared after one use, so a repeated finish signal is not
					// delivered twice.
					callback = null;
				}
			}
		}

		@Override
		public void handleSignal(Object signal) {
			onSearchResult((LocatePlaceFinish) signal);
		}
	}

}
