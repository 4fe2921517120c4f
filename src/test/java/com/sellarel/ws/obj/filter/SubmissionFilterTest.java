/*
 * Checks a SubmissionFilter built from a request map, where "Y" turns on the exclude flag and the
 * done-request bounds are read as local time. Also checks that the filter's bound comparisons are
 * strict.
 */
package com.sellarel.ws.obj.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class SubmissionFilterTest {

    @Test
    public void requestMapGivesIdFlagAndLocalTimeBounds() {
        Map<String, Object> m = new HashMap<>();
        m.put("lsnId", 7);
        m.put("excludeAllDone", "Y");
        m.put("minDoneReqDtm", "2024-01-02T03:04:05");
        // This value has no "T" and no seconds, so it is not parsed and the max bound stays null.
        m.put("maxDoneReqDtm", "2024-01-02 03:04");
        SubmissionFilter f = new SubmissionFilter(m);
        assertEquals(7, f.getLsnId());
        assertTrue(f.isExcludeAllDone());
        // GregorianCalendar counts months from 0 and uses the default time zone, so the expected
        // millis are local time.
        assertEquals(Long.valueOf(new GregorianCalendar(2024, 0, 2, 3, 4, 5).getTimeInMillis()), f.getMinDoneReqDtmMillis());
        assertNull(f.getMaxDoneReqDtmMillis());
    }

    @Test
    public void boundsAreStrictAndUnsetBoundsNeverMatch() {
        SubmissionFilter f = new SubmissionFilter(1);
        // When no minimum is set, no date counts as before it.
        assertFalse(f.isBeforeMinDoneReqDtm(new Date(0)));
        f.setMinDoneReqDtmMillis(1000L);
        f.setMaxDoneReqDtmMillis(2000L);
        assertTrue(f.isBeforeMinDoneReqDtm(new Date(999)));
        // The bounds are strict: a date equal to a bound is neither before the minimum nor after
        // the maximum, and null is never after the maximum.
        assertFalse(f.isBeforeMinDoneReqDtm(new Date(1000)));
        assertTrue(f.isAfterMaxDoneReqDtm(new Date(2001)));
        assertFalse(f.isAfterMaxDoneReqDtm(new Date(2000)));
        assertFalse(f.isAfterMaxDoneReqDtm(null));
    }
}
