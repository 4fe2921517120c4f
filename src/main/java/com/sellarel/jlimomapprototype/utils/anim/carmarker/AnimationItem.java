/*
 * Turns one car update's GPS track into a marker animation on a Google Map: the coordinates are
 * projected to x/y, corners are rounded with Bezier points, each position gets a smoothed bearing
 * and a timestamp, and an AnimatorSet then plays one 0-to-1 segment per pair of neighbouring
 * positions. The bearing history (prevOutputBearing, lastBearing) carries over between calls to
 * updateAndAnimate, so consecutive updates turn without a jump. The update listener moves and
 * rotates the marker, so setMarker has to run before an animated update. The end listener calls
 * the callback without a null check, so setAnimatorItemCallback has to run before any set ends.
 */
package com.sellarel.jlimomapprototype.utils.anim.carmarker;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.sellarel.jlimomapprototype.utils.GPSUtils;
import com.sellarel.jlimomapprototype.utils.Logger;
import com.sellarel.jlimomapprototype.utils.MathUtils;
import com.sellarel.ws.obj.Ws_LatLng;
import com.sellarel.ws.obj.car.Ws_CarInfo;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class AnimationItem {


    public static final String TAG = AnimationItem.class.getName();

    /**
     * isReadyToRemove answers true only once the count it read is above this, so the first four
     * calls return false and the fifth and later return true.
     */
    private static final int MAX_PREREMOVE_CALLS_COUNT = 3;
    /**
     * Rebuilt by every update; the latitude and longitude fields hold projected x and y until they
     * are converted back, after the bearings are computed.
     */
    private List<MarkerPosition> animationData;
    private AnimatorSet animator;
    // The set's segment animators in play order, for the update listener to find its segment.
    private List<Animator> segmentAnimators;
    private AnimatorItemCallback callback;
    private Ws_CarInfo localCarInfo;
    /**
     * lastValue and currentIndex record the last update the listener applied, so repeats of the
     * same segment and value are skipped.
     */
    private double lastValue;
    private int currentIndex;
    private GoogleMap map;

    /**
     * Output bearings of the previous update only, prepended to this update's input so smoothing
     * has history across the boundary.
     */
    private double[] prevOutputBearing;
    private int preremoveCallsCount;
    private Marker marker;
    private boolean isAnimationFinished = false;
    /**
     * Last smoothed bearing of the previous update, used as this update's starting bearing.
     */
    private Double lastBearing = null;


    AnimationItem(GoogleMap map) {
        animationData = new ArrayList<>();
        lastValue = 0;
        // Segment 1 ends at node 1, the first index the update listener reads.
        currentIndex = 1;
        preremoveCallsCount = 0;
        this.map = map;
    }

    /**
     * The counter is never reset here, so once true it stays true.
     */
    public boolean isReadyToRemove() {
        // compares the count before this call
        if (preremoveCallsCount++ > MAX_PREREMOVE_CALLS_COUNT) {
            return true;
        }
        return false;
    }

    public Marker getMarker() {
        return marker;
    }

    void setMarker(Marker marker) {
        this.marker = marker;
    }

    public Ws_CarInfo getCarInfo() {
        return localCarInfo;
    }

    public boolean isAnimationFinished() {
        return isAnimationFinished;
    }

    /**
     * Does nothing for a null car or a null or empty coordinate list; otherwise the animation runs
     * over the GPS interval deltaT and only starts when doAnimation is true.
     */
    public void updateAndAnimate(Ws_CarInfo carInfo, boolean doAnimation) {

        if (carInfo == null) {
            return;
        }

        if (carInfo.getCoordList() == null) {
            return;
        }

        if (carInfo.getCoordList().size() == 0 ) {
            return;
        }

        long prevTime;

        if (carInfo.getPrevGpsDtm() == null) {
            prevTime = 0;
        } else {
            prevTime = carInfo.getPrevGpsDtm().getTime();

        }

        long currTime = carInfo.getGpsDtm().getTime();

        // no previous GPS time: assume 5 seconds before the current one
        if (prevTime == 0) {
            prevTime = currTime - 5 * 1000;
        }

        // Replaces the previous positions; the old set still refers to this list until it is
        // cancelled below.
        localCarInfo = carInfo;
        animationData.clear();
        List<Ws_LatLng> coords;
        coords = carInfo.getCoordList();

        // check speed

        long deltaT = currTime - prevTime;
        // Milliseconds to hours: a 5000 ms interval gives about 0.00139 h.
        double deltaT_hour = ((double) deltaT) / (3600.0 * 1000.0);
        double avg_speed = 0;
        double dist = 0;
        for (int i = 0; i < coords.size() - 1; i++) {///пересчет маршрута
            double lat1 = coords.get(i).getLat();
            double lng1 = coords.get(i).getLon();
            double lat2 = coords.get(i + 1).getLat();
            double lng2 = coords.get(i + 1).getLon();
            dist += GPSUtils.distFrom(lat1, lng1, lat2, lng2) / 1000;
        }
        // Summed distFrom divided by 1000, per hour; for example 0.2 over 0.00139 h gives about
        // 144, which is above 100.
        avg_speed = dist / deltaT_hour;
        if (deltaT_hour > 0 && avg_speed > 100) {///вот такую среднюю скорость возьмем
            // A track that moves too fast is reduced to its first and last point, so the marker
            // goes straight between them.
            if (coords.size() > 2) {
                Ws_LatLng last = coords.get(coords.size() - 1);
                Ws_LatLng first = coords.get(0);
                coords.clear();
                coords.add(first);
                coords.add(last);
            }

        }
        // x comes from latitude and y from longitude via GPSUtils.
        List<Point> nodes = new LinkedList<>();

        for (Ws_LatLng coord : coords) {
            nodes.add(new Point(GPSUtils.lat2X(coord.getLat()), GPSUtils.lng2Y(coord.getLon())));
        }

        int size = nodes.size();


        // With one node only that node is added; with two, both; with n of three or more, node 0,
        // a curve around each middle node and the last node.
        for (int i = 0; i < size; i++) {
            Point current = nodes.get(i);
            Point next;
            if (i + 1 < size)
                next = nodes.get(i + 1);
            else
                next = null;
            Point next2;
            if (i + 2 < size)
                next2 = nodes.get(i + 2);
            else
                next2 = null;

            if (i == 0 && next != null) {
                animationData.add(new MarkerPosition(current.x, current.y, 0, 0));
            }

            // A middle node exists, so the corner at next is rounded between a point A on the
            // segment into it and a point B on the segment out of it.
            if (current != null && next != null && next2 != null) {
                double distToNext = GPSUtils.distFrom(GPSUtils.X2Lat(next.x), GPSUtils.Y2Lng(next.y),
                        GPSUtils.X2Lat(current.x), GPSUtils.Y2Lng(current.y));

                Point curveApoint;
                // Short in-segments put A at the midpoint; longer ones put A at 90 percent, close
                // to the corner.
                if (distToNext <= 5) {
                    curveApoint = new Point(
                            current.x + (next.x - current.x) * 0.5,
                            current.y + (next.y - current.y) * 0.5);
                } else {/// по хорошему - в этом случае надо бы добавить еще одно промежуточное положение.
                    curveApoint = new Point(
                            current.x + (next.x - current.x) * 0.9,
                            current.y + (next.y - current.y) * 0.9);
                }

                double distToNext2 = GPSUtils.distFrom(GPSUtils.X2Lat(next.x), GPSUtils.Y2Lng(next.y),
                        GPSUtils.X2Lat(next2.x), GPSUtils.Y2Lng(next2.y));

                Point curveBpoint;
                // Likewise B sits at the midpoint of a short out-segment or at 10 percent of a
                // long one, just past the corner.
                if (distToNext2 <= 5) {
                    curveBpoint = new Point(
                            next.x + (next2.x - next.x) * 0.5,
                            next.y + (next2.y - next.y) * 0.5);
                } else {/// по хорошему - в этом случае надо бы добавить еще одно промежуточное положение.
                    curveBpoint = new Point(
                            next.x + (next2.x - next.x) * 0.1,
                            next.y + (next2.y - next.y) * 0.1);
                }


                List<Point> predPoints = new ArrayList<>(); // curve points: 2 or 5
                predPoints.add(curveApoint);
                // When either segment is longer than 5 distFrom units, three Bezier points at t =
                // 0.25, 0.5 and 0.75 with next as control point are added, giving 5 points instead
                // of 2.
                if (distToNext > 5 || distToNext2 > 5) {

                    double step = 0.25;

                    for (int t = 1; t <= 3; t++) {
                        double val = t * step;
                        double x = MathUtils.getBezierCurvePoint(curveApoint.x, next.x, curveBpoint.x, val);
                        double y = MathUtils.getBezierCurvePoint(curveApoint.y, next.y, curveBpoint.y, val);
                        predPoints.add(new Point(x, y));
                    }

                }
                predPoints.add(curveBpoint);
                for (int t = 0; t < predPoints.size(); t++) {
                    animationData.add(new MarkerPosition(predPoints.get(t).x, predPoints.get(t).y, 0, 0));
                }
            } else if (current != null) {
                int last = size - 1;
                animationData.add(new MarkerPosition(nodes.get(last).x, nodes.get(last).y, 0, 0));
                break;
            }
        }

        //Calculate bearing, smoothed over 5 values
        double[] stepBearing;
        double[] outputBearing;
        int offset = 0; // сдвиг расчета угола если есть значения от предыдущего запроса
        // Offset is the number of bearings kept from the last update, placed before this update's
        // values.
        if (prevOutputBearing == null) {
            offset = 0;
        } else {
            offset = prevOutputBearing.length;
        }

        // Example: 4 previous bearings and 6 new positions give arrays of 10, with the new values
        // at 4 to 9.
        stepBearing = new double[ animationData.size()+offset];
        outputBearing = new double[ animationData.size()+offset];


        //iteration  рассчет угла как есть  (stepBearing[] )
        if (animationData.size() > 0) {
            double retBearing;

            // Starting bearing: the last smoothed one from the previous update, else the first
            // position's bearing, else the car's reported bearing.
            if (lastBearing != null) {
                retBearing = lastBearing;//from  previous update
            } else if (animationData.get(0).getBearing() != 0) {
                retBearing = animationData.get(0).getBearing();
            } else {
                retBearing = carInfo.getBearing();
            }

            // Maps -180..0 to 180..360 so all bearings are in 0..360.
            if ((retBearing < 0) && (retBearing >= -180)) {
                retBearing += 360;
            }
            stepBearing[offset+ 0] = retBearing;
            outputBearing[offset+0] = retBearing;
        }

// первая итерация - рассчитали в предыдущем цикле
        for (int i = stepBearing[offset]==0 ? 0 : 1; i < animationData.size(); i++) {
            // A starting bearing of exactly 0 is recomputed from the geometry, otherwise index 0
            // keeps it; each position except the last takes the angle towards the next one.
            if (i < animationData.size() - 1) {
                double currentLatitude, currentLongtude, nextLatitude, nextLongtude;
                currentLatitude = animationData.get(i).getLatitude();
                currentLongtude = animationData.get(i).getLongitude();
                nextLatitude = animationData.get(i + 1).getLatitude();
                nextLongtude = animationData.get(i + 1).getLongitude();
                // angle from the latitude axis towards the longitude axis

                double bearRadians = Math.atan2(
                        (nextLongtude - currentLongtude),
                        (nextLatitude - currentLatitude));
                // Coordinates are still projected here, so the angle is measured in the x/y plane;
                // atan2(1, 1) gives 45.
                double bearDegree = (Math.toDegrees(bearRadians));
                if ((bearDegree < 0) && (bearDegree >= -180)) {
                    bearDegree += 360;
                }
                // At i = 0 an exact multiple of 45 is kept, as there is nothing before it to copy.
                stepBearing[offset+i] = bearDegree;
                // on multiples of 45 degrees keep the previous bearing
                if (i > 0 && (bearDegree == 0 || bearDegree == 90 || bearDegree == 180 || bearDegree == 270 ||
                        bearDegree == 45 || bearDegree == 135 || bearDegree == 225 || bearDegree == 315))
                    stepBearing[offset+i] = stepBearing[offset+i - 1];
            } else {
                //copy
                if (animationData.size() > 1)
                    stepBearing[offset + i ] = stepBearing[offset+i - 1];
            }
        }

        //start transform to outputBearing
        //copy prev outputBearing
        if ( offset > 0) {
            // Done after the loop so the loop's copies from i - 1 at the first new index read only
            // new values.
            System.arraycopy(prevOutputBearing, 0, stepBearing, 0, offset);
        }

        // The whole array, history included, goes into smoothDegree2 with window 5, so the first
        // new bearings are blended with the previous ones.
        MathUtils.smoothDegree2(stepBearing, outputBearing, 5);

        //make only positive values
        for (int i = 0; i < outputBearing.length; i++) {
            if (outputBearing[i] < 0)
                outputBearing[i] = 360 + outputBearing[i];
        }
        //fill data
        for (int i = 0; i < animationData.size(); i++) {
            // Only the new part, from offset on, is written to the positions.
            animationData.get(i).setBearing(outputBearing[offset + i]);
        }

        //remember last result
        if (outputBearing.length > 0) {
            // The array is empty only if there were no positions and no history.
            lastBearing = outputBearing[outputBearing.length - 1];
        } else {
            lastBearing = null;
        }

        for (int i = 0; i < animationData.size(); i++) {
            Logger.print("LSBearing", " new bearing = " + animationData.get(i).getBearing());
        }

        // Only this update's bearings are kept, so the offset is always the previous update's
        // position count, not a growing total.
        prevOutputBearing = new double[outputBearing.length - offset];
        System.arraycopy(outputBearing, offset, prevOutputBearing, 0, outputBearing.length - offset);


        //Convert back to latitude and longitude
        for (int i = 0; i < animationData.size(); i++) {
            // Back from projected x/y to degrees, so distances and the marker use real
            // coordinates.
            animationData.get(i).setLatitude(GPSUtils.X2Lat(animationData.get(i).getLatitude()));
            animationData.get(i).setLongitude(GPSUtils.Y2Lng(animationData.get(i).getLongitude()));
        }

        // Total path length, the denominator that shares deltaT out among segments.
        dist = 0;
        for (int i = 0; i < animationData.size(); i++) {
            if (i < animationData.size() - 1) {
                double lat1 = animationData.get(i).getLatitude();
                double lng1 = animationData.get(i).getLongitude();
                double lat2 = animationData.get(i + 1).getLatitude();
                double lng2 = animationData.get(i + 1).getLongitude();
                dist += GPSUtils.distFrom(lat1, lng1, lat2, lng2);
            }
        }
        //Calculate timestamps
        for (int i = 0; i < animationData.size(); i++) {
            // Times are shared in proportion to segment length: segments 30, 10 and 10 over 5000
            // ms give 0, 3000, 4000 and 5000.
            if (i == 0) {

                animationData.get(i).setTimeStamp(0);
            }
            if (i == animationData.size() - 1) {

                // The last position is forced to deltaT, so truncation from the long cast is
                // absorbed by the last segment.
                animationData.get(i).setTimeStamp(deltaT);
            } else {

                double lat1 = animationData.get(i).getLatitude();
                double lng1 = animationData.get(i).getLongitude();
                double lat2 = animationData.get(i + 1).getLatitude();
                double lng2 = animationData.get(i + 1).getLongitude();
                double distFrom = GPSUtils.distFrom(lat1, lng1, lat2, lng2);
                // A zero-length segment gets the same time and so a zero-duration animator.
                if (distFrom == 0) {
                    animationData.get(i + 1).setTimeStamp(animationData.get(i).getTimeStamp());
                } else {
                    animationData.get(i + 1).setTimeStamp(animationData.get(i).getTimeStamp() + (long) ((deltaT * distFrom) / dist));
                }
            }
        }
        //Animate
        if (animator != null) {
            // Stops the previous update's set before its listeners are attached to the new list.
            animator.cancel();
        }
        animator = new AnimatorSet();

        // One segment per neighbouring pair; a single position gives an empty set.
        Animator[] animators = new Animator[animationData.size() - 1];

        for (int i = 0; i < animationData.size() - 1; i++) {
            ValueAnimator segmentAnimator = ValueAnimator.ofFloat(0f, 1f);
            segmentAnimator.setDuration(Math.abs(
                    animationData.get(i + 1).getTimeStamp() -
                            animationData.get(i).getTimeStamp())
            );
            segmentAnimator.addUpdateListener(animatorUpdateListener);

            animators[i] = segmentAnimator;
        }
        // The update listener finds a segment's index by looking up its animator in this list.
        segmentAnimators = Arrays.asList(animators);
        animator.playSequentially(animators);
        animator.addListener(animatorListener);

        // Resets the listener state so the first frame of segment 1 is not mistaken for a repeat.
        if (doAnimation) {
            lastValue = 0;
            currentIndex = 1;
            animator.start();
        }


    }

    /**
     * A running set is ended and dropped before the marker fades out, so no frame moves the marker
     * during the fade.
     */
    public synchronized void removeMarker() {
        Logger.print(TAG, "RemoveMarker was called");
        if (animator != null && animator.isRunning()) { //Cancel anmator before start to remove marker

            Logger.print(TAG, "animator.end() was called,");
            animator.end();
            animator = null;
        }
        if (marker != null) {
            MarkerAnimation.fadeMarkerOut(marker);//fade out marker - this done in short animation
        }
    }

    /**
     * isAnimationFinished is true after the set ends or is cancelled; only an end reports
     * localCarInfo to the callback.
     */
    private Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            isAnimationFinished = false;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            isAnimationFinished = true;
            callback.onAnimationFinished(localCarInfo);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            isAnimationFinished = true;
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
            isAnimationFinished = false;
        }

    };

    /**
     * Each segment animator runs from 0 to 1 in sequence. currentIndex is the node the reporting
     * animator's segment ends at, taken from its place in the set, so a segment that starts at the
     * value the one before ended on (a zero-length one reports 1 at once) still moves it on.
     */
    private ValueAnimator.AnimatorUpdateListener animatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            float value = (Float) valueAnimator.getAnimatedValue();
            // Segment i ends at node i + 1.
            int segmentEnd = segmentAnimators.indexOf(valueAnimator) + 1;
            if (segmentEnd != currentIndex || value != lastValue) {
                currentIndex = segmentEnd;
                lastValue = value;

                // Guards the read of animationData at currentIndex.
                if (currentIndex < animationData.size()) {

                    MarkerPosition currentPosition;
                    MarkerPosition prePosition;
                    //Use interpolation
                    currentPosition = animationData.get(currentIndex);
                    prePosition = animationData.get(currentIndex - 1);

                    // Position moves in a straight line between the two stored points in
                    // proportion to value.
                    double position_lat = prePosition.getLatitude() + (currentPosition.getLatitude() - prePosition.getLatitude()) * value;
                    double position_lng = prePosition.getLongitude() + (currentPosition.getLongitude() - prePosition.getLongitude()) * value;
                    // Bearing is interpolated linearly over the shorter turn between the two stored
                    // angles, so 359 to 1 turns 2 degrees across north.
                    double position_bearing = prePosition.getBearing() + (value) * ((currentPosition.getBearing() - prePosition.getBearing() + 540) % 360 - 180);
                    // Exact 0 and 1 use the stored values, so a 359 to 1 turn lands on 1 rather
                    // than 361.
                    if (value == 0f) {
                        position_lat = prePosition.getLatitude();
                        position_lng = prePosition.getLongitude();
                        position_bearing = prePosition.getBearing();
                    } else if (value == 1f) {
                        position_lat = currentPosition.getLatitude();
                        position_lng = currentPosition.getLongitude();
                        position_bearing = currentPosition.getBearing();
                    }

                    final LatLng position = new LatLng(position_lat, position_lng);
                    // The marker is updated on every accepted frame; marker has to be set
                    // beforehand.
                    marker.setPosition(position);

                    marker.setRotation((float) position_bearing);
                }
            }
        }
    };

    /**
     * A null callback is replaced by one that does nothing.
     */
    void setAnimatorItemCallback(AnimatorItemCallback c) {
        if (c == null) {
            callback = (info) -> {
            };
        } else {
            callback = c;
        }
    }

    /**
     * Mutable x/y pair in the projected plane from GPSUtils.lat2X and lng2Y.
     */
    class Point {
        double x, y;

        public Point() {
        }

        public Point(double x, double y) {
            this.x = x;
            this.y = y;
        }
    }
}
