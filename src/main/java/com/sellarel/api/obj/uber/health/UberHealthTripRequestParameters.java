/*
 * Holds the values for one trip request, from endpoints, stops and scheduling to guest, contacts
 * and return-trip details. Setters only assign, with no checks, so any field may be null and
 * nothing keeps related fields consistent. Many fields have two accessor pairs, one camelCase and
 * one with underscores, that read and write the same field.
 */
package com.sellarel.api.obj.uber.health;

import java.util.List;

public class UberHealthTripRequestParameters {

    /**
     * The start can be given as these coordinates, as start_address, as start_place or as the
     * pickup waypoint; nothing here requires one or checks that they match, so setting only
     * start_address leaves start_latitude null.
     */
    private Double start_latitude;
    private Double start_longitude;
    private String start_address;

    /**
     * The end mirrors the start, with the end coordinates, end_address, end_place and the dropoff
     * waypoint each held independently.
     */
    private Double end_latitude;
    private Double end_longitude;
    private String end_address;

    private String product_id;

    private String fare_id;

    private String expense_memo;
    private String sender_display_name;

    private UberHealthScheduling scheduling;

    private String note_for_driver;

    private UberHealthPlace start_place;
    private UberHealthPlace end_place;

    private UberHealthGuest guest;

    /**
     * A Boolean rather than a boolean, so an unset value stays null and is distinct from an
     * explicit false.
     */
    private Boolean call_enabled;
    private UberHealthContactToNotify[] contacts_to_notify;
    private UberHealthReturnTripParameters return_trip_params;
    private UberHealthWaypoint pickup;
    private UberHealthWaypoint dropoff;
    private List<UberHealthWaypoint> stops;

    public UberHealthGuest getGuest() {
        return guest;
    }

    public void setGuest(UberHealthGuest val) {
        guest = val;
    }

    /**
     * getStartLatitude and getStart_latitude share one field: after setStartLatitude(40.7),
     * getStart_latitude returns 40.7, and a later setStart_latitude(41.0) changes what both
     * return.
     */
    public Double getStartLatitude() {
        return start_latitude;
    }

    public void setStartLatitude(Double val) {
        start_latitude = val;
    }

    public Double getStartLongitude() {
        return start_longitude;
    }

    public void setStartLongitude(Double val) {
        start_longitude = val;
    }

    public String getStartAddress() {
        return start_address;
    }

    public void setStartAddress(String val) {
        start_address = val;
    }

    public Double getEndLatitude() {
        return end_latitude;
    }

    public void setEndLatitude(Double val) {
        end_latitude = val;
    }

    public Double getEndLongitude() {
        return end_longitude;
    }

    public void setEndLongitude(Double val) {
        end_longitude = val;
    }

    public String getEndAddress() {
        return end_address;
    }

    public void setEndAddress(String val) {
        end_address = val;
    }

    /**
     * product_id and fare_id are opaque strings kept as given; no pairing between them is checked
     * here.
     */
    public String getProductId() {
        return product_id;
    }

    public void setProductId(String val) {
        product_id = val;
    }

    public String getFareId() {
        return fare_id;
    }

    public void setFareId(String val) {
        fare_id = val;
    }

    public String getExpenseMemo() {
        return expense_memo;
    }

    public void setExpenseMemo(String val) {
        expense_memo = val;
    }

    public String getSenderDisplayName() {
        return sender_display_name;
    }

    public void setSenderDisplayName(String val) {
        sender_display_name = val;
    }

    public UberHealthScheduling getScheduling() {
        return scheduling;
    }

    public void setScheduling(UberHealthScheduling val) {
        scheduling = val;
    }

    public String getNoteForDriver() {
        return note_for_driver;
    }

    public void setNoteForDriver(String val) {
        note_for_driver = val;
    }

    /**
     * start_place and end_place have only these underscore-named accessors, unlike the coordinate
     * and address fields.
     */
    public UberHealthPlace getStart_place() {
        return start_place;
    }

    public void setStart_place(UberHealthPlace start_place) {
        this.start_place = start_place;
    }

    public UberHealthPlace getEnd_place() {
        return end_place;
    }

    public void setEnd_place(UberHealthPlace end_place) {
        this.end_place = end_place;
    }

    /**
     * These underscore accessors duplicate the camelCase ones above for the same fields, so
     * whichever setter runs last decides the value.
     */
    public Double getStart_latitude() {
        return start_latitude;
    }

    public void setStart_latitude(Double start_latitude) {
        this.start_latitude = start_latitude;
    }

    public Double getStart_longitude() {
        return start_longitude;
    }

    public void setStart_longitude(Double start_longitude) {
        this.start_longitude = start_longitude;
    }

    public String getStart_address() {
        return start_address;
    }

    public void setStart_address(String start_address) {
        this.start_address = start_address;
    }

    public Double getEnd_latitude() {
        return end_latitude;
    }

    public void setEnd_latitude(Double end_latitude) {
        this.end_latitude = end_latitude;
    }

    public Double getEnd_longitude() {
        return end_longitude;
    }

    public void setEnd_longitude(Double end_longitude) {
        this.end_longitude = end_longitude;
    }

    public String getEnd_address() {
        return end_address;
    }

    public void setEnd_address(String end_address) {
        this.end_address = end_address;
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getFare_id() {
        return fare_id;
    }

    public void setFare_id(String fare_id) {
        this.fare_id = fare_id;
    }

    public String getExpense_memo() {
        return expense_memo;
    }

    public void setExpense_memo(String expense_memo) {
        this.expense_memo = expense_memo;
    }

    public String getSender_display_name() {
        return sender_display_name;
    }

    public void setSender_display_name(String sender_display_name) {
        this.sender_display_name = sender_display_name;
    }

    public String getNote_for_driver() {
        return note_for_driver;
    }

    public void setNote_for_driver(String note_for_driver) {
        this.note_for_driver = note_for_driver;
    }

    /**
     * Returns the boxed value; assigning it to a boolean when call_enabled was never set throws
     * NullPointerException.
     */
    public Boolean getCall_enabled() {
        return call_enabled;
    }

    public void setCall_enabled(Boolean call_enabled) {
        this.call_enabled = call_enabled;
    }

    public UberHealthContactToNotify[] getContacts_to_notify() {
        return contacts_to_notify;
    }

    /**
     * Stores the caller's array itself, so later writes into that array change this request, and
     * the getter returns that same array.
     */
    public void setContacts_to_notify(UberHealthContactToNotify[] contacts_to_notify) {
        this.contacts_to_notify = contacts_to_notify;
    }

    public UberHealthReturnTripParameters getReturn_trip_params() {
        return return_trip_params;
    }

    public void setReturn_trip_params(UberHealthReturnTripParameters return_trip_params) {
        this.return_trip_params = return_trip_params;
    }

    /**
     * pickup and dropoff are held apart from the start and end fields, so a request can carry
     * different values in each without any error here.
     */
    public UberHealthWaypoint getPickup() {
        return pickup;
    }

    public void setPickup(UberHealthWaypoint pickup) {
        this.pickup = pickup;
    }

    public UberHealthWaypoint getDropoff() {
        return dropoff;
    }

    public void setDropoff(UberHealthWaypoint dropoff) {
        this.dropoff = dropoff;
    }

    public List<UberHealthWaypoint> getStops() {
        return stops;
    }

    /**
     * Keeps the given list reference, so the stops follow the caller's list order and reflect any
     * later changes made to that list.
     */
    public void setStops(List<UberHealthWaypoint> stops) {
        this.stops = stops;
    }

}
