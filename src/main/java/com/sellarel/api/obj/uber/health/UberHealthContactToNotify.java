package com.sellarel.api.obj.uber.health;

/**
 * A contact to notify about a trip.
 */
public class UberHealthContactToNotify {
}
