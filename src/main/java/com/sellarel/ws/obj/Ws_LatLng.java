package com.sellarel.ws.obj;

/**
 * A point on the map.
 */
public class Ws_LatLng {
    private double lat;
    private double lon;

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }
}
