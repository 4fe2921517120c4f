/*
 * Holds one driver's numeric id, display id, status code, car id and visibility flag as mutable
 * bean properties, with one plain getter and setter per field and no validation or derived values.
 */
package com.sellarel.tripslink.wsobj.documentpush;

/**
 * Active driver information.
 */
public class WsActiveDriverInfo {
    private Integer driverId;
    private String driverDisplayId;
    private String driverStatusCode;
    private String carId;
    /**
     * This is a boxed Boolean, so it is null until set. Its accessor is named getIsVisible rather
     * than isVisible, and callers that unbox it must check for null first.
     */
    private Boolean isVisible;

    public Integer getDriverId() {
        return driverId;
    }

    public void setDriverId(Integer driverId) {
        this.driverId = driverId;
    }

    public String getDriverDisplayId() {
        return driverDisplayId;
    }

    public void setDriverDisplayId(String driverDisplayId) {
        this.driverDisplayId = driverDisplayId;
    }

    public String getDriverStatusCode() {
        return driverStatusCode;
    }

    public void setDriverStatusCode(String driverStatusCode) {
        this.driverStatusCode = driverStatusCode;
    }

    public String getCarId() {
        return carId;
    }

    public void setCarId(String carId) {
        this.carId = carId;
    }

    public Boolean getIsVisible() {
        return isVisible;
    }

    public void setIsVisible(Boolean isVisible) {
        this.isVisible = isVisible;
    }
}
