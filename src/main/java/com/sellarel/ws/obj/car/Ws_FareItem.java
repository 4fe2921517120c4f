package com.sellarel.ws.obj.car;

/**
 * One line of a price: what it is for (e.g. "Base fare") and its amount.
 */
public class Ws_FareItem {
    private String name;
    private double amount;

    public String getName() {
        return name;
    }

    public double getAmount() {
        return amount;
    }
}
