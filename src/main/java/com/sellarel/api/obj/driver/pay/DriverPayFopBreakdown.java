/*
 * Keeps a running job count and three amount sums for one payment category, rounded to cents after
 * each change.
 */
package com.sellarel.api.obj.driver.pay;

public class DriverPayFopBreakdown {
	
	private String fop; //"Cash" / "Credit Card" / "Voucher" / "Other" / "Unknown"
	
	private int jobsCount = 0;
	private double jobsTotalAmt = 0.0;
	private double jobsDueAmt = 0.0;
	private double jobsNetAmt = 0.0;
	
	public DriverPayFopBreakdown() {
	}
	
	public DriverPayFopBreakdown(String fopCategory) {
		this();
		this.fop = fopCategory;
	}
	
	public String getFop() {
		return fop;
	}
	
	public void setFop(String fopCategory) {
		this.fop = fopCategory;
	}
	
	public int getJobsCount() {
		return jobsCount;
	}
	
	public void setJobsCount(int jobsCount) {
		this.jobsCount = jobsCount;
	}
	
	public double getJobsTotalAmt() {
		return jobsTotalAmt;
	}
	
	public void setJobsTotalAmt(double jobsTotalAmt) {
		this.jobsTotalAmt = jobsTotalAmt;
	}
	
	public double getJobsDueAmt() {
		return jobsDueAmt;
	}
	
	public void setJobsDueAmt(double jobsDueAmt) {
		this.jobsDueAmt = jobsDueAmt;
	}
	
	public double getJobsNetAmt() {
		return jobsNetAmt;
	}
	
	public void setJobsNetAmt(double jobsNetAmt) {
		this.jobsNetAmt = jobsNetAmt;
	}
	
	/**
	 * Each sum is rounded with Math.rint on cents, which rounds halves to even: adding 0.125 to 0
	 * gives 12.5 cents, rounded to 12, so 0.12.
	 */
	public void addJob(double totalAmt, double dueAmt, double netAmt) {
		this.jobsCount++;
		this.jobsTotalAmt = Math.rint((this.jobsTotalAmt + totalAmt) * 100) / 100;
		this.jobsDueAmt = Math.rint((this.jobsDueAmt + dueAmt) * 100) / 100;
		this.jobsNetAmt = Math.rint((this.jobsNetAmt + netAmt) * 100) / 100;
	}
	
	/**
	 * Raises only the total, never the count or the other sums; null and zero are ignored.
	 */
	public void incTotalAmt(Double amt) {
		if (amt != null && amt != 0) {
			this.jobsTotalAmt = Math.rint((this.jobsTotalAmt + amt) * 100) / 100;
		}
	}
}
