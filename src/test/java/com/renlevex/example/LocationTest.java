/*
 * Runs the example MapActivity on the sample bundle and checks how Android locations become map
 * positions, the markers the engine draws for the user's location, the tracking modes and the
 * compass. Marker checks query the engine behind the scene view directly. The tests expect updates
 * to pass a validator that drops a location arriving within a second of the last one taken, one
 * equal to the last it saw, and one outside the scene. For that reason the tests sleep in real
 * time between updates.
 */
package com.renlevex.example;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Matrix;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renlevex.libVisioMove.VgPoint;
import com.renlevex.libVisioMove.VgQuery;
import com.renlevex.libVisioMove.VgSpatialList;
import com.renlevex.libVisioMove.VgSurfaceView;
import com.renlevex.visiomoveessential.R;
import com.renlevex.visiomoveessential.VMEMapView;
import com.renlevex.visiomoveessential.enums.VMELocationTrackingMode;
import com.renlevex.visiomoveessential.listeners.VMELocationTrackingModeListener;
import com.renlevex.visiomoveessential.models.VMELocation;
import com.renlevex.visiomoveessential.models.VMEPosition;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/** Location, tracking modes and compass, from the example app on the sample bundle. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    /**
     * An Android location with accuracy 3, from which the conversions read longitude, latitude and
     * altitude.
     */
    static Location location(double lon, double lat, double alt) {
        Location location = new Location("test");
        location.setLongitude(lon);
        location.setLatitude(lat);
        location.setAltitude(alt);
        location.setAccuracy(3);
        return location;
    }

    static void idle() {
        // Runs main-looper work that falls due within the next 1500 ms of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(1500, TimeUnit.MILLISECONDS);
    }

    @Test
    public void anAndroidLocationInTheBuildingIsOnTheFloorOfItsAltitude() {
        MapActivity activity = MapActivityTest.start(MapActivity.SAMPLE_MAP_PATH);
        // At the same point, altitude 2 is on B1-F0 and altitude 6 on B1-F1, so the floor follows
        // the altitude.
        VMEPosition ground = activity.mapView.createPositionFromLocation(location(4.8357, 45.7641, 2));
        assertEquals("B1", ground.getScene().getBuildingID());
        assertEquals("B1-F0", ground.getScene().getFloorID());
        VMELocation upstairs = activity.mapView.createLocationFromLocation(location(4.8357, 45.7641, 6));
        assertEquals("B1-F1", upstairs.getPosition().getScene().getFloorID());
        assertEquals(45.7641, upstairs.getPosition().getLatitude(), 1e-9);
        assertEquals(4.8357, upstairs.getPosition().getLongitude(), 1e-9);
        // A point outside the building gives null from both conversions.
        assertNull(activity.mapView.createLocationFromLocation(location(4.8300, 45.7600, 2)));
        assertNull(activity.mapView.createPositionFromLocation(location(4.8300, 45.7600, 2)));
    }

    /** The engine's markers that are not places ("layer lon lat"): the position marker, its accuracy circle and heading. */
    static List<String> markers(MapActivity activity) {
        // The scene view's first child is the engine's surface view; an empty VgQuery returns its
        // spatial objects, and only those with an empty ID are kept as markers.
        VgSurfaceView scene = (VgSurfaceView) ((ViewGroup) activity.mapView.findViewById(R.id.sceneView)).getChildAt(0);
        VgSpatialList points = scene.getApplication().editEngine().execute(new VgQuery());
        List<String> markers = new ArrayList<>();
        for (int i = 0; i < points.size(); i++) {
            VgPoint point = points.get(i).asPoint();
            if (point.getID().isEmpty()) {
                // Locale.ROOT keeps the decimal separator a dot, so the expected strings can be
                // compared verbatim.
                markers.add(String.format(Locale.ROOT, "%s %.7f %.7f", point.getLayer().getName(),
                        point.getPosition().getMXOrLongitude(), point.getPosition().getMYOrLatitude()));
            }
        }
        return markers;
    }

    @Test
    public void updateLocationMovesThePositionMarker() throws InterruptedException {
        MapActivity activity = MapActivityTest.start(MapActivity.SAMPLE_MAP_PATH);
        activity.mapView.updateLocation(activity.mapView.createLocationFromLocation(location(4.8356, 45.7641, 2)));
        idle();
        // Two markers at the same point, the position and its accuracy circle, on the ground-floor
        // layer.
        assertEquals("[B1-L0 4.8356000 45.7641000, B1-L0 4.8356000 45.7641000]", markers(activity).toString());
        Thread.sleep(1100); // the validator takes one location a second
        activity.mapView.updateLocation(activity.mapView.createLocationFromLocation(location(4.8359, 45.7641, 6)));
        idle();
        // Altitude 6 moves both markers to layer B1-L1.
        assertEquals("[B1-L1 4.8359000 45.7641000, B1-L1 4.8359000 45.7641000]", markers(activity).toString());
        // A null location removes every marker.
        activity.mapView.updateLocation(null);
        idle();
        assertEquals("[]", markers(activity).toString());
    }

    /**
     * Registers a listener and returns the list it fills, so mode changes made later show up in
     * it.
     */
    static List<VMELocationTrackingMode> reported(MapActivity activity) {
        final List<VMELocationTrackingMode> modes = new ArrayList<>();
        activity.mapView.setLocationTrackingModeListener(new VMELocationTrackingModeListener() {
            @Override
            public void mapDidUpdateLocationTrackingMode(VMEMapView view, VMELocationTrackingMode mode) {
                modes.add(mode);
            }
        });
        return modes;
    }

    @Test
    public void setLocationTrackingModeChangesTheModeAndReportsIt() {
        MapActivity activity = MapActivityTest.start(MapActivity.SAMPLE_MAP_PATH);
        List<VMELocationTrackingMode> modes = reported(activity);
        assertEquals(VMELocationTrackingMode.NONE, activity.mapView.getLocationTrackingMode());
        activity.mapView.setLocationTrackingMode(VMELocationTrackingMode.FOLLOW);
        // Setting the mode it already has must not report again, so only one FOLLOW is listed.
        activity.mapView.setLocationTrackingMode(VMELocationTrackingMode.FOLLOW);
        idle();
        assertEquals(VMELocationTrackingMode.FOLLOW, activity.mapView.getLocationTrackingMode());
        assertEquals(Arrays.asList(VMELocationTrackingMode.FOLLOW), modes);
        // following, the camera goes to the floor of a new location
        activity.mapView.updateLocation(activity.mapView.createLocationFromLocation(location(4.8359, 45.7641, 6)));
        idle();
        assertEquals("B1-F1", activity.scene.getFloorID());
    }

    @Test
    public void theTrackingButtonCyclesThroughItsToggleModesOnceALocationIsKnown() {
        MapActivity activity = MapActivityTest.start(MapActivity.SAMPLE_MAP_PATH);
        List<VMELocationTrackingMode> modes = reported(activity);
        List<VMELocationTrackingMode> cycle = Arrays.asList(VMELocationTrackingMode.NONE,
                VMELocationTrackingMode.CUSTOM, VMELocationTrackingMode.FOLLOW);
        activity.mapView.setLocationTrackingButtonToggleModes(cycle);
        assertEquals(cycle, activity.mapView.getLocationTrackingButtonToggleModes());
        View button = activity.mapView.findViewById(R.id.trackerButton);
        // The button stays disabled until a location is known.
        assertFalse(button.isEnabled());
        activity.mapView.updateLocation(activity.mapView.createLocationFromLocation(location(4.8356, 45.7641, 2)));
        idle();
        assertTrue(button.isEnabled());
        // From NONE each click moves to the next mode in the list and wraps from FOLLOW back to
        // NONE, so three clicks report CUSTOM, FOLLOW, NONE.
        for (int i = 0; i < 3; i++) {
            button.performClick();
            idle();
        }
        assertEquals(Arrays.asList(VMELocationTrackingMode.CUSTOM, VMELocationTrackingMode.FOLLOW,
                VMELocationTrackingMode.NONE), modes);
    }

    @Test
    public void theCompassAndTheHeadingMarkerFollowTheDevice() {
        MapActivity activity = MapActivityTest.start(MapActivity.SAMPLE_MAP_PATH);
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor rotationVector = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
        // Adds a rotation vector sensor to the shadow sensor manager for the compass to listen to.
        shadowOf(sensors).addSensor(rotationVector);
        ImageView compass = activity.mapView.findViewById(R.id.compassButton);
        compass.performClick();
        idle();
        // the device held upright: turned by 90 degrees about its x axis, a rotation vector of sin(45 degrees) along x,
        // which the tracker reads as a heading of 90
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(rotationVector,
                new float[] {(float) Math.sin(Math.PI / 4), 0, 0}).build());
        idle();
        float[] needle = new float[9];
        compass.getImageMatrix().getValues(needle);
        // atan2 of the matrix's sine and cosine entries gives the needle's rotation: -90, opposite
        // to the heading, while the camera turns to a bearing of 90.
        assertEquals(-90, Math.toDegrees(Math.atan2(needle[Matrix.MSKEW_Y], needle[Matrix.MSCALE_X])), 0.01);
        assertEquals(90, activity.mapView.getCameraContext().getBearing(), 0.01);
        activity.mapView.updateLocation(activity.mapView.createLocationFromLocation(location(4.8356, 45.7641, 2)));
        idle();
        assertEquals(3, markers(activity).size()); // position, accuracy and heading
        // Hiding the heading marker takes effect without an idle, leaving 2 markers.
        activity.mapView.setCompassHeadingMarkerVisible(false);
        assertFalse(activity.mapView.getCompassHeadingMarkerVisible());
        assertEquals(2, markers(activity).size());
    }

    @Test
    public void theValidatorDropsALocationTooSoonOrOutsideTheScene() throws InterruptedException {
        MapActivity activity = MapActivityTest.start(MapActivity.SAMPLE_MAP_PATH);
        VMELocation reception = activity.mapView.createLocationFromLocation(location(4.8356, 45.7641, 2));
        VMELocation shop = activity.mapView.createLocationFromLocation(location(4.8359, 45.7641, 2));
        // The shop location arrives at once after reception and is dropped, so the marker stays at
        // reception.
        activity.mapView.updateLocation(reception);
        activity.mapView.updateLocation(shop);
        idle();
        assertEquals("B1-L0 4.8356000 45.7641000", markers(activity).get(0));
        Thread.sleep(1100);
        // the throttle stopped it before the change filter saw it, so it is new to that filter
        activity.mapView.updateLocation(shop);
        idle();
        assertEquals("B1-L0 4.8359000 45.7641000", markers(activity).get(0));
        Thread.sleep(1100);
        // A position outside the scene, given the shop's scene, is dropped and the marker stays at
        // the shop.
        activity.mapView.updateLocation(new VMELocation(new VMEPosition(45.7600, 4.8300, 0,
                shop.getPosition().getScene()), 0, 3));
        idle();
        assertEquals("B1-L0 4.8359000 45.7641000", markers(activity).get(0));
    }
}
