/*
 * Keeps the map engine's place labels in step with the place data. A named place gets its name as
 * a text label, while a nameless place with an icon gets its icon texture when
 * IconConfig.renderIcons is on, and an update with neither clears both. MapLoaded stores the map
 * module, the surface view and the TextureCache, which the other handlers use. All engine work is
 * queued on the surface view, and queued runs and texture callbacks recheck state because dispose
 * can null it first. Selecting a dataset also adjusts how the engine's point objects are drawn.
 */
package com.renlevex.visiomoveessential.internal.components;

import com.renlevex.abaf.api.Component;
import com.renlevex.abaf.api.SignalHandler;
import com.renlevex.abaf.runtime.VgAfComponent;
import com.renlevex.abaf.runtime.VgAfSignalHandler;
import com.renlevex.abaf.runtime.VgAfStateMachine;
import com.renlevex.libVisioMove.VgIMapModule;
import com.renlevex.libVisioMove.VgITextureRefPtr;
import com.renlevex.libVisioMove.VgPlaceIconDescriptor;
import com.renlevex.libVisioMove.VgPoint;
import com.renlevex.libVisioMove.VgQuery;
import com.renlevex.libVisioMove.VgSizePolicy;
import com.renlevex.libVisioMove.VgSpatialList;
import com.renlevex.visiomoveessential.internal.signals.DatasetSelectedSignal;
import com.renlevex.visiomoveessential.internal.signals.MapLoaded;
import com.renlevex.visiomoveessential.internal.signals.PlaceDataLoaded;
import com.renlevex.visiomoveessential.internal.signals.PlaceDataUpdated;
import com.renlevex.visiomoveessential.internal.utils.IconConfig;
import com.renlevex.visiomoveessential.internal.utils.PlaceRepository;
import com.renlevex.visiomoveessential.internal.views.VMEMapSurfaceView;
import com.renlevex.visiomoveessential.models.VMEPlace;

import org.json.JSONException;
import org.json.JSONObject;

@Component
public class PlaceMapLabelComponent extends VgAfComponent {
    /**
     * All three are set by MapLoaded and cleared by dispose; the handlers call mapView.queueEvent
     * without a check, so MapLoaded must come first.
     */
    private VgIMapModule mapModule;
    private VMEMapSurfaceView mapView;
    private TextureCache resourceManager;

    public PlaceMapLabelComponent(VgAfStateMachine stateMachine, JSONObject recipe) throws JSONException {
        super(stateMachine, recipe);
    }

    /**
     * A non-empty name wins: it becomes the label and no icon is requested. Only a nameless place
     * that has an icon, while renderIcons is on, gets its texture loaded and set. For example, a
     * place with name "Cafe" and an icon gets text only, and a nameless place while renderIcons is
     * off changes nothing.
     */
    private void updatePlaceLabel(final VMEPlace place) {
        if(mapModule == null) { return; }
        if(place.getName() != null && place.getName().length() > 0) {
            mapModule.setPlaceName(place.getID(), place.getName());
        } else if(IconConfig.renderIcons && place.getIcon() != null && place.getIcon().length() > 0) {
            resourceManager.loadTexture(place.getIcon(), new TextureCache.TextureCallback() {
                @Override public void onTextureReady(VgITextureRefPtr texture) {
                    // The texture callback can deliver a missing or invalid texture, or come after
                    // dispose; in that case nothing is changed.
                    if(mapModule == null || texture == null || !texture.isValid()) { return; }

                    VgPlaceIconDescriptor iconDesc = new VgPlaceIconDescriptor();
                    iconDesc.setMIcon(texture);
                    mapModule.setPlaceIcon(place.getID(), iconDesc);
                }
            });
        }
    }

    /**
     * Clears the name and sets an empty icon descriptor so both label kinds are removed. With no
     * mapModule the call does nothing.
     */
    private void clearPlaceLabel(VMEPlace place) {
        if(mapModule == null) { return; }
        mapModule.setPlaceName(place.getID(), "");
        mapModule.setPlaceIcon(place.getID(), new VgPlaceIconDescriptor());
    }

