package com.sellarel.tripslink.wsobj.docform;

/**
 * A field of a document form.
 */
public class WsDocField {

    public WsDocField() {
    }

    /**
     * Copies the fields of o; it has none yet.
     */
    public WsDocField(WsDocField o) {
    }
}
