package com.sellarel.api.obj.driver.pay;

/**
 * Count and amounts of a set of jobs. Sums are rounded to cents the same way as
 * DriverPayFopBreakdown, so both give the same totals.
 */
public class DriverPayJobsTotal {

	private int jobsCount = 0;
	private double jobsTotalAmt = 0.0;
	private double jobsDueAmt = 0.0;
	private double jobsNetAmt = 0.0;

	public int getJobsCount() {
		return jobsCount;
	}

	public double getJobsTotalAmt() {
		return jobsTotalAmt;
	}

	public double getJobsDueAmt() {
		return jobsDueAmt;
	}

	public double getJobsNetAmt() {
		return jobsNetAmt;
	}

	public void addJob(double totalAmt, double dueAmt, double netAmt) {
		this.jobsCount++;
		this.jobsTotalAmt = Math.rint((this.jobsTotalAmt + totalAmt) * 100) / 100;
		this.jobsDueAmt = Math.rint((this.jobsDueAmt + dueAmt) * 100) / 100;
		this.jobsNetAmt = Math.rint((this.jobsNetAmt + netAmt) * 100) / 100;
	}
}
