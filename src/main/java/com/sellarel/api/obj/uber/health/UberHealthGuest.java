package com.sellarel.api.obj.uber.health;

/**
 * The guest rider of a trip request.
 */
public class UberHealthGuest {
}
