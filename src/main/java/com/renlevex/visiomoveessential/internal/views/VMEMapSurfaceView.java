/*
 * After each rendered frame, reads the engine camera, converts its position, works out the
 * distance along the line of sight to the ground, and broadcasts a FrameDrawnSignal only when that
 * camera state differs from the last one sent. Surface size changes are broadcast as a
 * SurfaceChangedSignal unless either side is 1 px. The application is fetched when the surface is
 * created, so frames drawn before that broadcast nothing. setStateMachine must be called before
 * frames or size changes arrive, because both paths send through the state machine.
 */
package com.renlevex.visiomoveessential.internal.views;

import android.content.Context;
import android.util.AttributeSet;

import com.renlevex.abaf.runtime.VgAfStateMachine;
import com.renlevex.libVisioMove.VgIApplication;
import com.renlevex.libVisioMove.VgICamera;
import com.renlevex.libVisioMove.VgIViewPoint;
import com.renlevex.libVisioMove.VgPosition;
import com.renlevex.libVisioMove.VgPositionToolbox;
import com.renlevex.libVisioMove.VgSRSConstRefPtr;
import com.renlevex.libVisioMove.VgSurfaceView;
import com.renlevex.visiomoveessential.internal.signals.FrameDrawnSignal;
import com.renlevex.visiomoveessential.internal.signals.SurfaceChangedSignal;
import com.renlevex.visiomoveessential.models.VMECameraContext;
import com.renlevex.visiomoveessential.models.VMELatLng;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * A {@link VgSurfaceView} that broadcasts camera changes after each drawn frame
 * and surface size changes to the state machine.
 */
public class VMEMapSurfaceView extends VgSurfaceView {

    private static final String TAG = "VisioMoveEssential";
    private VgIApplication application;
    private VgAfStateMachine stateMachine;
    private VMECameraContext lastCamera;

    public VMEMapSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs, false);
    }

    /**
     * Divides altitude by the absolute sine of the pitch in degrees. Altitude 100 at pitch 30
     * gives 100 / 0.5 = 200, and pitch 90 gives 100. At pitch 0 the double division yields
     * infinity.
     */
    private double computeGroundDistance(VgIViewPoint camera) {
        double altitude = camera.getMPosition().getMZOrAltitude();
        double pitch = camera.getMPitch();

        return altitude / Math.abs(Math.sin(pitch*Math.PI/180));

    }

    private boolean cameraChanged(VMELatLng pos, VgIViewPoint camera, double distance) {
        // The first frame always counts as a change because lastCamera starts null. Every field
        // uses exact equality, so even a tiny drift triggers a new broadcast.
        return this.lastCamera == null ||
               !this.lastCamera.getTarget().equals(pos) ||
               this.lastCamera.getAltitude() != camera.getMPosition().getMZOrAltitude() ||
               this.lastCamera.getPitch() != camera.getMPitch() ||
               this.lastCamera.getBearing() != camera.getMHeading() ||
               this.lastCamera.getRadius() != distance;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        super.onDrawFrame(gl);
        if (this.application != null) {
            VgIApplication app = this.application;
            VgICamera cam = app.editEngine().editCamera();
            VgPositionToolbox toolbox = app.editEngine().getPositionToolbox();

            VgIViewPoint viewpoint = cam.getViewpoint();
            // Converts a copy of the viewpoint position with the toolbox and stores it back on
            // this viewpoint object, so the latitude and longitude reads below use the converted
            // values.
            VgPosition pos = new VgPosition(viewpoint.getMPosition());
            toolbox.geoConvert(pos, VgSRSConstRefPtr.getNull());
            viewpoint.setMPosition(pos);

            VMELatLng latLng = new VMELatLng(viewpoint.getMPosition().getMYOrLatitude(),
                                            viewpoint.getMPosition().getMXOrLongitude());
            double groundDistance = this.computeGroundDistance(viewpoint);

            // only broadcast when the camera has changed
            if (this.cameraChanged(latLng, viewpoint, groundDistance)) {
                // Offsets the camera position along its heading and pitch by the ground distance
                // and sends that point with the signal.
                VgPosition groundPos = toolbox.offsetPosition(viewpoint.getMPosition(), viewpoint.getMHeading(), viewpoint.getMPitch(), groundDistance);
                // Stored before broadcasting so the next frame compares against exactly what was
                // sent.
                this.lastCamera = new VMECameraContext(latLng, viewpoint.getMPosition().getMZOrAltitude(), groundDistance, viewpoint.getMPitch(), viewpoint.getMHeading());

                this.stateMachine.sendBroadcast(new FrameDrawnSignal(this.lastCamera, groundPos));
            }
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        super.onSurfaceChanged(gl, width, height);
        // Sizes with a side of exactly 1 px are dropped and never reach the state machine.
        if (1 == width || 1 == height) { // ignore this
            return;
        }
        this.stateMachine.sendBroadcast(new SurfaceChangedSignal(width, height));
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        super.onSurfaceCreated(gl, config);
        this.application = this.getApplication();
        mDoRender = true;
    }

    public void setStateMachine(VgAfStateMachine stateMachine) {
        this.stateMachine = stateMachine;
    }
}
