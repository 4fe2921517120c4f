/*
 * Checks DriverPayFopBreakdown's running sums, which are expected to be rounded to cents after
 * each addition.
 */
package com.sellarel.api.obj.driver.pay;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DriverPayFopBreakdownTest {

    @Test
    public void addJobCountsAndRoundsSumsToCents() {
        DriverPayFopBreakdown b = new DriverPayFopBreakdown("Cash");
        // In doubles 0.7 + 0.1 is 0.7999999999999999; the exact 0.8 expected for net, like 0.3 for
        // total, shows the rounding.
        b.addJob(0.1, 1.0, 0.7);
        b.addJob(0.2, 2.0, 0.1);
        assertEquals(2, b.getJobsCount());
        assertEquals(0.3, b.getJobsTotalAmt(), 0.0);
        assertEquals(3.0, b.getJobsDueAmt(), 0.0);
        assertEquals(0.8, b.getJobsNetAmt(), 0.0);
    }

    @Test
    public void incTotalAmtSkipsNullAndZeroAndKeepsCount() {
        DriverPayFopBreakdown b = new DriverPayFopBreakdown("Cash");
        // incTotalAmt ignores null and zero and changes only the total amount, so the job count
        // stays 0; only addJob counts jobs.
        b.incTotalAmt(null);
        b.incTotalAmt(0.0);
        assertEquals(0.0, b.getJobsTotalAmt(), 0.0);
        b.incTotalAmt(0.1);
        b.incTotalAmt(0.2);
        assertEquals(0.3, b.getJobsTotalAmt(), 0.0);
        assertEquals(0, b.getJobsCount());
    }
}
