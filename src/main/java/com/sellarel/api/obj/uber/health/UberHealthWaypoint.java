package com.sellarel.api.obj.uber.health;

/**
 * A waypoint or stop of a trip.
 */
public class UberHealthWaypoint {
}
