/*
 * Turns camera update requests into viewpoints and applies them to the engine camera, and records
 * the last camera context and move reason. The map view, camera, validator, position converter,
 * POI lookup and configuration each arrive through their own signal handler and are kept in
 * fields, so update requests depend on those signals having been handled first. An update request
 * is queued on the map view's event queue. There it is merged into the pending update and resolved
 * into pitch, heading and a distance range. It then becomes a viewpoint, either fitted to target
 * positions and validated or derived from the current camera, and is applied instantly or through
 * an animation. When that animation finishes, the manipulator is reset and the caller is notified
 * on the main thread. Compass headings are queued the same way and applied as an immediate
 * rotation, and frame-drawn signals refresh the stored context and broadcast changes.
 */
package com.renlevex.visiomoveessential.internal.components;

import android.os.Handler;
import android.os.Looper;

import com.renlevex.abaf.api.Component;
import com.renlevex.abaf.api.SignalHandler;
import com.renlevex.abaf.runtime.VgAfComponent;
import com.renlevex.abaf.runtime.VgAfSignalHandler;
import com.renlevex.abaf.runtime.VgAfStateMachine;
import com.renlevex.libVisioMove.VgAnimationChannels;
import com.renlevex.libVisioMove.VgAnimationDescriptor;
import com.renlevex.libVisioMove.VgAnimationDescriptorRefPtr;
import com.renlevex.libVisioMove.VgAnimationRefPtr;
import com.renlevex.libVisioMove.VgFunctorDescriptorRefPtr;
import com.renlevex.libVisioMove.VgIAnimationCallback;
import com.renlevex.libVisioMove.VgIAnimationCallbackRefPtr;
import com.renlevex.libVisioMove.VgICamera;
import com.renlevex.libVisioMove.VgIViewPoint;
import com.renlevex.libVisioMove.VgPOIDescriptor;
import com.renlevex.libVisioMove.VgPosition;
import com.renlevex.libVisioMove.VgPositionVector;
import com.renlevex.libVisioMove.VgQuaternionInterpolationFunctorDescriptor;
import com.renlevex.libVisioMove.VgQuaternionInterpolationFunctorDescriptorRefPtr;
import com.renlevex.libVisioMove.VgVectorInterpolationFunctorDescriptor;
import com.renlevex.libVisioMove.VgVectorInterpolationFunctorDescriptorRefPtr;
import com.renlevex.visiomoveessential.callbacks.VMEAnimationCallback;
import com.renlevex.visiomoveessential.enums.VMECameraMoveReason;
import com.renlevex.visiomoveessential.enums.VMEViewMode;
import com.renlevex.visiomoveessential.internal.bridges.CameraBridge;
import com.renlevex.visiomoveessential.internal.data.AppConfig;
import com.renlevex.visiomoveessential.internal.data.AutoCameraHeading;
import com.renlevex.visiomoveessential.internal.data.AutoCameraPitch;
import com.renlevex.visiomoveessential.internal.data.BoundedCameraDistanceRange;
import com.renlevex.visiomoveessential.internal.data.ClampedCameraPitch;
import com.renlevex.visiomoveessential.internal.data.DefaultCameraDistanceRange;
import com.renlevex.visiomoveessential.internal.data.FixedCameraPitch;
import com.renlevex.visiomoveessential.internal.data.FloatCameraHeading;
import com.renlevex.visiomoveessential.internal.data.InfiniteCameraDistanceRange;
import com.renlevex.visiomoveessential.internal.data.NamedCameraHeading;
import com.renlevex.visiomoveessential.internal.data.Site;
import com.renlevex.visiomoveessential.internal.data.ViewPointHolder;
import com.renlevex.visiomoveessential.internal.data.ViewPointSnapshot;
import com.renlevex.visiomoveessential.internal.data.ZeroBasedCameraDistanceRange;
import com.renlevex.visiomoveessential.internal.signals.CameraContextUpdateSignal;
import com.renlevex.visiomoveessential.internal.signals.CameraReadySignal;
import com.renlevex.visiomoveessential.internal.signals.CameraUpdateSignal;
import com.renlevex.visiomoveessential.internal.signals.CompassDataSignal;
import com.renlevex.visiomoveessential.internal.signals.FrameDrawnSignal;
import com.renlevex.visiomoveessential.internal.signals.ManipulatorReady;
import com.renlevex.visiomoveessential.internal.signals.MapDragGesture;
import com.renlevex.visiomoveessential.internal.signals.ParametersLoaded;
import com.renlevex.visiomoveessential.internal.signals.PlaceDataLoaded;
import com.renlevex.visiomoveessential.internal.signals.PositionUtilsReady;
import com.renlevex.visiomoveessential.internal.signals.MapLoaded;
import com.renlevex.visiomoveessential.internal.utils.PoiDescriptorSource;
import com.renlevex.visiomoveessential.internal.utils.PositionHelper;
import com.renlevex.visiomoveessential.internal.views.VMEMapSurfaceView;
import com.renlevex.visiomoveessential.models.VMECameraContext;
import com.renlevex.visiomoveessential.models.VMECameraDistanceRange;
import com.renlevex.visiomoveessential.models.VMECameraHeading;
import com.renlevex.visiomoveessential.models.VMECameraPitch;
import com.renlevex.visiomoveessential.models.VMECameraUpdate;
import com.renlevex.visiomoveessential.models.VMECameraUpdateBuilder;
import com.renlevex.visiomoveessential.models.VMEPosition;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * CameraController is the AbAF component that computes and applies camera
 * viewpoints for camera update requests.
 *
 * It resolves the requested targets, pitch, heading and distance range into a
 * viewpoint, validates it, and moves the camera either instantly or with an
 * animation. It also tracks the camera context and the reason of the last
 * camera move.
 */
