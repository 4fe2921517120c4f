/*
 * Checks how DriverPayDayTotal gathers a day's DriverPayJob records: addJob keeps the job and adds
 * its amounts to a combined total, to the total of its pay status and to a breakdown keyed by
 * payment category. The job and dayOf helpers build inputs, and assertTotal compares the count and
 * the three sums with zero tolerance, so each sum is expected to be rounded to cents rather than
 * carry binary floating-point error.
 */
package com.sellarel.api.obj.driver.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;

public class DriverPayDayTotalTest {

    /**
     * Pay status is given as text, then the payment code, the formatted payment text and the three
     * amounts; any of them may be null.
     */
    private static DriverPayJob job(String status, String fopCode, String fop, Double total, Double due, Double net) {
        DriverPayJob job = new DriverPayJob();
        job.setPayStatus(status);
        job.setFopCode(fopCode);
        job.setFop(fop);
        job.setTotalAmt(total);
        job.setDueAmt(due);
        job.setNetAmt(net);
        return job;
    }

    private static void assertTotal(DriverPayJobsTotal t, int count, double total, double due, double net) {
        assertEquals(count, t.getJobsCount());
        assertEquals(total, t.getJobsTotalAmt(), 0.0);
        assertEquals(due, t.getJobsDueAmt(), 0.0);
        assertEquals(net, t.getJobsNetAmt(), 0.0);
    }

    /**
     * Every day built here uses the date constructor, so combined exists as an empty total before
     * the first job.
     */
    private static DriverPayDayTotal dayOf(DriverPayJob... jobs) {
        DriverPayDayTotal day = new DriverPayDayTotal(LocalDate.of(2024, 3, 4));
        for (DriverPayJob j : jobs) {
            day.addJob(j);
        }
        return day;
    }

    @Test
    public void combinedIsCreatedByDateConstructorOrFirstJob() {
        // The date constructor creates an empty combined total; the no-argument one leaves it null
        // until the first addJob.
        assertTotal(new DriverPayDayTotal(LocalDate.of(2024, 3, 4)).getCombined(), 0, 0, 0, 0);
        DriverPayDayTotal day = new DriverPayDayTotal();
        assertNull(day.getCombined());
        day.addJob(job("Paid", "CA", null, 1.0, 1.0, 1.0));
        assertTotal(day.getCombined(), 1, 1, 1, 1);
    }

    @Test
    public void addJobSumsCombinedAndFopBreakdownToCents() {
        // In doubles 0.1 + 0.2 is 0.30000000000000004; the exact 0.3 expected shows rounding to
        // cents. Code "VI" is filed under "Credit Card".
        DriverPayDayTotal day = dayOf(job("Paid", "VI", null, 0.1, 0.1, 0.1), job("Paid", "VI", null, 0.2, 0.2, 0.2));
        assertEquals(2, day.getJobs().size());
        assertTotal(day.getCombined(), 2, 0.3, 0.3, 0.3);
        DriverPayFopBreakdown card = day.getFopBreakdown().get("Credit Card");
        assertEquals(2, card.getJobsCount());
        assertEquals(0.3, card.getJobsTotalAmt(), 0.0);
    }

    @Test
    public void eachPayStatusFeedsItsBucketAndCombined() {
        DriverPayDayTotal day = dayOf(job("NotReady", "CA", null, 1.0, 1.0, 1.0),
                job("ReadyToPay", "CA", null, 2.0, 2.0, 2.0), job("RequestedPay", "CA", null, 3.0, 3.0, 3.0),
                job("Paid", "CA", null, 4.0, 4.0, 4.0));
        assertTotal(day.getNotReady(), 1, 1, 1, 1);
        assertTotal(day.getReadyToPay(), 1, 2, 2, 2);
        assertTotal(day.getRequestedPay(), 1, 3, 3, 3);
        assertTotal(day.getPaid(), 1, 4, 4, 4);
        assertTotal(day.getCombined(), 4, 10, 10, 10);
    }

    @Test
    public void unknownStatusGoesToCombinedOnly() {
        // A status matching no DriverPayStatus still counts in combined and in the breakdown but
        // creates no status bucket; code "CA" goes to "Cash".
        DriverPayDayTotal day = dayOf(job("Bogus", "CA", null, 5.0, 4.0, 3.0));
        assertTotal(day.getCombined(), 1, 5, 4, 3);
        assertNull(day.getNotReady());
        assertNull(day.getReadyToPay());
        assertNull(day.getRequestedPay());
        assertNull(day.getPaid());
        assertEquals(1, day.getFopBreakdown().get("Cash").getJobsCount());
    }

    @Test
    public void nullAmountsCountAsZeroButJobIsCounted() {
        // Null amounts add nothing, yet the job still raises each count; a null code with no
        // formatted text is filed under "Unknown".
        DriverPayDayTotal day = dayOf(job("Paid", null, null, null, null, null));
        assertTotal(day.getPaid(), 1, 0, 0, 0);
        assertTotal(day.getCombined(), 1, 0, 0, 0);
        assertEquals(1, day.getFopBreakdown().get("Unknown").getJobsCount());
    }

