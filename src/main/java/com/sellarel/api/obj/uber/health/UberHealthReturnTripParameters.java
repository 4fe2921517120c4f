package com.sellarel.api.obj.uber.health;

/**
 * Parameters of a return trip.
 */
public class UberHealthReturnTripParameters {
}