@Component
public class CameraController extends VgAfComponent implements CameraBridge {
    // Engine
    private VMEMapSurfaceView mapView;
    /**
     * This field and mapView are only set by MapLoaded, and most methods dereference mapView
     * without checking it.
     */
    private VgICamera         camera;

    /**
     * Set by ManipulatorReady; its minDistance and maxDistance supply the default bounds and the
     * limits for clampDistanceBounds, and its isValid check gates viewpoints fitted to targets.
     */
    private ViewpointValidator validator;

    /**
     * Set by PositionUtilsReady; converts between engine, geodetic and VMEPosition forms, and
     * applyRotation does nothing while it is still null.
     */
    private PositionHelper    converter;
    private PoiDescriptorSource      poiLookup;
    private Site              site;
    private AppConfig         appConfig;

    /**
     * The request handled by the current queued run; its enabled flag, default update, scene
     * context, duration, animated flag and callback are all read by later steps of that same run.
     */
    private CameraUpdateSignal updateRequest;
    /**
     * Last viewpoint computed successfully; it is only replaced when a new snapshot is non-null,
     * so a disabled or rejected request leaves the previous one in place.
     */
    private ViewPointHolder   snapshot;
    /**
     * NaN marks a bound that was never set: a DefaultCameraDistanceRange fills a bound only while
     * it is NaN, and any comparison with NaN is false, so clampDistance leaves distances unchanged
     * until bounds exist.
     */
    private double            minDistance = Double.NaN;
    private double            maxDistance = Double.NaN;
    /**
     * Accumulated update that each request's default update is merged into; resetManipulator sets
     * it back to null, so after an instant move or a finished animation the next request starts
     * from its own default update alone.
     */
    private VMECameraUpdate   pendingUpdate;

    /**
     * Null until the first FrameDrawnSignal, which is how ContextSignalHandler knows to broadcast
     * the ready signal exactly once.
     */
    private VMECameraContext  context;
    /**
     * Taken from the same frame signal as context and only replaced when the context changes.
     */
    private VgPosition        position;
    /**
     * Overwritten with the request's reason after a successful update and set back to GESTURE on
     * each drag gesture.
     */
    private VMECameraMoveReason moveReason = VMECameraMoveReason.GESTURE;

    /**
     * Only hands the state machine and registry data to the superclass; every collaborator is
     * filled in later by the signal handlers below.
     */
    public CameraController(VgAfStateMachine stateMachine, JSONObject registryInfo) throws JSONException {
        super(stateMachine, registryInfo);
    }

    // =====================================================
    // === DISTANCE CLAMP ==================================
    // =====================================================
    private double clampDistance(double distance) {
        // Keeps a distance inside the current bounds: with bounds 10 and 500, a distance of 5
        // returns 10, 800 returns 500 and 200 is returned unchanged.
        if (distance < minDistance) {
          return minDistance;}
        if (distance > maxDistance) {
          return maxDistance;}
        return distance;
    }

    // =====================================================
    // === BUILD VIEWPOINT FROM CURRENT ====================
    // =====================================================
    private VgIViewPoint buildViewpoint(double pitch, double heading) {
      // Used when no target resolves to a position: it keeps the camera's current position, clamps
      // its altitude into the distance bounds set by applyDistanceRange, and applies the requested
      // heading and pitch. Unlike the target path, it does not pass through the validator.
      VgICamera cam = mapView.getApplication().editEngine().editCamera();

        VgIViewPoint vp = new VgIViewPoint();

      VgPosition p = cam.getPosition();
      p.setMZOrAltitude(clampDistance(
                    cam.getPosition().getMZOrAltitude()));
        vp.setMPosition(p);
        vp.setMHeading(heading);
        vp.setMPitch(pitch);

        // Converted to geodetic form, the same form buildViewpointFromPositions produces, before
        // createSnapshot wraps it.
        vp.setMPosition(converter.toGeodeticPosition(vp.getMPosition()));

        return vp;
    }

