package com.sellarel.api.obj.uber.health;

/**
 * Scheduling details of a trip.
 */
public class UberHealthScheduling {
}
