/*
 * Records one autocomplete session field by field through setters; the class has no getters, so
 * its values are read only from the object as a whole and never through its own methods.
 */
package com.sellarel.ws.obj.geo;

/**
 * One places-autocomplete session as the service bills it: the key used, the typing (keys, total
 * characters, start and end in ms) and the place chosen.
 */
public class PlacesSessionObj {
    private String sessionId;
    private String apiKey;
    private String streetNum;
    private String addrStr;
    private String billTypeCd;
    /**
     * Start and end are plain millisecond counts, so a session that starts at 1000 and ends at
     * 1500 lasted 500 ms.
     */
    private long dtmStart;
    private long dtmEnd;
    /**
     * The setters store any int or string as given, with no range check and no check that the end
     * comes after the start.
     */
    private int keyStrokeCount;
    private int totalCharacterCount;
    private String placeId;

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public void setStreetNum(String streetNum) {
        this.streetNum = streetNum;
    }

    public void setAddrStr(String addrStr) {
        this.addrStr = addrStr;
    }

    public void setBillTypeCd(String billTypeCd) {
        this.billTypeCd = billTypeCd;
    }

    public void setDtmStart(long dtmStart) {
        this.dtmStart = dtmStart;
    }

    public void setDtmEnd(long dtmEnd) {
        this.dtmEnd = dtmEnd;
    }

    public void setKeyStrokeCount(int keyStrokeCount) {
        this.keyStrokeCount = keyStrokeCount;
    }

    public void setTotalCharacterCount(int totalCharacterCount) {
        this.totalCharacterCount = totalCharacterCount;
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }
}
