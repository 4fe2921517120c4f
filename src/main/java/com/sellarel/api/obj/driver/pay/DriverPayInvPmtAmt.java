/*
 * Holds one amount paid against an invoice, tied to its transaction id; the values are set in the
 * constructor and only read afterwards.
 */
package com.sellarel.api.obj.driver.pay;

/**
 * One payment amount applied to an invoice.
 */
public class DriverPayInvPmtAmt {

	private int invNum;
	private int transId;
	private double amt;

	public DriverPayInvPmtAmt(int invNum, int transId, double amt) {
		this.invNum = invNum;
		this.transId = transId;
		this.amt = amt;
	}

	public int getInvNum() {
		return invNum;
	}

	public int getTransId() {
		return transId;
	}

	public double getAmt() {
		return amt;
	}
}
