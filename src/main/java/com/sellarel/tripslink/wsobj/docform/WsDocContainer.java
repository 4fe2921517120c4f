package com.sellarel.tripslink.wsobj.docform;

/**
 * A container of a document form.
 */
public class WsDocContainer {

    public WsDocContainer() {
    }

    /**
     * Copies the fields of o; it has none yet.
     */
    public WsDocContainer(WsDocContainer o) {
    }
}
