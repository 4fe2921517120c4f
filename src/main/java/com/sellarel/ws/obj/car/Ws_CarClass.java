package com.sellarel.ws.obj.car;

import com.sellarel.ws.obj.Ws_Icon;
import com.sellarel.ws.obj.Ws_MiscChargeLkupItem;

import java.util.List;

/**
 * A car class: its id (e.g. "SD"), description and icon, its details, seats and luggage, and the
 * misc charges it offers.
 */
public class Ws_CarClass {
    private String carClassId;
    private String carClassDesc;
    private Ws_Icon icon;
    private String carClassDescDetail;
    private int passangerQty;
    private int luggageQty;
    private List<Ws_MiscChargeLkupItem> miscChargeList;

    public String getCarClassId() {
        return carClassId;
    }

    public String getCarClassDesc() {
        return carClassDesc;
    }

    public Ws_Icon getIcon() {
        return icon;
    }

    public String getCarClassDescDetail() {
        return carClassDescDetail;
    }

    public int getPassangerQty() {
        return passangerQty;
    }

    public int getLuggageQty() {
        return luggageQty;
    }

    public List<Ws_MiscChargeLkupItem> getMiscChargeList() {
        return miscChargeList;
    }
}