    /**
     * Asks the engine camera for a viewpoint that frames every collected position within the
     * pending update's paddings, at the resolved pitch and heading and within the current distance
     * bounds. computeViewpoint only calls it while pendingUpdate is non-null.
     */
    private VgIViewPoint buildViewpointFromPositions(
      VgPositionVector vector, double pitch, double heading) {
        VgICamera camera = mapView.getApplication().editEngine().editCamera();
        VgIViewPoint vgVP = camera.getViewpointFromPositions(vector,
                pendingUpdate.getPaddingTop(),
                pendingUpdate.getPaddingBottom(),
                pendingUpdate.getPaddingLeft(),
                pendingUpdate.getPaddingRight(),
                pitch, heading,
                minDistance, maxDistance);

        // The conversion happens before validation, so the validator judges the geodetic position.
        vgVP.setMPosition(converter.toGeodeticPosition(vgVP.getMPosition()));

        ViewPointSnapshot candidate = new ViewPointSnapshot(vgVP);

        // A null return makes createSnapshot return null, so the whole request is dropped and the
        // previous snapshot and move reason stay as they were.
        if (!validator.isValid(candidate)) {
          // failed validation — skip
            return null;
        }

        return vgVP;
    }

    /**
     * Converts camera update targets (POI IDs or global positions) into a
     * collection of {@link VgPosition} instances for further processing.
     *
     * POI targets are resolved through the POI map and expanded into a set of
     * bounding positions when available. Global position targets are used
     * directly.
     *
     * @param update the camera update specifying targets
     * @return a list of resolved global positions
     */
    private VgPositionVector collectPositions(VMECameraUpdate update) {
      // Targets are processed in order, and any that are neither String nor VMEPosition are
      // ignored, so the vector can end up empty and send computeViewpoint down the buildViewpoint
      // path.
      final VgPositionVector vector =
                new VgPositionVector();

      for (Object objTarget : update.getTargets()) {

            if (objTarget instanceof String) {
                String id = (String) objTarget;
              final VgPOIDescriptor poiDescriptor =
                        poiLookup.getDescriptor(id);
                // An unknown POI id contributes nothing and is skipped without error.
                if (poiDescriptor == null) {
                    continue;
                }
                for (int j = 0;
                     j < poiDescriptor.getMBoundingPositions().size();
                     j++) {
                    vector.add(new VgPosition(poiDescriptor
                            .getMBoundingPositions().get(j)));
                }
                // With more than one bounding position, each is added a second time at the POI
                // center's altitude: a POI with 4 bounding positions contributes 8 positions, the
                // last 4 lifted or lowered to the center height. A POI with a single bounding
                // position contributes just that one.
                if (poiDescriptor.getMBoundingPositions().size() > 1) {
                    for (int j = 0; j < poiDescriptor.getMBoundingPositions()
                      .size(); j++) {
                      VgPosition pos = new VgPosition(
                                poiDescriptor.getMBoundingPositions().get(j));
                        pos.setMZOrAltitude(
                          poiDescriptor.getMCenter().getMZOrAltitude());
                        vector.add(pos);
                    }
                }

            } else if (objTarget instanceof VMEPosition) {
              final VgPosition vgPos =
                        converter.toVgPosition((VMEPosition) objTarget);
                // A position the converter cannot map yields null and is left out.
                if (vgPos != null) {
                    vector.add(vgPos);
                }
            }
        }

        return vector;
    }

