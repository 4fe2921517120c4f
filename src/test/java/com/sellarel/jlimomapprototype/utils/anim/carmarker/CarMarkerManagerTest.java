package com.sellarel.jlimomapprototype.utils.anim.carmarker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sellarel.jlimomapprototype.fragment.reservation.FakeMap;
import com.sellarel.jlimomapprototype.utils.GsonUtils;
import com.nineoldandroids.animation.ValueAnimator;
import com.sellarel.ws.obj.car.Ws_CarInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CarMarkerManagerTest {

    /** A car that went 200 m due north, then 200 m east (a little north), in the 30 s before its report. */
    static Ws_CarInfo car() {
        return car(0, "[{\"lat\":40.0,\"lon\":-74.0},{\"lat\":40.0018,\"lon\":-74.0},{\"lat\":40.0020,\"lon\":-73.99765}]");
    }

    /** A car's report of the way it went in the 30 s before it, from its heading then. */
    static Ws_CarInfo car(int bearing, String coords) {
        return GsonUtils.fromJson("{\"carId\":\"C1\",\"bearing\":" + bearing + ",\"prevGpsDtm\":" + GsonUtils.toGsonString(new Date(1000))
                + ",\"gpsDtm\":" + GsonUtils.toGsonString(new Date(31000)) + ",\"coordList\":" + coords + "}", Ws_CarInfo.class);
    }

    // the marker starts where the car was and ends where it is, turning east round the corner
    /** Animations a test before left unfinished (its looper was reset) would stall the new ones. */
    @Before
    public void clearAnimations() {
        ValueAnimator.clearAllAnimations();
    }

    @Test
    public void markerFollowsTheCarsWayAndFadesOutWhenTheCarIsGoneFiveTimes() {
        FakeMap map = new FakeMap();
        CarMarkerManager manager = new CarMarkerManager(map.map);
        manager.animateCars(Collections.singletonList(car()));
        assertEquals(40.0, map.markers.get(0).position.latitude, 1e-9);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertTrue(map.markers.get(0).position.toString(), map.markers.get(0).position.latitude > 40.001 && map.markers.get(0).position.latitude < 40.002);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        assertEquals(40.0020, map.markers.get(0).position.latitude, 1e-7);
        assertEquals(-73.99765, map.markers.get(0).position.longitude, 1e-7);
        // the heading is smoothed over the last 5 points, so it is still turning towards the last leg's 82 degrees
        assertTrue(map.markers.get(0).rotation > 20 && map.markers.get(0).rotation < 82);
        List<Ws_CarInfo> none = Collections.emptyList();
        for (int batch = 1; batch <= 4; batch++) {
            manager.animateCars(none);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1, map.shown().size());
        manager.animateCars(none);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0, map.shown().size());
    }

    // 19: heading 340 and then driving 10 degrees east of north, the marker turns across north, never round
    @Test
    public void markerTurnsTheShortWayAcrossNorth() {
        FakeMap map = new FakeMap();
        new CarMarkerManager(map.map).animateCars(Collections.singletonList(car(340,
                "[{\"lat\":40.0,\"lon\":-74.0},{\"lat\":40.0018,\"lon\":-73.9996},{\"lat\":40.0036,\"lon\":-73.9992}]")));
        for (int step = 0; step < 310; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            float rotation = map.markers.get(0).rotation;
            assertTrue(step + ": " + rotation, Math.abs((rotation % 360 + 540) % 360 - 180) < 30);
        }
        assertEquals(40.0036, map.markers.get(0).position.latitude, 1e-7);
    }

    // 33: a car that stood still at the corner (the same point twice) still ends where it is
    @Test
    public void markerEndsWhereTheCarIsAfterAStop() {
        FakeMap map = new FakeMap();
        new CarMarkerManager(map.map).animateCars(Collections.singletonList(car(0, "[{\"lat\":40.0,\"lon\":-74.0},"
                + "{\"lat\":40.0018,\"lon\":-74.0},{\"lat\":40.0018,\"lon\":-74.0},{\"lat\":40.0018,\"lon\":-73.99765}]")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(40.0018, map.markers.get(0).position.latitude, 1e-7);
        assertEquals(-73.99765, map.markers.get(0).position.longitude, 1e-7);
    }
}
