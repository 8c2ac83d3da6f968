package com.renlevex.visiomoveessential.internal.components;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.renlevex.abaf.api.Component;
import com.renlevex.abaf.api.SignalHandler;
import com.renlevex.abaf.runtime.VgAfComponent;
import com.renlevex.abaf.runtime.VgAfSignalHandler;
import com.renlevex.abaf.runtime.VgAfStateMachine;
import com.renlevex.visiomoveessential.internal.math.Matrix3;
import com.renlevex.visiomoveessential.internal.math.Quaternion;
import com.renlevex.visiomoveessential.internal.math.Vector3;
import com.renlevex.visiomoveessential.internal.signals.CompassDataSignal;
import com.renlevex.visiomoveessential.internal.signals.CompassRequestSignal;
import com.renlevex.visiomoveessential.internal.signals.CompassStateSignal;
import com.renlevex.visiomoveessential.internal.signals.MapTapGesture;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Compass Component which uses Android sensors
 */
@Component
public class OrientationTracker extends VgAfComponent implements SensorEventListener {
    private final static String TAG = "VisioMoveEssential";

    /**
     * Set only by registerSensors and unregisterSensors; the signal handlers use it to ignore
     * repeated enable or disable requests.
     */
    private boolean tracking = false;
    private SensorManager sensorManager;

    /**
     * Scratch vectors and quaternions are reused on every sensor event, so no objects are
     * allocated per sample.
     */
    private Vector3 rotationAxis = new Vector3();
    private Quaternion rotation = new Quaternion();
    private Quaternion smoothRotation = new Quaternion();
    private Vector3 axisX = new Vector3();
    private Vector3 axisY = new Vector3();
    private Vector3 axisZ = new Vector3();
    private Vector3 positiveTolerance = new Vector3();
    private Vector3 negativeTolerance = new Vector3();

    private Matrix3 rotationMatrix = new Matrix3();
    /**
     * Filled by SensorManager.getRotationMatrix: nine floats, a row-major 3x3 matrix.
     */
    private float[] rotationValues = new float[9];
    /**
     * Latest accelerometer and magnetometer readings. Both start at zero until their first event
     * arrives.
     */
    private float[] gravityValues = new float[3];
    private float[] magneticValues = new float[3];

    private Vector3 orientation = new Vector3();

    public OrientationTracker(VgAfStateMachine stateMachine, JSONObject json) throws JSONException {
        super(stateMachine, json);
        initSensorManager();
    }

