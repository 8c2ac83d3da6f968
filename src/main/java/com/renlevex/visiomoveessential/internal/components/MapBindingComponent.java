/*
 * Collects a map surface view from MapLoaded and site settings from ParametersLoaded, in either
 * order, then builds a PositionHelper from the pair and broadcasts it in a PositionUtilsReady
 * signal. Any later signal of either kind replaces its value, and once both values are set a new
 * helper is built and broadcast.
 */
package com.renlevex.visiomoveessential.internal.components;

import com.renlevex.abaf.api.Component;
import com.renlevex.abaf.api.SignalHandler;
import com.renlevex.abaf.runtime.VgAfComponent;
import com.renlevex.abaf.runtime.VgAfSignalHandler;
import com.renlevex.abaf.runtime.VgAfStateMachine;
import com.renlevex.visiomoveessential.internal.data.Site;
import com.renlevex.visiomoveessential.internal.signals.MapLoaded;
import com.renlevex.visiomoveessential.internal.signals.ParametersLoaded;
import com.renlevex.visiomoveessential.internal.signals.PositionUtilsReady;
import com.renlevex.visiomoveessential.internal.utils.PositionHelper;
import com.renlevex.visiomoveessential.internal.views.VMEMapSurfaceView;

import org.json.JSONException;
import org.json.JSONObject;

@Component
public class MapBindingComponent extends VgAfComponent {

  /**
   * Latest helper; replaced on every publish.
   */
  private PositionHelper binding;
  private VMEMapSurfaceView view;
  private Site model;

  public MapBindingComponent(final VgAfStateMachine stateMachine,
                             final JSONObject jsonObject) throws JSONException {
    super(stateMachine, jsonObject);
  }

  @SignalHandler(signal = MapLoaded.class)
  public class ViewSignalHandler extends VgAfSignalHandler {
    public void onViewSignal(final MapLoaded signal) {
      view = signal.surfaceView;
      publishBinding();
    }


    @Override
    public void handleSignal(Object signal) {
      onViewSignal((MapLoaded) signal);
    }
  }

  @SignalHandler(signal = ParametersLoaded.class)
  public class ModelSignalHandler extends VgAfSignalHandler {
    public void onModelSignal(final ParametersLoaded signal) {
      model = signal.settings;
      publishBinding();
    }


    @Override
    public void handleSignal(Object signal) {
      onModelSignal((ParametersLoaded) signal);
    }
  }

  /**
   * Both handlers call this. It does nothing until the second of the two values has arrived, so
   * the order of the signals does not matter.
   */
  private void publishBinding() {
    // Checking for null pointers.
    if(view != null && model != null) {

      binding = new PositionHelper(view, model);
      PositionUtilsReady signal = new PositionUtilsReady(binding);
      mStateMachine.sendBroadcast(signal);
    }
  }
}
