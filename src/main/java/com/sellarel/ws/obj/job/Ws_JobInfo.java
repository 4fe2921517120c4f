package com.sellarel.ws.obj.job;

import com.sellarel.ws.obj.car.Ws_CarInfoExt;

/**
 * What the dispatch knows now about a job being served: its current status and the car serving it.
 */
public class Ws_JobInfo {
    private String status;
    private Ws_CarInfoExt carInfo;

    public String getStatus() {
        return status;
    }

    public Ws_CarInfoExt getCarInfo() {
        return carInfo;
    }
}