    /**
     * Combines two updates field by field, with the new update taking priority; if either side is
     * null the other is returned as is, and if both are null the result is null.
     */
    public static VMECameraUpdate mergeUpdates(VMECameraUpdate currentUpdate,
                                               VMECameraUpdate newUpdate) {
        if (newUpdate == null) {
          return currentUpdate;
        }

        if (currentUpdate == null) {
          return newUpdate;
        }

        // An empty target list in the new update keeps the current targets, so a request with no
        // targets reframes the previous ones.
        List targets = (newUpdate.getTargets().size() > 0)
                ? newUpdate.getTargets()
                : currentUpdate.getTargets();

        // This ternary and the padding ternaries below take the new value when the two differ and
        // an equal value otherwise, so these fields always end up equal to newUpdate's.
        VMEViewMode viewMode =
                (newUpdate.getViewMode() != currentUpdate.getViewMode())
                        ? newUpdate.getViewMode()
                        : currentUpdate.getViewMode();

        int paddingTop =
                (newUpdate.getPaddingTop() != currentUpdate.getPaddingTop())
                        ? newUpdate.getPaddingTop()
                        : currentUpdate.getPaddingTop();

        int paddingBottom = (newUpdate.getPaddingBottom()
                != currentUpdate.getPaddingBottom())
                        ? newUpdate.getPaddingBottom()
                        : currentUpdate.getPaddingBottom();

        int paddingLeft =
                (newUpdate.getPaddingLeft() != currentUpdate.getPaddingLeft())
                        ? newUpdate.getPaddingLeft()
                        : currentUpdate.getPaddingLeft();

        int paddingRight = (newUpdate.getPaddingRight()
                != currentUpdate.getPaddingRight())
                        ? newUpdate.getPaddingRight()
                        : currentUpdate.getPaddingRight();

        // Auto pitch, auto heading and the default distance range mean keep the current setting: a
        // current FixedCameraPitch merged with a new AutoCameraPitch stays Fixed.
        VMECameraPitch pitch =
                newUpdate.getPitch() instanceof AutoCameraPitch
                        ? currentUpdate.getPitch()
                        : newUpdate.getPitch();

        VMECameraHeading heading =
                newUpdate.getHeading() instanceof AutoCameraHeading
                        ? currentUpdate.getHeading()
                        : newUpdate.getHeading();

        VMECameraDistanceRange distance = newUpdate.getDistanceRange()
              instanceof DefaultCameraDistanceRange
                        ? currentUpdate.getDistanceRange()
                        : newUpdate.getDistanceRange();

        return new VMECameraUpdateBuilder()
                        .setTargets(targets)
                        .setViewMode(viewMode)
                        .setPaddingTop(paddingTop)
                        .setPaddingBottom(paddingBottom)
                        .setPaddingLeft(paddingLeft)
                        .setPaddingRight(paddingRight)
                        .setPitch(pitch)
                        .setHeading(heading)
                        .setDistanceRange(distance)
                        .build();
    }

    /**
     * Starts from the camera's current heading. A named heading takes the POI descriptor's
     * heading, or keeps the camera heading when the name is unknown; a float heading uses its
     * angle widened to double; any other type keeps the camera heading.
     */
    private Double resolveHeading(VMECameraHeading heading,
                                  VgICamera camera) {
        Double resolvedHeading = camera.getHeading();
        if (heading instanceof AutoCameraHeading) {
            resolvedHeading = camera.getHeading();
        } else if (heading instanceof NamedCameraHeading) {
          NamedCameraHeading namedCameraHeading = (NamedCameraHeading) heading;
            VgPOIDescriptor descriptor = poiLookup
                    .getDescriptor(namedCameraHeading.getName());
            if (descriptor != null) {
                resolvedHeading = descriptor.getMHeading();
            }
        } else if (heading instanceof FloatCameraHeading) {
            resolvedHeading = (double) ((FloatCameraHeading) heading).getAngle();
        }
        return resolvedHeading;

    }

    /**
     * Starts from the camera's current pitch. A fixed pitch takes the configured explore pitch,
     * which needs ParametersLoaded to have set appConfig; a clamped pitch uses its own value; any
     * other type keeps the camera pitch.
     */
    private Double resolvePitch(VMECameraPitch pitch,
                                VgICamera camera) {
        Double resolvedPitch = camera.getPitch();
        if (pitch instanceof AutoCameraPitch) {
            resolvedPitch = camera.getPitch();
        } else if (pitch instanceof FixedCameraPitch) {
            resolvedPitch = appConfig.exploreParams.pitch;
        } else if (pitch instanceof ClampedCameraPitch) {
            resolvedPitch = ((ClampedCameraPitch) pitch).getPitch();
        }
        return resolvedPitch;

    }

    /**
     * Returns a new list in the same order, with the CAMERA_FOCAL_POINT marker replaced by the
     * camera's current focal point. The marker is dropped when no focal point can be computed, and
     * all other targets pass through unchanged.
     */
    private List<?> resolveFocalPoints(List<?> targets) {

      List<Object> validDestinations = new ArrayList<>();

        // Replace the focal point marker by the current focal point
        for (int i = 0; i < targets.size(); i++) {
            final Object target;
            if (targets.get(i) == "CAMERA_FOCAL_POINT") {
                if (getFocalPoint() != null) {
                    target = getFocalPoint();
                } else {
                    continue;
                }
            } else {
                target = targets.get(i);
            }
            validDestinations.add(target);
        }

        return validDestinations;
    }

