/*
 * Names a location by a place_id and its provider, both free strings;
 * UberHealthTripRequestParameters keeps one as start_place and one as end_place.
 */
package com.sellarel.api.obj.uber.health;

public class UberHealthPlace {

    private String place_id;
    private String provider;

    public String getPlace_id() {
        return place_id;
    }

    public void setPlace_id(String place_id) {
        this.place_id = place_id;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }
}
