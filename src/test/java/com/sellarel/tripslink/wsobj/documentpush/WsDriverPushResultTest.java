/*
 * Building a driver push result from its three values leaves its submit request id and its
 * document id null.
 */
package com.sellarel.tripslink.wsobj.documentpush;

import static org.junit.Assert.assertNull;

import org.junit.Test;

public class WsDriverPushResultTest {

    @Test
    public void resultConstructorLeavesRequestAndDocUnset() {
        WsDriverPushResult r = new WsDriverPushResult(3, true, "ok");
        assertNull(r.getSubmitReqId());
        assertNull(r.getDocId());
    }
}