    @Test
    public void nullJobIsIgnored() {
        DriverPayDayTotal day = new DriverPayDayTotal();
        // A null job is dropped before anything is created, so jobs, combined and breakdown all
        // stay null.
        day.addJob(null);
        assertNull(day.getJobs());
        assertNull(day.getCombined());
        assertNull(day.getFopBreakdown());
    }

    @Test
    public void fopCodesFallIntoTheirCategories() {
        // One job per category: "CA" is Cash, "AE" Credit Card, "PV" Voucher, lower-case "ca"
        // matches nothing and lands in Other, and an empty code with empty text is Unknown.
        DriverPayDayTotal day = dayOf(job(null, "CA", null, 1.0, 0.0, 0.0), job(null, "AE", null, 1.0, 0.0, 0.0),
                job(null, "PV", null, 1.0, 0.0, 0.0), job(null, "ca", null, 1.0, 0.0, 0.0),
                job(null, "", "", 1.0, 0.0, 0.0));
        Map<String, DriverPayFopBreakdown> fops = day.getFopBreakdown();
        assertEquals(new HashSet<>(Arrays.asList("Cash", "Credit Card", "Voucher", "Other", "Unknown")), fops.keySet());
        for (DriverPayFopBreakdown b : fops.values()) {
            assertEquals(1, b.getJobsCount());
        }
    }

    @Test
    public void fopCodeIsTakenFromFormattedFopWhenMissing() {
        // Each code is null or empty, so the category has to come from the formatted text; the
        // expected counts are two Credit Card, one Voucher and one Other.
        DriverPayDayTotal day = dayOf(job(null, null, "VI - Visa", 1.0, 0.0, 0.0),
                job(null, "", "CVX123", 1.0, 0.0, 0.0), job(null, null, "1C", 1.0, 0.0, 0.0),
                job(null, null, " - X", 1.0, 0.0, 0.0));
        Map<String, DriverPayFopBreakdown> fops = day.getFopBreakdown();
        assertEquals(2, fops.get("Credit Card").getJobsCount());
        assertEquals(1, fops.get("Voucher").getJobsCount());
        assertEquals(1, fops.get("Other").getJobsCount());
    }

    @Test
    public void accountFopWithoutSeparatorIsVoucher() {
        DriverPayDayTotal day = dayOf(job(null, null, "Acct#123", 1.0, 0.0, 0.0));
        assertEquals(new HashSet<>(Arrays.asList("Voucher")), day.getFopBreakdown().keySet());
    }

    @Test
    public void readmeExampleTotalsADriversPayDay() {
        // Jobs are built as a caller would: initPayStatus sets the status from the enum, only the
        // formatted text is given, and each job takes the day's date.
        DriverPayDayTotal day = new DriverPayDayTotal(LocalDate.of(2024, 12, 30));
        DriverPayStatus[] status = {DriverPayStatus.Paid, DriverPayStatus.ReadyToPay, DriverPayStatus.NotReady};
        String[] fop = {"VI - Visa", "CA", "Acct#1042"};
        double[] total = {45.50, 30.00, 62.25}, due = {0.00, 30.00, 62.25}, net = {38.68, 25.50, 52.91};
        for (int i = 0; i < fop.length; i++) {
            DriverPayJob job = new DriverPayJob();
            job.setJobDt(day.getJobDt());
            job.initPayStatus(status[i]);
            job.setFop(fop[i]);
            job.setTotalAmt(total[i]);
            job.setDueAmt(due[i]);
            job.setNetAmt(net[i]);
            day.addJob(job);
        }
        DriverPayJobsTotal all = day.getCombined();
        StringBuilder out = new StringBuilder(all.getJobsCount() + " jobs, total " + all.getJobsTotalAmt()
                + ", due " + all.getJobsDueAmt() + ", net " + all.getJobsNetAmt() + "\n");
        // The TreeMap sorts categories by name, so the printed text has a fixed order whatever
        // order the breakdown map keeps.
        new TreeMap<>(day.getFopBreakdown()).forEach((category, b) -> out.append(category + ": "
                + b.getJobsCount() + " job(s), total " + b.getJobsTotalAmt() + ", net " + b.getJobsNetAmt() + "\n"));
        // Worked sums: total 45.50 + 30.00 + 62.25 = 137.75, due 0.00 + 30.00 + 62.25 = 92.25, net
        // 38.68 + 25.50 + 52.91 = 117.09; each job lands in its own category and status.
        assertEquals("3 jobs, total 137.75, due 92.25, net 117.09\n" + "Cash: 1 job(s), total 30.0, net 25.5\n"
                + "Credit Card: 1 job(s), total 45.5, net 38.68\n" + "Voucher: 1 job(s), total 62.25, net 52.91\n",
                out.toString());
        assertTotal(day.getPaid(), 1, 45.50, 0.00, 38.68);
        assertTotal(day.getReadyToPay(), 1, 30.00, 30.00, 25.50);
        assertTotal(day.getNotReady(), 1, 62.25, 62.25, 52.91);
    }
}
