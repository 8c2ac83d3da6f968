package com.renlevex.visiomoveessential.internal.utils;

import com.renlevex.libVisioMove.VgIDatabase;
import com.renlevex.libVisioMove.VgIDatabaseDatasetDescriptor;
import com.renlevex.libVisioMove.VgIMapModule;
import com.renlevex.libVisioMove.VgIViewPoint;
import com.renlevex.libVisioMove.VgLayerRefPtr;
import com.renlevex.libVisioMove.VgManipulator;
import com.renlevex.libVisioMove.VgPosition;
import com.renlevex.libVisioMove.VgPositionToolbox;
import com.renlevex.libVisioMove.VgPositionVector;
import com.renlevex.libVisioMove.VgSRSConstRefPtr;
import com.renlevex.visiomoveessential.internal.data.Building;
import com.renlevex.visiomoveessential.internal.data.FloorInfo;
import com.renlevex.visiomoveessential.internal.data.Site;
import com.renlevex.visiomoveessential.internal.views.VMEMapSurfaceView;
import com.renlevex.visiomoveessential.models.VMEPosition;
import com.renlevex.visiomoveessential.models.VMESceneContext;

import java.util.concurrent.FutureTask;

/**
 * Converts and tests positions against the map. Most public calls hop onto the view's render
 * thread and block until the answer is back.
 */
public class PositionHelper {

    private Site site;
    private VgIDatabase database;
    private VMEMapSurfaceView view;
    private VgIMapModule mapModule;
    private VgPositionToolbox toolbox;
    private VgManipulator manipulator;

    public PositionHelper(VMEMapSurfaceView pView, Site pSite) {
        this.site = pSite;
        this.view = pView;
        // With no view, the engine handles stay null and every thread-hopping method will fail on
        // first use.
        if (this.view != null) {
            this.database = this.view.getApplication().editEngine().editDatabase();
            this.mapModule = this.view.getApplication().editMapModule();
            this.toolbox = this.view.getApplication().editEngine().getPositionToolbox();
            this.manipulator = this.view.getApplication().editManipulatorManager().editManipulatorObject("2D");
        }
    }

