package com.sellarel.ws.obj;

/**
 * An address of a job: the text shown to the user, its position, and whether it stands for "as
 * directed" (no fixed drop-off) or an airport.
 */
public class Ws_Address {
    private String address;
    private double lat;
    private double lon;
    private boolean asDirected;
    private boolean airport;

    public String getAddress() {
        return address;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public boolean isAsDirected() {
        return asDirected;
    }

    public boolean isAirport() {
        return airport;
    }
}
