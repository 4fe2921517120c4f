package com.sellarel.ws.obj.airport;

/**
 * An airport the user can pick as an address: its code (e.g. "JFK"), name and position.
 */
public class Ws_AirportInfo {
    private String code;
    private String name;
    private double latitude;
    private double longitude;

    public String getCode() {
        return code;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * "JFK - John F. Kennedy International", the text of the address made from it.
     */
    @Override
    public String toString() {
        return code + " - " + name;
    }
}
