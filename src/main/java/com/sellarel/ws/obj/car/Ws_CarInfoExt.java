package com.sellarel.ws.obj.car;

/**
 * The car serving a job, as the dispatch sends it with the job's info: the car and its driver (with
 * the driver's cell), the company the car rides for; affBlngId above 0 when an affiliate company
 * (compName) serves the job.
 */
public class Ws_CarInfoExt extends Ws_CarInfo {
    private String driverName;
    private String driverCell;
    private String compId;
    private String compName;
    private int affBlngId;
    private String color;
    private String make;
    private String model;
    private String plate;
    private float driverRating;

    public String getDriverName() {
        return driverName;
    }

    public String getDriverCell() {
        return driverCell;
    }

    public String getCompId() {
        return compId;
    }

    public String getCompName() {
        return compName;
    }

    public int getAffBlngId() {
        return affBlngId;
    }

    public String getColor() {
        return color;
    }

    public String getMake() {
        return make;
    }

    public String getModel() {
        return model;
    }

    public String getPlate() {
        return plate;
    }

    public float getDriverRating() {
        return driverRating;
    }
}