    /**
     * Applies a computed viewpoint to the camera either immediately or with an
     * animated transition.
     *
     * When animation is enabled: <br>
     * • A cubic vector interpolation is used for the position<br>
     * • A cubic quaternion interpolation functor is used for the orientation<br>
     * • Animation callbacks report completion to user code<br>
     * The "animation" manipulator is selected for the duration of the
     * transition.
     *
     * When animation is disabled: <br>
     * • The viewpoint is applied instantly<br>
     * • The manipulator is reset
     *
     * @param vp       the target viewpoint
     * @param duration animation duration
     * @param animated whether to animate or jump
     */
    private void applyViewpoint(VgIViewPoint vp, float duration,
                                boolean animated) {
        if (animated) {

            // The start of the animation is the camera's viewpoint at this moment, so a transition
            // always begins from wherever the camera currently is.
            VgIViewPoint startVp = mapView
                    .getApplication().editEngine().editCamera().getViewpoint();

            // Build vector functor: start at currentPos, end at newPos, cubic=true
            VgVectorInterpolationFunctorDescriptorRefPtr posFunctor =
                    VgVectorInterpolationFunctorDescriptor.create();
            posFunctor.setMStartPosition(startVp.getMPosition());
            posFunctor.setMEndPosition(vp.getMPosition());
            posFunctor.setMCubic(true);
            VgAnimationDescriptorRefPtr animDesc =
                    VgAnimationDescriptor.create();
            animDesc.setMDuration(duration);

            // Assign position channel
            animDesc.getMFunctorDescriptors().set(
                    VgAnimationChannels.getMscPositionChannel(),
                    new VgFunctorDescriptorRefPtr(posFunctor));

            // The request's user callback is wrapped here, so it reaches didFinish only after the
            // animation completes and the manipulator is back on "2D".
            animDesc.setMCallback(new VgIAnimationCallbackRefPtr(
                    new AnimationFinishCallback(
                                    updateRequest.callback)));

            VgQuaternionInterpolationFunctorDescriptorRefPtr orientationFunctor =
                    VgQuaternionInterpolationFunctorDescriptor.create();
            orientationFunctor.setMCubic(true);
            // Heading and pitch are narrowed to float for the orientation fields, and roll is
            // forced to zero at both ends so the camera never banks during the transition.
            orientationFunctor.getMStartOrientation().setMAzimuth((float) startVp.getMHeading());
            orientationFunctor.getMStartOrientation().setMPitch((float) startVp.getMPitch());
            orientationFunctor.getMStartOrientation().setMRoll(0f);

            orientationFunctor.getMEndOrientation().setMAzimuth((float) vp.getMHeading());
            orientationFunctor.getMEndOrientation().setMPitch((float) vp.getMPitch());
            orientationFunctor.getMEndOrientation().setMRoll(0f);
            animDesc.getMFunctorDescriptors().set(
                    VgAnimationChannels.getMscOrientationChannel(),
                    new VgFunctorDescriptorRefPtr(orientationFunctor));

            // The animation is instantiated by the engine and registered as the camera animation,
            // and the "animation" manipulator is selected before start. AnimationFinishCallback
            // later switches back to "2D".
            VgAnimationRefPtr animation =
                    mapView.getApplication().editEngine()
                            .editInstanceFactory()
                            .instantiate(animDesc);
            // Set as camera animation
            mapView.getApplication().editEngine()
                    .editAnimationManager().setCameraAnimation(animation);
            mapView.getApplication().editManipulatorManager()
                    .selectManipulator("animation");
            animation.start();

        } else {
            // Instant: reset the manipulator and set the viewpoint directly
          resetManipulator();
            mapView
                    .getApplication().editEngine().editCamera()
                    .setViewpoint(vp);
        }
    }

    /**
     * Stores the active {@link CameraUpdateSignal}. The request is used to
     * determine how the next viewpoint should be computed and applied.
     *
     * @param updateSignal the update signal to respond to
     */
    private void setUpdateRequest(CameraUpdateSignal updateSignal) {
        // Stored in a field so that every step of the same queued run reads this one request.
        this.updateRequest = updateSignal;
    }

    private void applyDistanceRange(
          VMECameraDistanceRange distanceRange, Double rawPitch) {
        // Sets minDistance and maxDistance from the range type. Pitch only matters for the
        // zero-based range, and any unrecognised range type leaves both bounds as they were.
        if (distanceRange instanceof DefaultCameraDistanceRange) {
            // A default range keeps bounds already set by an earlier range and only falls back to
            // the validator limits for a bound that is still NaN.
            if (Double.isNaN(minDistance)) {
                minDistance = validator.minDistance;
            }
            if (Double.isNaN(maxDistance)) {
                maxDistance = validator.maxDistance;
            }
        } else if (distanceRange instanceof ZeroBasedCameraDistanceRange) {
            final ZeroBasedCameraDistanceRange zeroBasedRange =
                    ((ZeroBasedCameraDistanceRange) distanceRange);
            // Both bounds are scaled by the absolute sine of the pitch in degrees: with a range of
            // 100 to 1000 and pitch 30, sine is 0.5 and the bounds become 50 and 500; at pitch 90
            // they are unchanged, and at pitch 0 both become 0 before being clamped.
            minDistance = zeroBasedRange.getMinDistance()
                * Math.abs(Math.sin(Math.PI * rawPitch / 180.0));
            maxDistance = zeroBasedRange.getMaxDistance()
                * Math.abs(Math.sin(Math.PI * rawPitch / 180.0));
            clampDistanceBounds();

        } else if (distanceRange instanceof BoundedCameraDistanceRange) {
            final BoundedCameraDistanceRange boundedRange =
                    ((BoundedCameraDistanceRange) distanceRange);
            minDistance = boundedRange.getMinDistance();
            maxDistance = boundedRange.getMaxDistance();
            clampDistanceBounds();
        } else if (distanceRange instanceof InfiniteCameraDistanceRange) {
            // An infinite range always overwrites both bounds with the validator's limits, even
            // when earlier requests had set them.
            minDistance = validator.minDistance;
            maxDistance = validator.maxDistance;
        }
    }

