// Stands in for the map engine (libVisioMove): an animation; nothing moves in between, at its end it sets the end values and calls back.
package com.renlevex.libVisioMove;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class VgAnimation {
    private final VgIEngine engine;
    private final float duration;
    private final Map<VgStringPair, VgFunctorDescriptor> functors;
    private final VgIAnimationCallback callback;
    private final List<Object> targets = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable end = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };
    private boolean playing;

    VgAnimation(VgIEngine engine, VgAnimationDescriptor descriptor) {
        this.engine = engine;
        duration = descriptor.duration;
        functors = new LinkedHashMap<>(descriptor.functors.functors);
        callback = descriptor.callback.get();
    }

    public boolean isPlaying() { return playing; }

    public void start() {
        playing = true;
        handler.removeCallbacks(end);
        handler.postDelayed(end, (long) (duration * 1000));
    }

    public void stop() {
        playing = false;
        handler.removeCallbacks(end);
    }

    /** Puts the animation in the named slot of a target, unbinding the one it replaces; null empties the slot. */
    static void bind(Map<String, VgAnimation> slots, String name, VgAnimation animation, Object target) {
        VgAnimation old = animation == null ? slots.remove(name) : slots.put(name, animation);
        if (old != null && old != animation) {
            old.targets.remove(target);
            if (old.targets.isEmpty()) {
                old.stop();
            }
        }
        if (animation != null && !animation.targets.contains(target)) {
            animation.targets.add(target);
        }
    }

    /** Ends on what is still in the scene; the callback runs only if something was. */
    private void finish() {
        playing = false;
        VgVectorInterpolationFunctorDescriptor position = (VgVectorInterpolationFunctorDescriptor) functors.get(VgAnimationChannels.getMscPositionChannel());
        VgVectorInterpolationFunctorDescriptor scale = (VgVectorInterpolationFunctorDescriptor) functors.get(VgAnimationChannels.getMscLocalScaleChannel());
        VgQuaternionInterpolationFunctorDescriptor orientation = (VgQuaternionInterpolationFunctorDescriptor) functors.get(VgAnimationChannels.getMscOrientationChannel());
        VgFloatInterpolationFunctorDescriptor alpha = (VgFloatInterpolationFunctorDescriptor) functors.get(new VgStringPair("", VgAnimationChannels.getMscAlpha()));
        boolean inScene = false;
        for (Object target : new ArrayList<>(targets)) {
            if (target instanceof VgICamera) {
                VgIViewPoint viewpoint = ((VgICamera) target).getViewpoint();
                if (position != null) {
                    viewpoint.setMPosition(position.endPosition);
                }
                if (orientation != null) {
                    viewpoint.setMHeading(orientation.endOrientation.getMAzimuth());
                    viewpoint.setMPitch(orientation.endOrientation.getMPitch());
                }
                ((VgICamera) target).setViewpoint(viewpoint);
                inScene = true;
            } else if (target instanceof VgLayer) {
                if (position != null) {
                    ((VgLayer) target).setPosition(position.endPosition);
                }
                if (alpha != null) {
                    ((VgLayer) target).setAlpha(alpha.endValue);
                }
                inScene = true;
            } else if (((VgPoint) target).layer != null) {
                if (position != null) {
                    ((VgPoint) target).setPosition(position.endPosition);
                }
                if (scale != null) {
                    ((VgPoint) target).setScale(((VgPoint) target).getScale() * (float) scale.endPosition.getMXOrLongitude());
                }
                inScene = true;
            }
        }
        if (inScene && callback != null) {
            callback.onFinish(new VgAnimationRefPtr(this));
        }
        engine.requestRender();
    }
}
