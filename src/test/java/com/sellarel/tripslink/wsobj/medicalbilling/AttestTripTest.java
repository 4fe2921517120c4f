/*
 * The job id reads back what was set. After null is set, reading it throws NullPointerException,
 * which the test expects when the getter unboxes the value.
 */
package com.sellarel.tripslink.wsobj.medicalbilling;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AttestTripTest {

    @Test(expected = NullPointerException.class)
    public void jobIdReadsBackAndNullFailsOnUnboxing() {
        AttestTrip t = new AttestTrip();
        t.setJobId(42);
        assertEquals(42, t.getJobId());
        t.setJobId((Integer) null);
        t.getJobId();
    }
}
