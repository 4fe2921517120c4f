/*
 * Checks the builder of UberHealthTripEstimateParameters: setters take latitude then longitude,
 * and build returns the one instance the builder fills, so setter calls after build change an
 * object already handed out.
 */
package com.sellarel.api.obj.uber.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;

public class UberHealthTripEstimateParametersTest {

    @Test
    public void builderFillsTheSameInstanceWithFreshAddresses() {
        Date day = new Date(0);
        List<UberHealthWaypoint> stops = Collections.emptyList();
        UberHealthTripEstimateParameters.Builder b = UberHealthTripEstimateParameters.builder()
                .setPickup(1.0, 2.0).setDropoff(3.0, 4.0).setPickupDay(day).setWaypoints(stops);
        // setPickup(1.0, 2.0) reads back longitude 2.0, so the first argument is latitude; the
        // pickup day ends up in the deferred ride options, and the day and waypoint list are kept
        // by reference.
        UberHealthTripEstimateParameters p = b.build();
        assertEquals(2.0, p.getPickup().getLongitude(), 0.0);
        assertEquals(3.0, p.getDropoff().getLatitude(), 0.0);
        assertSame(day, p.getDeferredRideOptions().getPickupDay());
        assertSame(stops, p.getWaypoints());
        UberHealthAddress first = p.getPickup();
        // Building again returns the same object, and setPickup puts a new address in place of the
        // old one rather than editing it.
        assertSame(p, b.setPickup(5.0, 6.0).build());
        assertNotSame(first, p.getPickup());
        assertEquals(5.0, p.getPickup().getLatitude(), 0.0);
    }

    @Test(expected = NullPointerException.class)
    public void nullCoordinateIsRejected() {
        // A null coordinate throws NullPointerException at once, inside the setter.
        UberHealthTripEstimateParameters.builder().setPickup(1.0, null);
    }

    @Test(expected = NullPointerException.class)
    public void buildWithoutDropoffIsRejected() {
        // build throws NullPointerException when no dropoff was set.
        UberHealthTripEstimateParameters.builder().setPickup(1.0, 2.0).build();
    }
}