    private void queueRotation(final double angle) {

        // The rotation runs on the map view's event queue, the same queue update requests use,
        // instead of on the thread that delivered the compass signal.
        mapView.queueEvent(new Runnable() {
            @Override
            public void run() {
              applyRotation(angle);
            }
        });
    }

    /**
     * Rotates in place: it takes the point the current viewpoint looks at, asks the camera for a
     * viewpoint on that single position with zero padding, the current pitch and the new heading,
     * and sets it at once. It does not change the manipulator, pendingUpdate, the distance bounds
     * or moveReason.
     */
    private void applyRotation(double angle) {
        if (converter == null) {
          return;
        }

        final VgICamera camera = mapView
          .getApplication().editEngine().editCamera();
        final VgIViewPoint vp = camera.getViewpoint();
        final VgPosition centerPos = converter.toViewPointPosition(vp);

        final VgPositionVector vector =
          new VgPositionVector();
        vector.add(centerPos);

        // Create the target ViewPoint with the new Azimuth (Heading)
        final VgIViewPoint targetVp = camera.getViewpointFromPositions(
                vector, 0, 0, 0, 0, camera.getPitch(), angle);

        // Apply the change immediately using the setViewPoint of the Camera

        camera.setViewpoint(targetVp);

    }

    private ViewPointHolder createSnapshot() {

      // A disabled request yields null, so the handler leaves the snapshot and move reason
      // untouched and moves nothing.
      if (!updateRequest.enabled) {
            return null;
        }

      final VgIViewPoint vgVP =
          computeViewpoint();
        if (vgVP == null) {
            return null;
        }

        return new ViewPointHolder(new ViewPointSnapshot(vgVP));
    }

    private void clampDistanceBounds() {
        // Pulls each bound into the validator's range on its own: with validator limits 10 and
        // 1000, a min of 5 becomes 10, a min of 1500 becomes 1000, and a max of 2000 becomes 1000.
        if (minDistance < validator.minDistance) {
          minDistance = validator.minDistance;
        } else if (minDistance > validator.maxDistance) {
          minDistance = validator.maxDistance;
        }

        if (maxDistance > validator.maxDistance) {
          maxDistance = validator.maxDistance;
        } else if (maxDistance < validator.minDistance) {
          maxDistance = validator.minDistance;
        }
    }

    private VgIViewPoint computeViewpoint() {
      final VgICamera camera =
              mapView.getApplication().editEngine().editCamera();
        // The pending update is refreshed first, so every step below works on the merged update
        // for this request.
        refreshUpdate();

        VgIViewPoint vgVP = null;
        if (pendingUpdate != null) {
          // Pitch is resolved before the distance range because a zero-based range scales its
          // bounds by that pitch, and the bounds have to be set before either build path reads
          // them.
          final double rawPitch = resolvePitch(pendingUpdate.getPitch(),
                  camera);
          final double rawHeading = resolveHeading(
                  pendingUpdate.getHeading(), camera);
          applyDistanceRange(pendingUpdate.getDistanceRange(), rawPitch);
          final VgPositionVector vector =
              collectPositions(pendingUpdate);
            // Targets that resolve to positions get a fitted, validated viewpoint; otherwise the
            // current camera position is kept with the new pitch and heading.
            if (!vector.isEmpty()) {
                vgVP = buildViewpointFromPositions(vector,
                        rawPitch, rawHeading);
            } else {
                vgVP = buildViewpoint(rawPitch, rawHeading);
            }
        }
        return vgVP;
    }

