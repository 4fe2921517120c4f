package com.sellarel.ws.obj.car;

import java.util.List;

/**
 * The price of a trip in one car class: the price with its lines, the hourly rate for a trip by
 * the hour, the amount for the stops and the amount to collect.
 */
public class Ws_CarPrice {
    private String carClassId;
    private double price;
    private double hourlyRate;
    private double collectAmt;
    private double stopsAmt;
    private List<Ws_FareItem> fareItems;

    public String getCarClassId() {
        return carClassId;
    }

    public double getPrice() {
        return price;
    }

    public double getHourlyRate() {
        return hourlyRate;
    }

    public double getCollectAmt() {
        return collectAmt;
    }

    public double getStopsAmt() {
        return stopsAmt;
    }

    public List<Ws_FareItem> getFareItems() {
        return fareItems;
    }
}
