/*
 * Holds one job's pay data for a driver: job date and time, the puAddr and doAddr addresses, fop
 * with its fopCode, total, due and net amounts, and a pay status. Values go in and out through
 * plain getters and setters. The one exception is initPayStatus, which fills the String payStatus
 * from a DriverPayStatus value.
 */
package com.sellarel.api.obj.driver.pay;

import java.time.LocalDate;
import java.time.LocalTime;

public class DriverPayJob {

	private int jobId;
	private LocalDate jobDt;
	private LocalTime jobTm;
	private String puAddr;
	private String doAddr;
	private String fop;
	private String fopCode;
	/**
	 * The amounts are boxed Double, so an unset amount reads as null and a caller that unboxes it
	 * would throw.
	 */
	private Double totalAmt;
	private Double dueAmt;
	private String payStatus;
	private Double netAmt;

	public int getJobId() {
		return jobId;
	}

	public void setJobId(int jobId) {
		this.jobId = jobId;
	}

	public LocalDate getJobDt() {
		return jobDt;
	}

	public void setJobDt(LocalDate jobDt) {
		this.jobDt = jobDt;
	}

	public LocalTime getJobTm() {
		return jobTm;
	}

	public void setJobTm(LocalTime jobTm) {
		this.jobTm = jobTm;
	}

	public String getPuAddr() {
		return puAddr;
	}

	public void setPuAddr(String puAddr) {
		this.puAddr = puAddr;
	}

	public String getDoAddr() {
		return doAddr;
	}

	public void setDoAddr(String doAddr) {
		this.doAddr = doAddr;
	}

	public String getFop() {
		return fop;
	}

	public void setFop(String fop) {
		this.fop = fop;
	}

	public String getFopCode() {
		return fopCode;
	}

	public void setFopCode(String fopCode) {
		this.fopCode = fopCode;
	}

	public Double getTotalAmt() {
		return totalAmt;
	}

	public void setTotalAmt(Double totalAmt) {
		this.totalAmt = totalAmt;
	}

	public Double getDueAmt() {
		return dueAmt;
	}

	public void setDueAmt(Double dueAmt) {
		this.dueAmt = dueAmt;
	}

	public String getPayStatus() {
		return payStatus;
	}

	public void setPayStatus(String payStatus) {
		this.payStatus = payStatus;
	}

	public Double getNetAmt() {
		return netAmt;
	}

	public void setNetAmt(Double netAmt) {
		this.netAmt = netAmt;
	}

	/**
	 * The null check keeps payStat.toString() from throwing and clears payStatus instead; any
	 * other value is stored as its toString() text.
	 */
	public void initPayStatus(DriverPayStatus payStat) {
		if (payStat == null)
			payStatus = null;
		else
			payStatus = payStat.toString();
	}

}
