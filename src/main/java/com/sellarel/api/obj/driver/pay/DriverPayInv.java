/*
 * Builds one driver pay invoice from company identity, overall job totals, operator adjustments,
 * payments and a per-day grouping of jobs. While loading, addJob looks up each job's date in
 * htDayTotals. The first time a date appears, it creates a DriverPayDayTotal and appends it to
 * dayJobs, so dayJobs keeps first-seen order. finishInitJobs then drops that index. jobsTotal is
 * separate from the day grouping and changes only through addJobToJobsTotal or setJobsTotal, and
 * adjustTransAndDueAmt moves the adjustment, due and open-balance amounts together.
 */
package com.sellarel.api.obj.driver.pay;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class DriverPayInv {
	
	private Integer invNum;
	private LocalDate invDt;
	private String compId;
	private String compName;
	
	private DriverPayJobsTotal jobsTotal;

	
	
	//oper adjustments, can be negative or positive
	private Double transAmt;
	private Double dueAmt;
	private Double paidAmt;
	private Double forwardAmt;
	private Double openBalanceAmt;
	private List<DriverPayInvPmtAmt> paidAmounts;
	
	//oper adjustment list
	private List<DriverPayTrans> transactions;
	
	//info only
	private LocalDate firstJobDt;
	private LocalDate lastJobDt;
	
  private List<DriverPayDayTotal> dayJobs;
	/**
	 * Index from epoch day to the matching dayJobs entry; it exists only between the first addJob
	 * and finishInitJobs.
	 */
	private Hashtable<Long, DriverPayDayTotal> htDayTotals;
	
	public DriverPayInv() {
	}
	
	
	public DriverPayInv(String compId ,String compName 
			) {
		this.compId = compId;
		this.compName = compName;
		// Only this constructor creates jobsTotal; the no-arg one leaves it null until
		// addJobToJobsTotal creates it.
		jobsTotal = new DriverPayJobsTotal();
	}


	public Integer getInvNum() {
		return invNum;
	}
	
	public void setInvNum(Integer invNum) {
		this.invNum = invNum;
	}
	
	public LocalDate getInvDt() {
		return invDt;
	}
	
	public void setInvDt(LocalDate invDt) {
		this.invDt = invDt;
	}
	
	public String getCompId() {
		return compId;
	}
	
	public void setCompId(String compId) {
		this.compId = compId;
	}
	
	public String getCompName() {
		return compName;
	}
	
	public void setCompName(String compName) {
		this.compName = compName;
	}
	
	
	public DriverPayJobsTotal getJobsTotal() {
		return jobsTotal;
	}
	
	public void addJobToJobsTotal(double totalAmt, double dueAmt, double netAmt ) {
		if (this.jobsTotal == null) {
			this.jobsTotal = new DriverPayJobsTotal();
		}
		this.jobsTotal.addJob(totalAmt, dueAmt, netAmt);
	}
	
	
	public void setJobsTotal(DriverPayJobsTotal jobsTotal) {
		this.jobsTotal = jobsTotal;
	}
	
	
	
	public Double getTransAmt() {
		return transAmt;
	}
	
	public void setTransAmt(Double transAmt) {
		this.transAmt = transAmt;
	}
	
	public Double getDueAmt() {
		return dueAmt;
	}
	
	public void setDueAmt(Double dueAmt) {
		this.dueAmt = dueAmt;
	}
	
	public Double getPaidAmt() {
		return paidAmt;
	}
	
	public void setPaidAmt(Double paidAmt) {
		this.paidAmt = paidAmt;
	}
	
	public Double getForwardAmt() {
		return forwardAmt;
	}
	
	public void setForwardAmt(Double forwardAmt) {
		this.forwardAmt = forwardAmt;
	}
	
	public Double getOpenBalanceAmt() {
		return openBalanceAmt;
	}
	
	public void setOpenBalanceAmt(Double openBalanceAmt) {
		this.openBalanceAmt = openBalanceAmt;
	}
	

	public List<DriverPayTrans> getTransactions() {
		return transactions;
	}
	
	public void setTransactions(List<DriverPayTrans> transactions) {
		this.transactions = transactions;
	}

	public void addTransaction(DriverPayTrans transObj) {
		if (transObj==null) {return;	}
		if (transactions==null) {transactions = new ArrayList<DriverPayTrans>();}
			transactions.add(transObj);
	}
	
	public List<DriverPayInvPmtAmt> getPaidAmounts() {
    return paidAmounts;
  }


  public void setPaidAmounts(List<DriverPayInvPmtAmt> paidAmounts) {
    this.paidAmounts = paidAmounts;
  }
  
  
  /**
   * Stamps each payment with the current invNum, or 0 while invNum is null, so invNum must be set
   * before payments are added if they are to carry it.
   */
  public void addPaidAmount(int transId, double amt) {
  	if (this.paidAmounts == null) {
  		paidAmounts = new ArrayList<DriverPayInvPmtAmt>();
  	}
  	paidAmounts.add(new DriverPayInvPmtAmt(invNum == null ? 0 : invNum, transId, amt));
  }




	public LocalDate getFirstJobDt() {
		return firstJobDt;
	}
	
	public void setFirstJobDt(LocalDate firstJobDt) {
		this.firstJobDt = firstJobDt;
	}
	
	
	public LocalDate getLastJobDt() {
		return lastJobDt;
	}
	
	public void setLastJobDt(LocalDate lastJobDt) {
		this.lastJobDt = lastJobDt;
	}
	
	
	public List<DriverPayDayTotal> getDayJobs() {
		return dayJobs;
	}
	
	public void setDayJobs(List<DriverPayDayTotal> jobs) {
		this.dayJobs = jobs;
	}
	



	
	
  private void addToDayJobs(DriverPayDayTotal obj) {
  	if (obj==null) {return;	}
  	if (dayJobs==null) {dayJobs = new ArrayList<DriverPayDayTotal>(); }
  	dayJobs.add(obj);
  } 
  
  
  
  
	/**
	 * Call after the last addJob; a later addJob starts a fresh index, so a date already in
	 * dayJobs would get a second DriverPayDayTotal.
	 */
	public void finishInitJobs() {
		if (htDayTotals != null) {
	  	htDayTotals.clear();
	  	htDayTotals = null;
	  }
	}
	
	
	public void addJob(DriverPayJob jobObj) {
		// The index is created before the null checks, so even a rejected job starts it.
		if (htDayTotals==null) {htDayTotals = new Hashtable<Long, DriverPayDayTotal>(); }
		
		// Jobs without a date are skipped and appear in no day total.
		if (jobObj == null || jobObj.getJobDt() == null ) {
			return;
		}
		LocalDate jobDt = jobObj.getJobDt() ;
		// Keys by epoch day, so 1970-01-03 is 2 and every job on one date shares one entry.
		DriverPayDayTotal dayTotal = htDayTotals.get(jobDt.toEpochDay() );
		if (dayTotal==null) {
			dayTotal = new DriverPayDayTotal(jobDt);
			htDayTotals.put(jobDt.toEpochDay(), dayTotal);
			addToDayJobs(dayTotal);
		} 
		dayTotal.addJob(jobObj);
	}
	
  
  private List<Integer> notPaidInvNumbers;

	public List<Integer> getNotPaidInvNumbers() {
    return notPaidInvNumbers;
  }

  public void setNotPaidInvNumbers(List<Integer> notPaidInvNumbers) {
    this.notPaidInvNumbers = notPaidInvNumbers;
  }
  
  /**
   * Ignores null and numbers already listed, keeping first-insertion order.
   */
  public void addToNotPaidInvNumbers(Integer invNum) {
   if (invNum == null) {
     return;
   }
   if (this.notPaidInvNumbers == null) {
     this.notPaidInvNumbers = new ArrayList<Integer>();
   }
   if (!this.notPaidInvNumbers.contains(invNum)) {
     this.notPaidInvNumbers.add(invNum);
   }
   
   
  }
  
/**
 * Adds adjAmt to transAmt, dueAmt and openBalanceAmt, reading each null as 0.0. Only the last two
 * are rounded to cents: starting from null, 25.678 leaves transAmt at 25.678 but sets dueAmt and
 * openBalanceAmt to 25.68. The non-zero checks only skip rounding a value that is already 0.
 */
public void adjustTransAndDueAmt(double adjAmt) {
    
    transAmt = (transAmt==null? 0.0 : transAmt) + adjAmt;
    
    dueAmt = (dueAmt==null? 0.0 : dueAmt) + adjAmt;
    if (dueAmt != 0) {
      dueAmt = Math.rint(dueAmt * 100) / 100;
    }
    
    openBalanceAmt = (openBalanceAmt==null? 0.0 : openBalanceAmt) + adjAmt;
    if (openBalanceAmt != 0) {
      openBalanceAmt = Math.rint(openBalanceAmt * 100) / 100;
    }
  }

  
  
  /**
   * Returns the largest listed number above 0; a null list, an empty list, or a list with no
   * positive number gives null.
   */
  public Integer getLastNotPaidInvNum() {
    if (notPaidInvNumbers == null) {
      return null;
    }
    int maxInv = 0;
    for (int n : notPaidInvNumbers) {
      if (n > maxInv) {
        maxInv = n;
      }
    }
    return maxInv > 0 ? maxInv : null;
  }
  
  
  
  private Integer notInvJobCount;

  public Integer getNotInvJobCount() {
    return notInvJobCount;
  }


  public void setNotInvJobCount(Integer notInvJobCount) {
    this.notInvJobCount = notInvJobCount;
  }
  
  
  
  /**
   * Treats a null count as 0, so the first call sets 1.
   */
  public void incNotInvJobCount() {
    if (notInvJobCount == null) {
      notInvJobCount = 1;
    } else {
      ++notInvJobCount;
    }
  }
  
}