    private void refreshUpdate() {
        // The merge keeps earlier targets and settings unless the request's default update
        // overrides them; a null result, when both are null, leaves pendingUpdate null and
        // computeViewpoint returns null.
        final VMECameraUpdate newUpdate =
                mergeUpdates(pendingUpdate, updateRequest.defaultUpdate);

        if (newUpdate != null) {
                // The merged update is rebuilt only to swap the focal point marker for the
                // position it has at this moment, so the stored targets hold a concrete position
                // from then on.
                pendingUpdate = new VMECameraUpdateBuilder().setTargets(
                    resolveFocalPoints(newUpdate.getTargets())).setViewMode(
                    newUpdate.getViewMode()).setPaddingTop(newUpdate
                    .getPaddingTop()).setPaddingBottom(
                  newUpdate.getPaddingBottom()).setPaddingLeft(
                  newUpdate.getPaddingLeft()).setPaddingRight(
                  newUpdate.getPaddingRight()).setPitch(newUpdate
                    .getPitch()).setHeading(
                        newUpdate.getHeading()).
                  setDistanceRange(newUpdate.getDistanceRange()).
                  build();
        }
    }

    private VMEPosition getFocalPoint() {
        final VgICamera camera = mapView.getApplication().editEngine()
                .editCamera();
      // The position the current viewpoint looks at; a null result makes this method return null,
      // and resolveFocalPoints then drops the marker.
      final VgPosition position = converter.toViewPointPosition(camera.getViewpoint());
        if (position != null) {
          final VgPosition focalPoint = converter.toGeodeticPosition(position);

          // Latitude is passed before longitude, with the altitude and the current request's scene
          // context, so it must only run while updateRequest is set.
          return new VMEPosition(focalPoint.getMYOrLatitude(),
                    focalPoint.getMXOrLongitude(), focalPoint
                    .getMZOrAltitude(), updateRequest.sceneContext);
        }
        return null;
    }

    private void animateToSnapshot() {
        // A duration of exactly zero means no duration was given and falls back to 0.8; any other
        // value is used as is, and it is ignored when the request is not animated.
        final float duration = updateRequest.duration == 0f ? 0.8f
                : updateRequest.duration;
        applyViewpoint(snapshot.getViewPoint().toViewPoint(),
          duration, updateRequest.animated);
    }

    /**
     * returns the last computed camera context
     */
    @Override
    public VMECameraContext getContext() {
        return context;
    }

    /**
     * Provides the last reason the camera moved.
     *
     * @return the cause of the previous camera change
     */
    @Override
    public VMECameraMoveReason getMoveReason() {
        return moveReason;
    }

    /**
     * This method is used to retrieve the last camera position computed.
     *
     * @return the last camera position
     */
    public VgPosition getPosition() {
        return position;
    }

    /**
     * This class is used to retrieve the camera and the map view once the
     * view is initialized.
     */
    @SignalHandler(signal = MapLoaded.class)
    public class ViewInitSignalHandler extends VgAfSignalHandler {
        @Override public void handleSignal(Object receivedSignal) {
          onViewInit((MapLoaded) receivedSignal);
        }

        public void onViewInit(MapLoaded initSignal) {
        // Camera and map view come from the same signal, so they are set together.
        camera = initSignal
          .application.editEngine().editCamera();
          mapView = initSignal.surfaceView;
        }
    }

    /**
     * This class is used to retrieve the map settings and parameters.
     */
    @SignalHandler(signal = ParametersLoaded.class)
    public class MapStateSignalHandler extends VgAfSignalHandler {
        @Override public void handleSignal(Object receivedSignal) {
          onMapState((ParametersLoaded) receivedSignal);
        }

        public void onMapState(ParametersLoaded mapStateSignal) {
          // appConfig feeds the fixed pitch in resolvePitch and the compass check in
          // ZoomSignalHandler, and both tolerate nothing before this signal except the compass
          // check, which tests for null.
          site = mapStateSignal.settings;
          appConfig = mapStateSignal.parameters;
        }
    }

    /**
     * This class is used to retrieve the manipulator's validator.
     */
    @SignalHandler(signal = ManipulatorReady.class)
    public class ValidatorSignalHandler extends VgAfSignalHandler {
        @Override public void handleSignal(Object receivedSignal) {
          onValidator((ManipulatorReady) receivedSignal);
        }

        public void onValidator(ManipulatorReady manipulator) {
        // The validator's bounds and isValid are read on every update request once this is set.
        validator = manipulator.manipulator;
        }
    }

    /**
     * This class is used to retrieve the source of POI descriptors.
     */
    @SignalHandler(signal = PlaceDataLoaded.class)
    public class PoiSourceSignalHandler extends VgAfSignalHandler {
        @Override public void handleSignal(Object receivedSignal) {
          onPoiSource((PlaceDataLoaded) receivedSignal);
        }

        public void onPoiSource(PlaceDataLoaded source) {
        // Used for POI id targets in collectPositions and for named headings in resolveHeading.
        poiLookup = source.poiSource;
        }
    }

    /**
     * This class is used to retrieve the position converter.
     */
    @SignalHandler(signal = PositionUtilsReady.class)
    public class ConverterSignalHandler extends VgAfSignalHandler {
        @Override public void handleSignal(Object receivedSignal) {
          onConverter((PositionUtilsReady) receivedSignal);
        }