    /**
     * Creates a position with the specified x, y & z coordinates in the scene reference system
     *
     * @param pX the x coordinate in the scene reference system
     * @param pY the y coordinate in the scene reference system
     * @param pZ the z coordinate in the scene reference system
     * @return the position
     */
    public VgPosition createPosition(final double pX, final double pY, final double pZ) {
        final VgPosition[] results = new VgPosition[1];
        FutureTask<VgPosition[]> task = new FutureTask(new Runnable() {
            @Override
            public void run() {
                results[0] = makeVgPosition(pX, pY, pZ);
            }
        }, results  );

        // Runs the work on the render thread and waits on get(). Calling this from the render
        // thread itself would deadlock if the event is only queued.
        view.runOrQueueEvent(task);
        VgPosition[] result = new VgPosition[1];
        try {
            // On failure or interruption the error is printed and result[0] stays null, so callers
            // must expect null.
            result = task.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result[0];
    }

    /**
     * Creates a position with the specified x, y & z coordinates in the scene reference system
     *
     * @param pX the x coordinate in the scene reference system
     * @param pY the y coordinate in the scene reference system
     * @param pZ the z coordinate in the scene reference system
     * @return the position
     */
    private VgPosition makeVgPosition(double pX, double pY, double pZ) {
        VgSRSConstRefPtr sceneSRS = this.toolbox.getSceneSRS();
        return new VgPosition(pX, pY, pZ, sceneSRS);
    }

    /**
     * Gets the position targeted by a VgIViewPoint, by offsetting its position along its heading
     * and pitch by its ground distance
     *
     * @param pViewPoint a VgIViewPoint object
     * @return the approximate position
     */
    public VgPosition toViewPointPosition(final VgIViewPoint pViewPoint) {
        final VgPosition[] results = new VgPosition[1];
        FutureTask<VgPosition[]> task = new FutureTask(new Runnable() {
            @Override
            public void run() {
                results[0] = computeViewPointPosition(pViewPoint);
            }
        }, results  );

        view.runOrQueueEvent(task);
        VgPosition[] result = new VgPosition[1];
        try {
            result = task.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result[0];
    }

    /**
     * Gets the position targeted by a VgIViewPoint, by offsetting its position along its heading
     * and pitch by its ground distance
     *
     * @param pViewPoint a VgIViewPoint object
     * @return the approximate position
     */
    private VgPosition computeViewPointPosition(VgIViewPoint pViewPoint) {
        final double distance = groundDistance(pViewPoint);
        return toolbox.offsetPosition(pViewPoint.getMPosition(), pViewPoint.getMHeading(), pViewPoint.getMPitch(), distance);
    }

    /**
     * Method computes a {@code VgPosition} from a {@code VMEPosition}.
     *
     * @param pPosition position to transform
     * @return a {@code VgPosition}, or null when the position is outside the scene
     */
    public VgPosition toVgPosition(final VMEPosition pPosition) {
        final VgPosition[] results = new VgPosition[1];
        FutureTask<VgPosition[]> task = new FutureTask(new Runnable() {
            @Override
            public void run() {
                results[0] = toGeoPosition(pPosition);
            }
        }, results  );

        view.runOrQueueEvent(task);
        VgPosition[] result = new VgPosition[1];
        try {
            result = task.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result[0];
    }

    /**
     * Method computes a {@code VgPosition} from a {@code VMEPosition}.
     *
     * @param pPosition position to transform
     * @return a {@code VgPosition}, or null when the position is outside the scene
     */
    private VgPosition toGeoPosition(VMEPosition pPosition) {
        VgPosition geoPosition = null;
        // Positions outside the scene yield null without being converted.
        if (isInsideScene(pPosition)) {
            geoPosition = new VgPosition(pPosition.getLongitude(), pPosition.getLatitude(), pPosition.getAltitude());
            String layerName = this.site.resolveFloorId(pPosition.getScene());
            geoPosition = toLayerPosition(geoPosition, layerName);
        }
        return geoPosition;
    }

    /**
     * Method computes a {@code VMEPosition} in the given scene
     * from a {@code VgPosition}.
     *
     * @param pPosition position to transform
     * @return a {@code VMEPosition}, or null when the position is outside the scene
     */
    public VMEPosition toScenePosition(final VgPosition pPosition, String sceneID) {
        final VMEPosition[] results = new VMEPosition[1];
        FutureTask<VMEPosition[]> task = new FutureTask(new Runnable() {
            @Override
            public void run() {
                results[0] = computeScenePosition(pPosition, sceneID);
            }
        }, results  );

        view.runOrQueueEvent(task);
        VMEPosition[] result = new VMEPosition[1];
        try {
            result = task.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result[0];
    }


    /**
     * Method computes a {@code VMEPosition} in the given scene
     * from a {@code VgPosition}.
     *
     * @param pPosition position to transform
     * @return a {@code VMEPosition}, or null when the position is outside the scene
     */
    private VMEPosition computeScenePosition(VgPosition pPosition, String sceneID) {
        VgPosition geodeticPosition = toGeodeticPosition(pPosition);
        VMESceneContext context = null;
        // Without a scene index the result is always null.
        if (this.site != null) {
            context = this.site.findContext(sceneID);
            // Coordinates are handed over in latitude, longitude, altitude order, which is the
            // reverse of the X/Y order in VgPosition.
            VMEPosition position = new VMEPosition(geodeticPosition.getMYOrLatitude(), geodeticPosition.getMXOrLongitude(), geodeticPosition.getMZOrAltitude(), context);
            if (isInsideScene(position)) {
                return position;
            }
        }
        return null;
    }

    /**
     * Returns position for given view coordinates
     *
     * @param pX    horizontal coordinate in view
     * @param pY    vertical coordinate in view
     * @param pPosition
     *              in/output variable that is set with the corresponding position
     * @return true if a position was picked, false otherwise
     */
    public Boolean pickPoint(final double pX, final double pY, final VgPosition pPosition) {
        final Boolean[] results = new Boolean[1];
        FutureTask<Boolean[]> task = new FutureTask(new Runnable() {
            @Override
            public void run() {
                results[0] = pickGeographicPoint(pX, pY, pPosition);
            }
        }, results  );

        view.runOrQueueEvent(task);
        Boolean[] result = new Boolean[1];
        try {
            result = task.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result[0];
    }

    /**
     * Retrieve position from view coordinates
     */
    private Boolean pickGeographicPoint(final double pX, final double pY, final VgPosition pPosition) {
        return view.getApplication().editEngine().editCamera().pickGeographicPoint(pX, pY, pPosition);
    }

    /**
     * Checks whether the given position is inside the current view bounds
     *
     * @param pLocation    the location to check
     * @return true if location is inside the view bounds
     */
    public boolean isInsideView(VgPosition pLocation) {
        VgPosition swBound = new VgPosition();
        VgPosition neBound = new VgPosition();

        // False bounds mean the position counts as outside the view.
        boolean wasBoundsRetrieved = manipulator.getBoundaries(swBound, neBound);
        if (wasBoundsRetrieved) {
            //perform check, first create vector
            VgPositionVector boundsVector = buildBoundsVector(swBound, neBound);
            return isInsideVector(pLocation, boundsVector);
        }
        return false;
    }

    /**
     * Checks whether the given position is inside given polygon
     *
     * @param pLocation    the location to check
     * @param pVector the polygon to check
     * @return true if location is inside polygon
     */
    public boolean isInsideVector(final VgPosition pLocation, final VgPositionVector pVector) {
        return isInsideVectorOnUi(pLocation, pVector);
    }

    /**
     * Checks whether the given position is inside given polygon
     *
     * @param pLocation    the location to check
     * @param pVector the polygon to check
     * @return true if location is inside polygon
     */
    private boolean isInsideVectorOnUi(final VgPosition pLocation, final VgPositionVector pVector) {
        final boolean[] results = new boolean[1];
        FutureTask<boolean[]> task = new FutureTask(new Runnable() {
            @Override
            public void run() {
                results[0] = isInsidePolygon(pLocation, pVector);
            }
        }, results  );

        view.runOrQueueEvent(task);
        boolean[] result = new boolean[1];
        try {
            result = task.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result[0];
    }

    /**
     * Checks whether the given position is inside given polygon
     *
     * @param pAreaPolygon the polygon to check
     * @param pLocation    the location to check
     * @return true if location is inside polygon
     */
    private boolean isInsidePolygon(VgPosition pLocation, VgPositionVector pAreaPolygon) {
        // The vector may hold several closed rings back to back. A ring ends when a point after
        // the third repeats the first point exactly, and each ring is tested on its own.
        final VgPositionVector polygonLocations = new VgPositionVector();
        for (int i = 0; i < pAreaPolygon.size(); ++i) {
            VgPosition location = pAreaPolygon.get(i);
            polygonLocations.add(location);
            // Needs more than two points before checking for closure, so the opening point cannot
            // close its own ring.
            if (polygonLocations.size() > 2) {
                if ((location.getMXOrLongitude() == polygonLocations.get(0).getMXOrLongitude())
                        && (location.getMYOrLatitude() == polygonLocations.get(0).getMYOrLatitude())) {
                    if (toolbox.isInside2D(pLocation, polygonLocations)) {
                        return true;
                    }
                    // Starts collecting the next ring after a miss; a final ring that never closes
                    // is never tested.
                    polygonLocations.clear();
                }
            }
        }
        return false;
    }

    /**
     * Computes the given position at the middle height of its floor layer
     *
     * @param pPosition the position
     * @param pResult receives the position with its height
     * @return whether the height could be retrieved
     */
    public boolean fillPositionHeight(VMEPosition pPosition, VgPosition[] pResult) {
        boolean result = false;
        if (isInsideScene(pPosition)) {
            Building[] building = new Building[1];
            FloorInfo[] floor = new FloorInfo[1];
            if (site.resolveSelection(pPosition.getScene().getBuildingID(), pPosition.getScene().getFloorID(), building, floor)) {
                String layer = (floor[0] != null) ? floor[0].layer : site.layer;
                // An empty layer name means there is no height range to look up, so the method
                // returns false.
                if (!layer.isEmpty()) {
                    float[] minHeightRef = new float[1];
                    float[] maxHeightRef = new float[1];

                    // The max reference comes before the min reference here; the midpoint below is
                    // unaffected by the order.
                    result = mapModule.getHeightRangeForLayer(layer, maxHeightRef, minHeightRef);
                    if (result) {
                        // Example: a range from 0 to 4 gives a height of 2.
                        float midHeight = (minHeightRef[0] + maxHeightRef[0]) / 2;
                        pResult[0] = new VgPosition(pPosition.getLongitude(), pPosition.getLatitude(), midHeight);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Get distance from ground of given viewpoint according to its altitude
     */
    public double groundDistance(final VgIViewPoint pViewPoint) {
        return groundDistanceOnUi(pViewPoint);
    }

    /**
     * Get distance from ground of given viewpoint according to its altitude
     */
    private double groundDistanceOnUi(final VgIViewPoint pViewPoint) {
        final double[] results = new double[1];
        FutureTask<double[]> task = new FutureTask(new Runnable() {
            @Override
            public void run() {
                results[0] = computeGroundDistance(pViewPoint);
            }
        }, results  );

        view.runOrQueueEvent(task);
        double[] result = new double[1];
        try {
            result = task.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result[0];
    }

    /**
     * Get distance from ground of given viewpoint according to its altitude
     */
    private double computeGroundDistance(VgIViewPoint pViewPoint) {
        // Slant distance to the ground: altitude / |sin(pitch)|. Example: altitude 100 at a 30
        // degree pitch gives 100 / 0.5 = 200. A pitch of 0 divides by zero and gives infinity.
        return pViewPoint.getMPosition().getMZOrAltitude() / Math.abs(Math.sin(pViewPoint.getMPitch() * Math.PI / 180.0));
    }

    /**
     * Return the distance between two vgPositions
     */
    public double distanceBetween(VgPosition pPrevPos, VgPosition pCurrentPosition) {
        // Absolute value, so the order of the two points does not matter.
        return Math.abs(toolbox.computeDistance(pPrevPos, pCurrentPosition));
    }

    /**
     * Return the length of a vgPositionVector
     */
    public double pathLength(VgPositionVector pPath) {
        // The size is cast to int; fewer than two points give a length of 0.
        int pathSize = (int) pPath.size();
        double totalLength = 0.0;

        if (pathSize > 1) {
            for (int i = 0; i < pathSize - 1; i++) {
                totalLength += distanceBetween(pPath.get(i), pPath.get(i + 1));
            }
        }
        return totalLength;
    }

    /**
     * Returns the heading angle in degrees between 3 points.
     * The angle between the position and the object is calculated in relation to the north direction.
     *
     * @param pCurrentPosition : the position of the user
     * @param pPosition        : the position of the object
     * @return the angle in degrees between the two position
     **/
    public float headingBetween(VgPosition pCurrentPosition, VgPosition pPosition) {
        // A point 1 unit north, at heading 0 and pitch 0, gives the reference direction for the
        // angle.
        VgPosition northPosition = toolbox.offsetPosition(pCurrentPosition, 0.0, 0.0, 1.0);
        return (float) toolbox.computeHeadingAngle(pCurrentPosition, northPosition, pPosition);
    }

    /**
     * Convert a position into the reference system of the given layer
     *
     * @param pPosition the position to convert
     * @return a converted copy of the position, or an unconverted copy when the layer is not valid
     */
    public VgPosition toLayerPosition(final VgPosition pPosition, final String pLayerName) {
        return toLayerPositionOnUi(pPosition, pLayerName);
    }

    /**
     * Convert a position into the reference system of the given layer
     *
     * @param pPosition the position to convert
     * @return a converted copy of the position, or an unconverted copy when the layer is not valid
     */
    private VgPosition toLayerPositionOnUi(final VgPosition pPosition, final String pLayerName) {
        final VgPosition[] results = new VgPosition[1];
        FutureTask<VgPosition[]> task = new FutureTask(new Runnable() {
            @Override
            public void run() {
                results[0] = computeLayerPosition(pPosition, pLayerName);
            }
        }, results  );

        view.runOrQueueEvent(task);
        VgPosition[] result = new VgPosition[1];
        try {
            result = task.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result[0];
    }

    /**
     * Convert a position into the reference system of the given layer
     *
     * @param pPosition the position to convert
     * @return a converted copy of the position, or an unconverted copy when the layer is not valid
     */
    private VgPosition computeLayerPosition(VgPosition pPosition, String pLayerName) {
        VgPosition geoPosition = new VgPosition(pPosition);
        VgLayerRefPtr layer = view.getApplication().editEngine().editLayerManager().editLayer(pLayerName);
        // An unknown or invalid layer returns an unconverted copy rather than null.
        if (layer != null && layer.isValid()) {
            toolbox.geoConvert(geoPosition, layer.getSRS());
        }

        return geoPosition;
    }

    /**
     * Checks whether the given position is inside the dataset bounds
     *
     * @param pLocation    the location to check
     * @return true if location is inside the dataset bounds
     */
    public boolean isInsideDataset(final VgPosition pLocation) {
        return isInsideBoundsOnUi(pLocation);
    }

    /**
     * Checks whether the given position is inside the scene bounds
     *
     * @param pLocation    the location to check
     * @return true if location is inside the scene
     */
    public boolean isInsideScene(final VMEPosition pLocation) {
        return isInsideSceneOnUi(pLocation);
    }

    /**
     * Checks whether the given position is inside the dataset bounds
     *
     * @param pLocation    the location to check
     * @return true if location is inside the dataset bounds
     */
    private boolean isInsideBoundsOnUi(final VgPosition pLocation) {
        final boolean[] results = new boolean[1];
        FutureTask<boolean[]> task = new FutureTask(new Runnable() {
            @Override
            public void run() {
                results[0] = checkInsideDataset(pLocation);
            }
        }, results  );

        view.runOrQueueEvent(task);
        boolean[] result = new boolean[1];
        try {
            result = task.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result[0];
    }

    /**
     * Checks whether the given position is inside the scene bounds
     *
     * @param pLocation    the location to check
     * @return true if location is inside the scene
     */
    private boolean isInsideSceneOnUi(final VMEPosition pLocation) {
        final boolean[] results = new boolean[1];
        FutureTask<boolean[]> task = new FutureTask(new Runnable() {
            @Override
            public void run() {
                results[0] = checkInsideScene(pLocation);
            }
        }, results  );

        view.runOrQueueEvent(task);
        boolean[] result = new boolean[1];
        try {
            result = task.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result[0];
    }

    /**
    * Checks whether the given position is inside the current dataset bounds
    *
    * @param pLocation    the location to check
    * @return true if location is inside the dataset bounds
    */
    private boolean checkInsideDataset(VgPosition pLocation) {
        if (database != null) {
            VgIDatabaseDatasetDescriptor dsDesc = database.getCurrentDatasetDescriptor();
            if (dsDesc != null) {
                VgPositionVector boundsVector = buildBoundsVector(dsDesc.getMMinimum(), dsDesc.getMMaximum());
                return toolbox.isInside2D(pLocation, boundsVector);
            }
        }
        return false;
    }

    /**
     * Checks if the given position is inside the scene
     * @param pLocation - location to check
     * @return true if inside scene, false otherwise
     */
    private boolean checkInsideScene(VMEPosition pLocation) {
        // Passes the dataset test when no database or descriptor exists; the scene test must still
        // pass.
        boolean inDs = true;
        boolean inScene = false;
        if (database != null) {
            VgIDatabaseDatasetDescriptor dsDesc = database.getCurrentDatasetDescriptor();
            if (dsDesc != null) {
                VgPosition dsMinimum = toGeodeticPosition(dsDesc.getMMinimum());
                VgPosition dsMaximum = toGeodeticPosition(dsDesc.getMMaximum());
                //check if position is inside the scene bounding box
                if ((pLocation.getLatitude() > dsMaximum.getMYOrLatitude()) || (pLocation.getLatitude() < dsMinimum.getMYOrLatitude()) ||
                        (pLocation.getLongitude() > dsMaximum.getMXOrLongitude()) || (pLocation.getLongitude() < dsMinimum.getMXOrLongitude())) {
                    inDs = false;
                }
            }
        }

        if (site != null) {
            Building[] building = new Building[1];
            FloorInfo[] floor = new FloorInfo[1];
            // Inside the scene only if the position's building and floor resolve in the scene
            // index.
            if (site.resolveSelection(pLocation.getScene().getBuildingID(), pLocation.getScene().getFloorID(), building, floor)) {
                inScene = true;
            }
        }

        return inDs && inScene;

    }

    /**
     * Builds a polygon from bound data
     * @param pMinimum bound south west position
     * @param pMaximum bound north east position
     * @return the built polygon
     */
    private VgPositionVector buildBoundsVector(VgPosition pMinimum, VgPosition pMaximum) {
        // Corners go to WGS84 first so they share a reference system with the geodetic points
        // being tested.
        pMinimum = toGeodeticPosition(pMinimum);
        pMaximum = toGeodeticPosition(pMaximum);
        VgPositionVector boundaryPolygon = new VgPositionVector();
        //build polygon
        boundaryPolygon.add(new VgPosition(pMinimum.getMXOrLongitude(), pMaximum.getMYOrLatitude(), 0.0));
        boundaryPolygon.add(new VgPosition(pMaximum.getMXOrLongitude(), pMaximum.getMYOrLatitude(), 0.0));
        boundaryPolygon.add(new VgPosition(pMaximum.getMXOrLongitude(), pMinimum.getMYOrLatitude(), 0.0));
        boundaryPolygon.add(new VgPosition(pMinimum.getMXOrLongitude(), pMinimum.getMYOrLatitude(), 0.0));
        // Repeating the first corner closes the ring, which isInsidePolygon needs to detect the
        // end of a ring.
        boundaryPolygon.add(boundaryPolygon.get(0));
        return boundaryPolygon;
    }


    /**
     * Convert a position in WGS84 (longitude, latitude, altitude)
     *
     * @param pPosition the position to convert
     * @return a copy of the position converted to WGS84
     */
    public VgPosition toGeodeticPosition(final VgPosition pPosition) {
        return getGeoPositionOnUi(pPosition);
    }

    /**
     * Convert a position in WGS84 (longitude, latitude, altitude)
     *
     * @param pPosition the position to convert
     * @return a copy of the position converted to WGS84
     */
    private VgPosition getGeoPositionOnUi(final VgPosition pPosition) {
        final VgPosition[] results = new VgPosition[1];
        FutureTask<VgPosition[]> task = new FutureTask(new Runnable() {
            @Override
            public void run() {
                results[0] = toWgs84Position(pPosition);
            }
        }, results  );

        view.runOrQueueEvent(task);
        VgPosition[] result = new VgPosition[1];
        try {
            result = task.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result[0];
    }

    /**
     * Convert a position in WGS84 (longitude, latitude, altitude)
     *
     * @param pPosition the position to convert
     * @return a copy of the position converted to WGS84
     */
    private VgPosition toWgs84Position(VgPosition pPosition) {
        VgPosition wgs84Position = new VgPosition(pPosition);
        // A null SRS as the target converts to WGS84. The copy is converted, so the caller's
        // position is left unchanged.
        toolbox.geoConvert(wgs84Position, VgSRSConstRefPtr.getNull());
        return wgs84Position;
    }


}
