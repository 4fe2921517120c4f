/*
 * Accumulates one day's driver pay jobs. addJob stores each job, reads its three amounts with null
 * as 0.0, and routes them by pay status into one of four buckets: not ready, ready to pay,
 * requested or paid. Each bucket helper also feeds combined, so combined counts every added job
 * once whatever its status, while a job with no parsed status or another status goes to combined
 * only. Each job is also counted in fopBreakdown under a payment category, taken from its FOP code
 * or, when that code is empty, from the formatted FOP text.
 */
package com.sellarel.api.obj.driver.pay;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DriverPayDayTotal {

	
	private LocalDate jobDt;

	/**
	 * Leaves combined null; it is created on the first addJob.
	 */
	public DriverPayDayTotal() {
  }
	
	public DriverPayDayTotal(LocalDate jobDt 
			) {
		this.jobDt = jobDt;
		// Creates combined up front, so it is non-null even before any job is added.
		combined = new DriverPayJobsTotal();
	}
	
	public LocalDate getJobDt() {
		return jobDt;
	}
	
	public void setJobDt(LocalDate jobDt) {
		this.jobDt = jobDt;
	}
	
	
	//any pay status
	private DriverPayJobsTotal combined;
	
	public DriverPayJobsTotal getCombined() {
		return combined;
	}

	public void setCombined(DriverPayJobsTotal combined) {
		this.combined = combined;
	}
	
	/**
	 * Creates combined lazily because the no-arg constructor and setCombined can leave it null.
	 */
	private void addJobToCombined(double totalAmt, double dueAmt, double netAmt ) {
		if (this.combined == null) {
			this.combined = new DriverPayJobsTotal();
		}
		this.combined.addJob(totalAmt, dueAmt, netAmt);
	}

	
	private DriverPayJobsTotal readyToPay;
	
	public DriverPayJobsTotal getReadyToPay() {
		return readyToPay;
	}
	
	public void setReadyToPay(DriverPayJobsTotal readyToPay) {
		this.readyToPay = readyToPay;
	}

	
	/**
	 * Adds to this bucket and to combined; a caller must not also call addJobToCombined for the
	 * same job, or combined would count it twice.
	 */
	private void addJobToReadyToPay(double totalAmt, double dueAmt, double netAmt ) {
		if (this.readyToPay == null) {
			this.readyToPay = new DriverPayJobsTotal();
		}
		this.readyToPay.addJob(totalAmt, dueAmt, netAmt);
		addJobToCombined(totalAmt, dueAmt, netAmt);
	}
	
	
	
	private DriverPayJobsTotal notReady;
	
	public DriverPayJobsTotal getNotReady() {
		return notReady;
	}
	
	public void setNotReady(DriverPayJobsTotal notReady) {
		this.notReady = notReady;
	}

	private void addJobToNotReady(double totalAmt, double dueAmt, double netAmt ) {
		if (this.notReady == null) {
			this.notReady = new DriverPayJobsTotal();
		}
		this.notReady.addJob(totalAmt, dueAmt, netAmt);
		addJobToCombined(totalAmt, dueAmt, netAmt);
	}

	
	
	

	private List<DriverPayJob> jobs;
	
	public List<DriverPayJob> getJobs() {
		return jobs;
	}
	
	public void setJobs(List<DriverPayJob> jobs) {
		this.jobs = jobs;
	}
	
	public void addJob(DriverPayJob job) {
		if (job==null) {return;	}
		
		if (jobs==null) {jobs = new ArrayList<DriverPayJob>(); }
		jobs.add(job);
		
		// Missing amounts count as 0.0, so the job still raises each count by one.
		double totalAmt = job.getTotalAmt() == null ? 0.0 : job.getTotalAmt();
		double dueAmt   = job.getDueAmt() == null ?   0.0 : job.getDueAmt();
		double netAmt   = job.getNetAmt() == null ?   0.0 : job.getNetAmt();
		
		DriverPayStatus payStatus = DriverPayStatus.parse(job.getPayStatus()) ;
		
		// A job whose status does not parse still counts toward combined and the FOP breakdown,
		// but toward no status bucket.
		if (payStatus == null) {
			addJobToCombined(totalAmt,dueAmt,netAmt);
		} else {
		  switch (payStatus) {

				case NotReady: 
					addJobToNotReady(totalAmt,dueAmt,netAmt);
					break;
					
					
				case ReadyToPay: 
					addJobToReadyToPay(totalAmt,dueAmt,netAmt);
					break;
					
					
				case RequestedPay: 
					addJobToRequestedPay(totalAmt,dueAmt,netAmt);
					break;
					
					
				case Paid: 
					addJobToPaid(totalAmt,dueAmt,netAmt);
					break;

				
				// Any other status value is counted only in combined.
				default: 
					addJobToCombined(totalAmt,dueAmt,netAmt);
		    
		  } 
		}
		
		// Add to FOP breakdown
		String fopCode = job.getFopCode();
		
		// If fopCode is empty or null, extract it from formatted FOP
		if (fopCode == null || fopCode.isEmpty()) {
			fopCode = extractFopCodeFromFormatted(job.getFop());
		}
		
		// Runs for every non-null job, so the category counts add up to the number of jobs passed
		// through addJob.
		addJobToFopBreakdown(fopCode, totalAmt, dueAmt, netAmt);
		
	}

	//requested to pay, at least one job is in PayStatus == requested
	private DriverPayJobsTotal requestedPay;
	
	public DriverPayJobsTotal getRequestedPay() {
		return requestedPay;
	}

	public void setRequestedPay(DriverPayJobsTotal requestedPay) {
		this.requestedPay = requestedPay;
	}

	private void addJobToRequestedPay(double totalAmt, double dueAmt, double netAmt ) {
		if (this.requestedPay == null) {
			this.requestedPay = new DriverPayJobsTotal();
		}
		this.requestedPay.addJob(totalAmt, dueAmt, netAmt);
		addJobToCombined(totalAmt, dueAmt, netAmt);
	}

	 
	private DriverPayJobsTotal paid;
	
	public DriverPayJobsTotal getPaid() {
		return paid;
	}

	public void setPaid(DriverPayJobsTotal paid) {
		this.paid = paid;
	}

	private void addJobToPaid(double totalAmt, double dueAmt, double netAmt ) {
		if (this.paid == null) {
			this.paid = new DriverPayJobsTotal();
		}
		this.paid.addJob(totalAmt, dueAmt, netAmt);
		addJobToCombined(totalAmt, dueAmt, netAmt);
	}
	
	// FOP breakdown - Map of FOP category to breakdown object
	private Map<String, DriverPayFopBreakdown> fopBreakdown;
	
	public Map<String, DriverPayFopBreakdown> getFopBreakdown() {
		return fopBreakdown;
	}

	public void setFopBreakdown(Map<String, DriverPayFopBreakdown> fopBreakdown) {
		this.fopBreakdown = fopBreakdown;
	}

	/**
	 * Groups by category, not by raw code: a VI job and an MC job both land in the single "Credit
	 * Card" entry, which is created on first use with the category as its name.
	 */
	private void addJobToFopBreakdown(String fopCode, double totalAmt, double dueAmt, double netAmt) {
		// Categorize the FOP code
		String category = categorizeFop(fopCode);
		
		if (this.fopBreakdown == null) {
			this.fopBreakdown = new HashMap<String, DriverPayFopBreakdown>();
		}
		
		DriverPayFopBreakdown fopObj = this.fopBreakdown.get(category);
		if (fopObj == null) {
			fopObj = new DriverPayFopBreakdown(category);
			this.fopBreakdown.put(category, fopObj);
		}
		fopObj.addJob(totalAmt, dueAmt, netAmt);
	}
	
	// Categorize FOP codes into groups
	// 1. "Cash" - Only cash payments (CA)
	// 2. "Credit Card" - AE, VI, MC, DC, DS, JB, 1C, CB, AP, GP
	// 3. "Voucher" - CV, PV, AV, CH
	// 4. "Other" - any other code
	// 5. "Unknown" - no code
	private String categorizeFop(String fopCode) {
		if (fopCode == null || fopCode.isEmpty()) {
			return "Unknown";
		}
		
		// Cash payments
		if ("CA".equals(fopCode)) {
			return "Cash";
		}
		
		// Credit Card payments
		if ("AE".equals(fopCode) || "VI".equals(fopCode) || "MC".equals(fopCode) || 
			"DC".equals(fopCode) || "DS".equals(fopCode) || "JB".equals(fopCode) ||
			"1C".equals(fopCode) || "CB".equals(fopCode) || "AP".equals(fopCode) ||
			"GP".equals(fopCode)) {
			return "Credit Card";
		}
		
		// Voucher payments
		if ("CV".equals(fopCode) || "PV".equals(fopCode) || "AV".equals(fopCode) || "CH".equals(fopCode) ) {
			return "Voucher";
		}
		
		// Everything else
		return "Other";
	}
	
	// Helper method to extract FOP code from formatted string
	private String extractFopCodeFromFormatted(String formattedFop) {
		if (formattedFop == null || formattedFop.isEmpty()) {
			return "";
		}
		
		// Look for " - " separator
		int separatorIndex = formattedFop.indexOf(" - ");
		if (separatorIndex > 0) {
			return formattedFop.substring(0, separatorIndex);
		}
		
		// Account strings without a separator map to CH
		if (formattedFop.startsWith("Acct#")) {
			return "CH";
		}
		
		// If no separator, check if it's a 2-char code
		if (formattedFop.length() >= 2 && 
			Character.isLetter(formattedFop.charAt(0)) && 
			Character.isLetter(formattedFop.charAt(1))) {
			return formattedFop.substring(0, 2);
		}
		
		// Fallback
		return formattedFop;
	}
	

}
