package com.sellarel.ws.obj.car;

import com.sellarel.ws.obj.Ws_Icon;

/**
 * A car class: its id (e.g. "SD"), description and icon.
 */
public class Ws_CarClass {
    private String carClassId;
    private String carClassDesc;
    private Ws_Icon icon;

    public String getCarClassId() {
        return carClassId;
    }

    public String getCarClassDesc() {
        return carClassDesc;
    }

    public Ws_Icon getIcon() {
        return icon;
    }
}
