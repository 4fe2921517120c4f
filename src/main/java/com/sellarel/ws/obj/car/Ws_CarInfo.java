package com.sellarel.ws.obj.car;

/**
 * A car on the road: its id, its driver's display id and its position.
 */
public class Ws_CarInfo {
    private String carId;
    private String drvrDsplId;
    private double lat;
    private double lon;

    public String getCarId() {
        return carId;
    }

    public String getDrvrDsplId() {
        return drvrDsplId;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }
}
