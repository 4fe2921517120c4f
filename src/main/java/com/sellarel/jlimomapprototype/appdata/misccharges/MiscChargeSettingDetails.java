package com.sellarel.jlimomapprototype.appdata.misccharges;

import com.sellarel.ws.obj.Ws_MiscChargeLkupItem;
import com.sellarel.ws.obj.Ws_Value;

/**
 * A misc charge as its quantity dialog offers it: the car class's item with the count chosen so
 * far (null when it is not chosen).
 */
public class MiscChargeSettingDetails {
    private final Ws_MiscChargeLkupItem item;
    private final Ws_Value value;

    public MiscChargeSettingDetails(Ws_MiscChargeLkupItem item, Ws_Value value) {
        this.item = item;
        this.value = value;
    }

    public int getMin() {
        return item.getMin();
    }

    public int getMax() {
        return item.getMax();
    }

    public int getStep() {
        return item.getStep();
    }

    public String getType() {
        return item.getType();
    }

    public Ws_Value getValue() {
        return value;
    }

    public String getDescription() {
        return item.getDescription();
    }

    public String getValueDescription() {
        return item.getValueDescription();
    }
}
