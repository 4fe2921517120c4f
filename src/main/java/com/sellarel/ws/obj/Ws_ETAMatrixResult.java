package com.sellarel.ws.obj;

import java.util.List;

/**
 * The driving time of each asked car to a place.
 */
public class Ws_ETAMatrixResult extends Ws_Base {
    private List<Ws_CarETA> carETAList;

    public List<Ws_CarETA> getCarETAList() {
        return carETAList;
    }

    public static class Ws_CarETA {
        private String carId;
        private int timeMin;

        public String getCarId() {
            return carId;
        }

        public int getTimeMin() {
            return timeMin;
        }
    }
}
