// Stands in for the map engine (libVisioMove): the map view; no GL runs, the main looper stands in for the render thread and a frame draws nothing.
package com.renlevex.libVisioMove;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class VgSurfaceView extends View implements GLSurfaceView.Renderer {
    protected boolean mDoRender;
    private final VgIApplication application;
    private final Handler renderThread = new Handler(Looper.getMainLooper());
    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            framePending = false;
            onDrawFrame(null);
        }
    };
    private final Runnable surface = new Runnable() {
        @Override
        public void run() {
            updateSurface();
        }
    };
    private final GestureDetector taps;
    private boolean framePending;
    private boolean paused;
    private boolean surfaceCreated;
    private int surfaceWidth;
    private int surfaceHeight;
    private int renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;
    private boolean renderOnDemand;

    public VgSurfaceView(Context context, AttributeSet attrs, boolean translucent) {
        super(context, attrs);
        application = new VgIApplication(this);
        taps = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent event) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent event) {
                tap(event.getX(), event.getY());
                return true;
            }
        });
    }

    public VgIApplication getApplication() { return application; }

    /** Runs the event later on the render thread. */
    public void queueEvent(Runnable event) {
        renderThread.post(event);
    }

    /** Runs the event at once when already on the render thread. */
    public void runOrQueueEvent(Runnable event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            event.run();
        } else {
            queueEvent(event);
        }
    }

    /** Draws a frame on the render thread; requests made before it is drawn give one frame. */
    public void requestRender() {
        if (!framePending && !paused) {
            framePending = true;
            renderThread.post(frame);
        }
    }

    /**
     * The mode is only stored and never read: frames are drawn only through requestRender, unlike
     * GLSurfaceView, which keeps redrawing on its own in RENDERMODE_CONTINUOUSLY.
     */
    public void setRenderMode(int renderMode) { this.renderMode = renderMode; }

    public int getRenderMode() { return renderMode; }

    public void setRenderOnDemand(boolean renderOnDemand) { this.renderOnDemand = renderOnDemand; }

    public void onPause() {
        paused = true;
        framePending = false;
        renderThread.removeCallbacks(frame);
    }

    public void onResume() {
        paused = false;
        requestRender();
    }

    public void pauseRendering() { onPause(); }

    public void resumeRendering() { onResume(); }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        application.editEngine().editCamera().setSurfaceSize(width, height);
    }

    /** Nothing is drawn; the engine runs its post-draw callbacks. */
    @Override
    public void onDrawFrame(GL10 gl) {
        application.editEngine().drawFrame();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        queueEvent(surface);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        queueEvent(surface);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        surfaceCreated = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return taps.onTouchEvent(event);
    }

    /**
     * A tap selects the place whose footprint holds the ground point seen there, on the topmost visible layer; of the
     * places there, the one listed last is drawn over the others (a building over the ground it stands on).
     */
    private void tap(float x, float y) {
        VgIEngine engine = application.editEngine();
        VgPosition ground = new VgPosition();
        if (!engine.editCamera().pickGeographicPoint(x / getWidth(), y / getHeight(), ground)) {
            return;
        }
        VgIMapModule places = application.editMapModule();
        VgStringVector ids = new VgStringVector();
        places.queryAllPlaceIDs(ids);
        VgLayerVector layers = engine.editLayerManager().getLayers();
        for (int layer = layers.size() - 1; layer >= 0; layer--) {
            for (int i = ids.size() - 1; layers.get(layer).isVisible() && i >= 0; i--) {
                VgPOIDescriptor place = new VgPOIDescriptor();
                if (places.queryPOIDescriptor(ids.get(i), place) && place.getMLayerName().equals(layers.get(layer).getName())
                        && engine.getPositionToolbox().isInside2D(ground, place.getMBoundingPositions())) {
                    ground.setMZOrAltitude(place.getMCenter().getMZOrAltitude());
                    places.notifyPlaceSelected(ids.get(i), ground);
                    return;
                }
            }
        }
    }

    /** The surface exists while the view is attached and laid out. */
    private void updateSurface() {
        if (!isAttachedToWindow() || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        if (!surfaceCreated) {
            surfaceCreated = true;
            surfaceWidth = 0;
            onSurfaceCreated(null, null);
        }
        if (getWidth() != surfaceWidth || getHeight() != surfaceHeight) {
            surfaceWidth = getWidth();
            surfaceHeight = getHeight();
            onSurfaceChanged(null, surfaceWidth, surfaceHeight);
        }
        requestRender();
    }
}
