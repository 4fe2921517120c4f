/*
 * Checks DriverPayInv, which gathers a driver's invoice: jobs grouped into per-day totals, a jobs
 * total, transactions, paid amounts, unpaid invoice numbers and balances. Its lists start null and
 * are created by the first non-null add, which is why several tests assert null after an ignored
 * input.
 */
package com.sellarel.api.obj.driver.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class DriverPayInvTest {

    /**
     * Every job is worth 10.0, so a day's total follows from its job count.
     */
    private static DriverPayJob job(LocalDate dt) {
        DriverPayJob job = new DriverPayJob();
        job.setJobDt(dt);
        job.setTotalAmt(10.0);
        return job;
    }

    @Test
    public void companyConstructorStartsAnEmptyJobsTotal() {
        // Only the company constructor starts a jobs total; the no-argument one leaves it null.
        assertEquals(0, new DriverPayInv("C1", "Comp").getJobsTotal().getJobsCount());
        assertNull(new DriverPayInv().getJobsTotal());
    }

    @Test
    public void addJobToJobsTotalCreatesTheTotal() {
        DriverPayInv inv = new DriverPayInv();
        // The first call creates the total and the second adds to it: 1.5 + 1.5 = 3.0.
        inv.addJobToJobsTotal(1.5, 1.0, 0.5);
        inv.addJobToJobsTotal(1.5, 1.0, 0.5);
        assertEquals(2, inv.getJobsTotal().getJobsCount());
        assertEquals(3.0, inv.getJobsTotal().getJobsTotalAmt(), 0.0);
    }

    @Test
    public void addJobGroupsJobsByDateInFirstSeenOrder() {
        // d1 is the later date but is added first and must still be day 0: days keep first-seen
        // order and are not sorted.
        LocalDate d1 = LocalDate.of(2024, 3, 5), d2 = LocalDate.of(2024, 3, 4);
        DriverPayInv inv = new DriverPayInv();
        inv.addJob(job(d1));
        inv.addJob(job(d2));
        inv.addJob(job(d1));
        // A job with no date and a null job are both dropped, leaving two days.
        inv.addJob(job(null));
        inv.addJob(null);
        assertEquals(2, inv.getDayJobs().size());
        assertEquals(d1, inv.getDayJobs().get(0).getJobDt());
        assertEquals(2, inv.getDayJobs().get(0).getCombined().getJobsCount());
        assertEquals(20.0, inv.getDayJobs().get(0).getCombined().getJobsTotalAmt(), 0.0);
        assertEquals(d2, inv.getDayJobs().get(1).getJobDt());
        // addJob fills the day totals but not the invoice's jobs total, which stays null.
        assertNull(inv.getJobsTotal());
    }

    @Test
    public void finishInitJobsMakesALaterSameDateJobANewDay() {
        LocalDate d = LocalDate.of(2024, 3, 4);
        DriverPayInv inv = new DriverPayInv();
        inv.addJob(job(d));
        // After finishInitJobs a job with an already-seen date starts a new day instead of joining
        // the old one, so the call belongs after the last job of the initial load.
        inv.finishInitJobs();
        inv.addJob(job(d));
        assertEquals(2, inv.getDayJobs().size());
    }

    @Test
    public void addTransactionIgnoresNull() {
        DriverPayInv inv = new DriverPayInv();
        inv.addTransaction(null);
        assertNull(inv.getTransactions());
        DriverPayTrans t = new DriverPayTrans();
        inv.addTransaction(t);
        assertEquals(Collections.singletonList(t), inv.getTransactions());
    }

    @Test
    public void addPaidAmountRecordsInvNumAtCallTime() {
        DriverPayInv inv = new DriverPayInv();
        // Each entry copies the invoice number current when it is added: the first gets 0 because
        // none was set yet, the second 7.
        inv.addPaidAmount(11, 2.5);
        inv.setInvNum(7);
        inv.addPaidAmount(12, 3.5);
        DriverPayInvPmtAmt first = inv.getPaidAmounts().get(0), second = inv.getPaidAmounts().get(1);
        assertEquals(0, first.getInvNum());
        assertEquals(11, first.getTransId());
        assertEquals(2.5, first.getAmt(), 0.0);
        assertEquals(7, second.getInvNum());
        assertEquals(12, second.getTransId());
    }

    @Test
    public void addToNotPaidInvNumbersSkipsNullAndDuplicates() {
        DriverPayInv inv = new DriverPayInv();
        // A null number is ignored and the repeated 5 is not added again; insertion order is kept.
        inv.addToNotPaidInvNumbers(null);
        assertNull(inv.getNotPaidInvNumbers());
        inv.addToNotPaidInvNumbers(5);
        inv.addToNotPaidInvNumbers(3);
        inv.addToNotPaidInvNumbers(5);
        assertEquals(Arrays.asList(5, 3), inv.getNotPaidInvNumbers());
    }

    @Test
    public void lastNotPaidInvNumIsTheHighestPositive() {
        DriverPayInv inv = new DriverPayInv();
        assertNull(inv.getLastNotPaidInvNum());
        // Zero and negative numbers do not count, so the result is null; otherwise the highest
        // number, 7, is returned, not the last one added.
        inv.setNotPaidInvNumbers(Arrays.asList(-2, 0));
        assertNull(inv.getLastNotPaidInvNum());
        inv.setNotPaidInvNumbers(Arrays.asList(3, 7, 5));
        assertEquals(Integer.valueOf(7), inv.getLastNotPaidInvNum());
    }

    @Test
    public void adjustTransAndDueAmtRoundsOnlyDueAndOpenBalance() {
        DriverPayInv inv = new DriverPayInv();
        // transAmt keeps the raw sum 10.1 + 0.2, which is not exactly 10.3 in doubles, while the
        // due amount and open balance are rounded to 10.3.
        inv.adjustTransAndDueAmt(10.1);
        inv.adjustTransAndDueAmt(0.2);
        assertEquals(10.1 + 0.2, inv.getTransAmt(), 0.0);
        assertNotEquals(10.3, inv.getTransAmt(), 0.0);
        assertEquals(10.3, inv.getDueAmt(), 0.0);
        assertEquals(10.3, inv.getOpenBalanceAmt(), 0.0);
    }

    @Test
    public void incNotInvJobCountStartsAtOne() {
        DriverPayInv inv = new DriverPayInv();
        // The count starts null, so the first increment gives 1.
        inv.incNotInvJobCount();
        assertEquals(Integer.valueOf(1), inv.getNotInvJobCount());
        inv.incNotInvJobCount();
        assertEquals(Integer.valueOf(2), inv.getNotInvJobCount());
    }
}
