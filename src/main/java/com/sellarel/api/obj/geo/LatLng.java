package com.sellarel.api.obj.geo;

/**
 * A GPS point.
 */
public class LatLng {
}