    @SignalHandler(signal = PlaceDataUpdated.class)
    public class PlaceUpdateHandler extends VgAfSignalHandler {
        public void onPlaceUpdated(final PlaceDataUpdated update) {

            // The label change is queued on mapView instead of running in the signal handler.
            mapView.queueEvent(new Runnable() {
                @Override public void run() {
                    VMEPlace place = update.place;

                    // If the place has neither a non-empty name nor a non-empty icon, both labels
                    // are cleared; otherwise updatePlaceLabel runs, which, for a place with only
                    // an icon while renderIcons is off, changes nothing.
                    if(
                            !(
                                    (place.getName() != null && place.getName().length() != 0) ||
                                            (place.getIcon() != null && place.getIcon().length() != 0)
                            )
                            ) {
                        clearPlaceLabel(place);

                    } else {
                        updatePlaceLabel(place);
                    }
                }
            });
        }

        @Override
        public void handleSignal(Object signal) {
            onPlaceUpdated((PlaceDataUpdated) signal);
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        // Nulling these makes pending queued runs and texture callbacks return early.
        mapModule = null;
        mapView = null;
        resourceManager = null;
    }

    @SignalHandler(signal = DatasetSelectedSignal.class)
    public class MapLabelHandler extends VgAfSignalHandler {
        public void onDatasetSelected(final DatasetSelectedSignal signal) {

            mapView.queueEvent(new Runnable() {
                @Override public void run() {
                    // The view, cleared by dispose, or the engine application can be gone by the
                    // time the queued event runs.
                    if (mapView == null || mapView.getApplication() == null) { return; }

                    VgQuery query = new VgQuery();
                    // Selects every point object in the engine.
                    query.where("class", VgQuery.Operator.eEquals, "Vg3DModule::VgPoint");
                    VgSpatialList result = mapView.getApplication().editEngine().execute(query);
                    for (int i = 0; i < result.size(); ++i) {
                        VgPoint point = result.get(i).asPoint();
                        String pointID = point.getID();
                        // Points whose ID starts with "mapLabel" no longer draw on top.
                        if (pointID.startsWith("mapLabel")) {
                            point.setDrawOnTop(false);
                        }

                        // While icons are rendered, this size policy is set on every returned
                        // point, not only the mapLabel ones.
                        if(IconConfig.renderIcons) {
                            point.setSizePolicy(VgSizePolicy.eVgSizePolicyFitRectangle);
                        }
                    }
                }
            });
        }

        @Override
        public void handleSignal(Object signal) {
            onDatasetSelected((DatasetSelectedSignal) signal);
        }
    }

    @SignalHandler(signal = PlaceDataLoaded.class)
    public class PlacesLoadHandler extends VgAfSignalHandler {
        public void onPlacesLoaded(PlaceDataLoaded signal) {
            // Every place in the repository is passed to updatePlaceLabel; since that never
            // clears, a place with neither a name nor a usable icon keeps whatever label it had.
            final PlaceRepository places = signal.places;
            mapView.queueEvent(new Runnable() {
                @Override public void run() {
                    if(mapModule == null) return;

                    for (String placeId : places.getAllPlaceIds()) {
                        VMEPlace place = places.getPlace(placeId);
                        updatePlaceLabel(place);
                    }
                }
            });
        }

        @Override
        public void handleSignal(Object signal) {
            onPlacesLoaded((PlaceDataLoaded) signal);
        }
    }

    @SignalHandler(signal = MapLoaded.class)
    public class ConfigHandler extends VgAfSignalHandler {
        public void onMapLoaded(MapLoaded signal) {
            // The module, the view and the texture cache all arrive with this signal.
            mapModule = signal.mapModule;
            mapView = signal.surfaceView;
            resourceManager = (TextureCache) mStateMachine.getComponent("resourceManager");
        }

        @Override
        public void handleSignal(Object signal) {
            onMapLoaded((MapLoaded) signal);
        }
    }
}
