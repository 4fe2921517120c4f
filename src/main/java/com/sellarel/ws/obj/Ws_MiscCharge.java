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
