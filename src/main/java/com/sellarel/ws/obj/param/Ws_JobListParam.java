package com.sellarel.ws.obj.param;

import java.util.Date;

/**
 * Asks for up to count jobs of the customer requested before beforeDtm (null: the newest),
 * only the ones being served when activeOnly.
 */
public class Ws_JobListParam {
    private String deviceId;
    private int custId;
    private int count;
    private Date beforeDtm;
    private boolean activeOnly;

    public Ws_JobListParam(String deviceId, int custId, int count, Date beforeDtm, boolean activeOnly) {
        this.deviceId = deviceId;
        this.custId = custId;
        this.count = count;
        this.beforeDtm = beforeDtm;
        this.activeOnly = activeOnly;
    }
}
