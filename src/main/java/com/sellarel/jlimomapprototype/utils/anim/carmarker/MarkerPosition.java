package com.sellarel.jlimomapprototype.utils.anim.carmarker;

/**
 * One point of a car marker's way: where (latitude and longitude, or their projection while the way
 * is computed), which heading (degrees) and when (ms from the way's start).
 */
public class MarkerPosition {
    private double latitude;
    private double longitude;
    private double bearing;
    private long timeStamp;

    public MarkerPosition(double latitude, double longitude, double bearing, long timeStamp) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.bearing = bearing;
        this.timeStamp = timeStamp;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getBearing() {
        return bearing;
    }

    public void setBearing(double bearing) {
        this.bearing = bearing;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }
}
