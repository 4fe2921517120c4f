/*
 * A new push response starts with an empty driver result list that can be added to. Adding a
 * result leaves both the total and the successful driver counts at zero, so those counts are not
 * derived from the list.
 */
package com.sellarel.tripslink.wsobj.documentpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class WsDocumentPushResponseTest {

    @Test
    public void resultsStartEmptyAndCountsStayIndependent() {
        WsDocumentPushResponse r = new WsDocumentPushResponse();
        assertTrue(r.getDriverResults().isEmpty());
        r.getDriverResults().add(new WsDriverPushResult(1, true, null));
        assertEquals(0, r.getTotalDrivers());
        assertEquals(0, r.getSuccessfulDrivers());
    }
}
