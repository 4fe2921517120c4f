package com.sellarel.ws.obj;

/**
 * A misc charge chosen for a reservation (an option such as a child seat): its code, icon, data
 * type ("INT" or "BOOL") and count.
 */
public class Ws_MiscCharge {
    private String code;
    private String icon;
    private String data_type;
    private int count;

    public Ws_MiscCharge() {
    }

    public Ws_MiscCharge(Ws_MiscChargeLkupItem item, int count) {
        this.code = item.getCode();
        this.icon = item.getIcon();
        this.data_type = item.getType();
        this.count = count;
    }

    public String getCode() {
        return code;
    }

    public String getIcon() {
        return icon;
    }

    public String getData_type() {
        return data_type;
    }

    public int getCount() {
        return count;
    }
}
