package com.sellarel.ws.obj;

/**
 * A misc charge a car class offers (e.g. a child seat): its code, icon, data type ("INT" for a
 * count from min to max in steps, "BOOL" for one option), the texts shown for it and its amount
 * per unit.
 */
public class Ws_MiscChargeLkupItem {
    private String code;
    private String icon;
    private String type;
    private String description;
    private String valueDescription;
    private int min;
    private int max;
    private int step;
    private double amount;

    public String getCode() {
        return code;
    }

    public String getIcon() {
        return icon;
    }

    public String getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }

    public String getValueDescription() {
        return valueDescription;
    }

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }

    public int getStep() {
        return step;
    }

    public double getAmount() {
        return amount;
    }
}
