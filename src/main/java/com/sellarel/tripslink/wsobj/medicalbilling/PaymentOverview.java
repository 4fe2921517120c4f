/*
 * Summarises trip billing for one date: the number of trips, how many were attested, and counts
 * with money totals for the claimed, upcoming-payment and paid stages. The caller sets every
 * field. Nothing here computes one value from another or checks that the stages add up.
 */
package com.sellarel.tripslink.wsobj.medicalbilling;

import java.math.BigDecimal;
import java.time.LocalDate;

public class PaymentOverview {
	private LocalDate date;
	/**
	 * Counts are primitive longs that default to 0, while the BigDecimal amounts below default to
	 * null, so an unset amount reads as null rather than zero.
	 */
	private long totalTrips;
	private long attested;
	private long claimed;
	private BigDecimal claimedValue;
	private long upcomingPayment;
	private BigDecimal upcomingPaymentValue;
	private long paid;
	private BigDecimal paidValue;

	public LocalDate getDate() {
		return date;
	}

	public void setDate(LocalDate date) {
		this.date = date;
	}

	public long getTotalTrips() {
		return totalTrips;
	}

	public void setTotalTrips(long totalTrips) {
		this.totalTrips = totalTrips;
	}

	public long getAttested() {
		return attested;
	}

	public void setAttested(long attested) {
		this.attested = attested;
	}

	public long getClaimed() {
		return claimed;
	}

	public void setClaimed(long claimed) {
		this.claimed = claimed;
	}

	public BigDecimal getClaimedValue() {
		return claimedValue;
	}

	public void setClaimedValue(BigDecimal claimedValue) {
		this.claimedValue = claimedValue;
	}

	public long getUpcomingPayment() {
		return upcomingPayment;
	}

	public void setUpcomingPayment(long upcomingPayment) {
		this.upcomingPayment = upcomingPayment;
	}

	public BigDecimal getUpcomingPaymentValue() {
		return upcomingPaymentValue;
	}

	public void setUpcomingPaymentValue(BigDecimal upcomingPaymentValue) {
		this.upcomingPaymentValue = upcomingPaymentValue;
	}

	public long getPaid() {
		return paid;
	}

	public void setPaid(long paid) {
		this.paid = paid;
	}

	public BigDecimal getPaidValue() {
		return paidValue;
	}

	public void setPaidValue(BigDecimal paidValue) {
		this.paidValue = paidValue;
	}
}
