package com.sellarel.ws.obj.car;

/**
 * The car serving a job, as the dispatch sends it with the job's info: with its driver's cell and
 * the company (and affiliate billing id) the car rides for.
 */
public class Ws_CarInfoExt extends Ws_CarInfo {
    private String driverCell;
    private String compId;
    private Integer affBlngId;

    public String getDriverCell() {
        return driverCell;
    }

    public String getCompId() {
        return compId;
    }

    public Integer getAffBlngId() {
        return affBlngId;
    }
}