    /**
     * initializes the sensor manager
     */
    private void initSensorManager() {
        final Context context = mStateMachine.getContext();
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     * registers the Android specific sensors
     * @return true on register success, false on failure
     */
    private boolean registerSensors() {
        // The fused rotation-vector sensor is preferred. The accelerometer plus magnetometer pair
        // is only a fallback when it is absent.
        final Sensor rotationVectorSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        if (rotationVectorSensor != null) {
            sensorManager.registerListener(this, rotationVectorSensor, SensorManager.SENSOR_DELAY_NORMAL);
        } else {
            final Sensor accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            final Sensor magneticFieldSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

            // Without both fallback sensors nothing is registered, tracking stays false and no
            // state signal is sent.
            if ((accelerometerSensor == null) || (magneticFieldSensor == null)) {
                return false;
            }

            sensorManager.registerListener(this, accelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
            sensorManager.registerListener(this, magneticFieldSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }

        // Tracking becomes true whichever sensor path was registered.
        tracking = true;
        return true;
    }

    /**
     * Unregisters the associated sensors for tracking
     * @return true on success, false on failure
     */
    private boolean unregisterSensors() {
        // Removes this listener from every sensor it was registered on, whichever path
        // registerSensors took.
        sensorManager.unregisterListener(this);
        tracking = false;
        return true;
    }

    /**
     * updates the device orientation
     */
    private void updateOrientation() {
        // getRotationMatrix returns false when the inputs give no usable matrix, for example while
        // magneticValues is still all zero; the sample is then dropped.
        if (SensorManager.getRotationMatrix(rotationValues, null, gravityValues, magneticValues)) {
            rotationMatrix.setFromArray(rotationValues);
            rotation.setFromMatrix(rotationMatrix);
            rotation.normalize();

            /*
                NOTE> the rotation quaternion can be ambiguous in the sense that q is equivalent to -q.
                however, for smoothing to work correctly, we need q and -q to only be considered once,
                that's why the sign of the value is eventually adjusted before applying the smoothing
             */
            if (rotation.values[0] < 0f) {
                rotation.multiply(-1f);
            }

            // smoothRotation is created at construction and never set to null here, so in practice
            // the slerp branch always runs.
            final Quaternion previous = smoothRotation;

            if (previous == null) {
                smoothRotation = rotation.copy();
            } else {
                // Blends the new rotation toward the previous smoothed value with factor 0.6, so
                // each heading is only partly updated and jitter is damped.
                smoothRotation = Quaternion.slerp(rotation, previous, 0.6);
            }

            // Works on a copy so the Euler conversion leaves the smoothed state used by the next
            // slerp untouched.
            smoothRotation.copy().toEulerAngles(orientation, Quaternion.AngleOrder.Order.cEO_ZXY);
            mStateMachine.sendBroadcast(new CompassDataSignal(orientation.toDegrees().values));
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        // The listener is removed before the manager is dropped so no sensor events arrive after
        // disposal.
        sensorManager.unregisterListener(this);
        sensorManager = null;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        switch(event.sensor.getType()) {
            case Sensor.TYPE_ROTATION_VECTOR:
                rotationAxis.setValues(event.values);
                // A rotation-vector sample is an axis scaled by the sine of half its angle. The
                // squared length is tested first so normalising a near-zero vector cannot divide
                // by zero.
                double axisLengthSquared = rotationAxis.lengthSquared();
                // The negated test also rejects NaN. The threshold is about 1e-12, a length near
                // 1e-6.
                if (!(axisLengthSquared > 9.999999960041972e-13)) {
                    return;
                }

                double axisLength = Math.sqrt(axisLengthSquared);
                rotationAxis.divide(axisLength);
                smoothRotation.fromAxisAngle(rotationAxis, 2 * Math.asin(Math.min(axisLength, 1.0)));

                // update camera axes w.r.t reference frame
                axisX.set(Vector3.X_AXIS).rotate(smoothRotation);
                axisY.set(Vector3.Y_AXIS).rotate(smoothRotation);
                axisZ.set(Vector3.Z_AXIS).rotate(smoothRotation);

                // if device faces too much downward or upward then bypass the update
                 if (Math.abs(axisZ.values[2]) > 0.9) {
                     return;
                 }

                // if device is upside down then bypass the update
                 if (axisY.values[2] < -0.1) {
                     return;
                 }

                // tolerance vectors derived from axis Y
                 positiveTolerance.set(axisY).multiply(0.1f);
                 negativeTolerance.set(axisY).multiply(-0.1f);

                 if (axisX.values[2] < -0.9) {
                   axisX.add(positiveTolerance).normalize(); // add a tolerance value
                 }

                 if (axisX.values[2] > 0.9) {
                   axisX.add(negativeTolerance).normalize(); // remove a tolerance value
                 }

                // Z is flattened onto the horizontal plane, then the cross products rebuild an
                // orthonormal X, Y, Z frame. The order matters, because Y is recomputed from the
                // corrected X and Z.
                axisZ.values[2] = 0;
                Vector3.cross(axisY, axisX, axisZ).normalize();
                Vector3.cross(axisX, axisZ, axisY).normalize();

                // rebuild rotation matrix from reference frame to camera frame
                // Inverse X and Z axes because we need to go from camera coordinates
                // to screen coordinates
                rotationMatrix.set(
                        -axisZ.values[0], axisX.values[0], axisY.values[0],
                        -axisZ.values[1], axisX.values[1], axisY.values[1],
                        -axisZ.values[2], axisX.values[2], axisY.values[2]
                );

                smoothRotation.setFromMatrix(rotationMatrix);
                smoothRotation.toEulerAngles(orientation, Quaternion.AngleOrder.Order.cEO_ZXY);

                // This path broadcasts directly and skips the slerp smoothing used by the
                // accelerometer path.
                mStateMachine.sendBroadcast(new CompassDataSignal(orientation.toDegrees().values));

                break;

            case Sensor.TYPE_ACCELEROMETER:
                System.arraycopy(event.values, 0, gravityValues, 0, 3);
                // Only accelerometer events trigger a recompute. Magnetometer events only store
                // the latest field.
                updateOrientation();
                break;

            // Sensors are not unregistered here; only tracking state or dispose stops them.
            case Sensor.TYPE_MAGNETIC_FIELD:
                System.arraycopy(event.values, 0, magneticValues, 0, 3);
                break;
        }
    }

    /**
     * Handler to trigger (un)tracking upon button press
     */
    @SignalHandler(signal = CompassRequestSignal.class)
    public class TrackingSignalHandler extends VgAfSignalHandler {
        public void applyTracking(CompassRequestSignal request) {
            if (request.enabled) {
                if (!tracking) {
                    // A success broadcast is sent only when registration worked. On failure the UI
                    // keeps showing the disabled state.
                    if (registerSensors()) {
                        mStateMachine.sendBroadcast(new CompassStateSignal(true));
                    }
                }
            } else {
                if (tracking) {
                    if (unregisterSensors()) {
                        mStateMachine.sendBroadcast(new CompassStateSignal(false));
                    }
                }
            }
        }

        @Override
        public void handleSignal(Object o) {
            applyTracking((CompassRequestSignal) o);
        }
    }

    /**
     * Handler to stop tracking upon a map gesture
     */
    @SignalHandler(signal = MapTapGesture.class)
    public class StopSignalHandler extends VgAfSignalHandler {
        public void stopTracking(MapTapGesture tap) {
            // Any map tap turns tracking off, so a manual map gesture overrides the compass.
            if (tracking) {
                unregisterSensors();
                mStateMachine.sendBroadcast(new CompassStateSignal(false));
            }
        }

        @Override
        public void handleSignal(Object o) {
            stopTracking((MapTapGesture) o);
        }
    }
}
