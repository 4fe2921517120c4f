package com.sellarel.ws.obj;

/**
 * An address of a job: the text shown to the user, its position, and whether it stands for "as
 * directed" (no fixed drop-off) or an airport. The text is made from the building and the street
 * (prepareAddress); an airport address carries its code and the flight; a trip by the hour (BTH)
 * carries its hours.
 */
public class Ws_Address {
    private String address;
    private double lat;
    private double lon;
    private boolean asDirected;
    private boolean airport;
    private String building;
    private String street;
    private String city;
    private String airportCd;
    private String airlineCd;
    private String airline;
    private String flight;
    private String terminal;
    private Boolean inside;
    private String insidePUType;
    private boolean bthAddress;
    private double hours;

    public String getAddress() {
        return address;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public boolean isAsDirected() {
        return asDirected;
    }

    public boolean isAirport() {
        return airport;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public String getBuilding() {
        return building;
    }

    public void setBuilding(String building) {
        this.building = building;
    }

    /**
     * Makes the text again from the building, the street and the city, e.g. "215 Main St, Springfield".
     */
    public void prepareAddress() {
        if (street != null) {
            address = getShortAddress() + (city != null ? ", " + city : "");
        }
    }

    /**
     * The building and the street, else the text.
     */
    public String getShortAddress() {
        if (street == null) {
            return address;
        }
        return building != null && !building.isEmpty() ? building + " " + street : street;
    }

    public String getDisplayString() {
        return address;
    }

    /**
     * True for an address found on a street, false for a point on an unnamed road.
     */
    public boolean isPrecise() {
        return street != null || airportCd != null;
    }

    public String getAirport() {
        return airportCd;
    }

    public void setAirport(String airportCd) {
        this.airportCd = airportCd;
        this.airport = airportCd != null;
    }

    public String getAirlineCd() {
        return airlineCd;
    }

    public String getAirline() {
        return airline;
    }

    public String getFlight() {
        return flight;
    }

    public String getTerminal() {
        return terminal;
    }

    public Boolean getInside() {
        return inside;
    }

    public String getInsidePUType() {
        return insidePUType;
    }

    public boolean isBthAddress() {
        return bthAddress;
    }

    public double getHours() {
        return hours;
    }
}