        public void onConverter(PositionUtilsReady signal) {
          // applyRotation returns early until this is set.
          converter = signal.positionUtils;
        }
    }

    /**
     * Tracks the camera context.
     *
     * Broadcasts a ready signal on the first update, and a context update
     * signal each time the camera context changes.
     */
    @SignalHandler(signal = FrameDrawnSignal.class)
    public class ContextSignalHandler extends VgAfSignalHandler {
        @Override public void handleSignal(Object receivedSignal) {
          onContextChanged((FrameDrawnSignal) receivedSignal);
        }

        public void onContextChanged(FrameDrawnSignal signal) {
          // The ready signal goes out once, before the context is stored. A context never equals
          // null, so the first frame always stores its context below, and no later frame sends the
          // ready signal again.
          if (context == null) {
                mStateMachine
                        .sendBroadcast(new CameraReadySignal(
                                CameraController.this));
            }

            // Context and position are replaced together only when the context differs by equals,
            // so a frame with a new position but an equal context does not update the stored
            // position.
            if (!signal.cameraContext.equals(context)) {
                context = signal.cameraContext;
                position = signal.position;
                mStateMachine.sendBroadcast(
                  new CameraContextUpdateSignal());
            }
        }
    }

    /**
     * This class is used to rotate the camera to the compass heading when the
     * compass is enabled.
     */
    @SignalHandler(signal = CompassDataSignal.class)
    public class ZoomSignalHandler extends VgAfSignalHandler {
        @Override public void handleSignal(Object receivedSignal) {
          onZoom((CompassDataSignal) receivedSignal);
        }

        public void onZoom(final CompassDataSignal compassDataSignal) {
            // Compass headings are ignored until the configuration is loaded and while the compass
            // is disabled; the rotation does not change the move reason.
            if (appConfig != null && appConfig.compassParams.enabled) {
              queueRotation(compassDataSignal.heading);
            }
        }
    }

    /**
     * This class is used to handle gestures events.
     */
    @SignalHandler(signal = MapDragGesture.class)
    public class GestureSignalHandler extends VgAfSignalHandler {
        @Override public void handleSignal(Object receivedSignal) {
          onGesture((MapDragGesture) receivedSignal);
        }

        public void onGesture(MapDragGesture gesture) {
          // Drags only mark the reason; the next successful update request replaces it with the
          // request's own reason.
          moveReason = VMECameraMoveReason.GESTURE;
        }
    }

    /**
     * Handles external requests to update the camera view.
     *
     * Responsible for constructing a new snapshot of the desired
     * viewpoint and triggering the transition to the new state.
     */
    @SignalHandler(signal = CameraUpdateSignal.class)
    public class UpdateRequestSignalHandler extends VgAfSignalHandler {
        @Override public void handleSignal(Object receivedSignal) {
          onUpdateRequest((CameraUpdateSignal) receivedSignal);
        }

        public void onUpdateRequest(final CameraUpdateSignal updateSignal) {
          // All the work runs on the map view's event queue. setUpdateRequest comes first because
          // createSnapshot and the apply steps read updateRequest, and the snapshot is stored
          // before animateToSnapshot reads it.
          mapView.queueEvent(new Runnable() {
                @Override
                public void run() {
                  setUpdateRequest(updateSignal);
                  ViewPointHolder newSnapshot = createSnapshot();
                    if (newSnapshot != null) {
                    snapshot = newSnapshot;
                    moveReason = updateSignal.moveReason;
                    animateToSnapshot();
                    }
                }
            });
        }
    }

    /**
     * Selects the "2D" manipulator and clears the pending camera update.
     */
    void resetManipulator() {
        // Selecting "2D" ends any animation manipulator, and clearing pendingUpdate means the next
        // request's default update is not merged with stale settings.
        mapView.getApplication().editManipulatorManager()
                .selectManipulator("2D");
        pendingUpdate = null;
    }

    /**
     * Wraps the request's user callback so that it is delivered at most once, after the animation
     * ends.
     */
    class AnimationFinishCallback extends VgIAnimationCallback {

        private VMEAnimationCallback callback;

        AnimationFinishCallback(VMEAnimationCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onFinish(VgAnimationRefPtr animation) {
          // The manipulator is reset first, and the user callback is then posted to the main
          // looper so user code runs on the main thread and not on the animation thread. Clearing
          // the field means a repeated onFinish only resets the manipulator.
          resetManipulator();
          final VMEAnimationCallback current = this.callback;
            if (current != null) {
                new Handler(Looper.getMainLooper())
                                .post(new Runnable() {
                            @Override
                            public void run() {
                                current.didFinish();
                            }
                        });
                this.callback = null;
            }
        }
    }
}
