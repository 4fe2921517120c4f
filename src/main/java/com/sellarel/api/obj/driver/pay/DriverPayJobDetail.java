/*
 * Holds the detail of one job: its date and time, the pu and do address, city-state and time,
 * total, net and due amounts, and a list of DriverPayJobDetailLineItem fare items. Scalar values
 * go in and out through getters and setters. The fare list can be replaced with setFareItems or
 * grown one item at a time with addFareItem.
 */
package com.sellarel.api.obj.driver.pay;

import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;

public class DriverPayJobDetail {

	/**
	 * jobId is an Integer, so an unset id reads as null rather than 0.
	 */
	private Integer jobId;
	private LocalDate jobDt;
	private LocalTime jobTm;
	private String puAddress;
	private String puCityState;
	private LocalTime puTime;
	private String doAddress;
	private String doCityState;
	private LocalTime doTime;
	private Double totalAmt;
	private Double netAmt;
	private Double dueAmt;

	/**
	 * Starts as null, not empty: getFareItems returns null until setFareItems or addFareItem has
	 * supplied a list.
	 */
	private List<DriverPayJobDetailLineItem> fareItems;

	public Integer getJobId() {
		return jobId;
	}

	public void setJobId(Integer jobId) {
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

	public String getPuAddress() {
		return puAddress;
	}

	public void setPuAddress(String puAddress) {
		this.puAddress = puAddress;
	}

	public String getPuCityState() {
		return puCityState;
	}

	public void setPuCityState(String puCityState) {
		this.puCityState = puCityState;
	}

	public LocalTime getPuTime() {
		return puTime;
	}

	public void setPuTime(LocalTime puTime) {
		this.puTime = puTime;
	}

	public String getDoAddress() {
		return doAddress;
	}

	public void setDoAddress(String doAddress) {
		this.doAddress = doAddress;
	}

	public String getDoCityState() {
		return doCityState;
	}

	public void setDoCityState(String doCityState) {
		this.doCityState = doCityState;
	}

	public LocalTime getDoTime() {
		return doTime;
	}

	public void setDoTime(LocalTime doTime) {
		this.doTime = doTime;
	}

	public Double getTotalAmt() {
		return totalAmt;
	}

	public void setTotalAmt(Double totalAmt) {
		this.totalAmt = totalAmt;
	}

	public Double getNetAmt() {
		return netAmt;
	}

	public void setNetAmt(Double netAmt) {
		this.netAmt = netAmt;
	}

	public Double getDueAmt() {
		return dueAmt;
	}

	public void setDueAmt(Double dueAmt) {
		this.dueAmt = dueAmt;
	}

	public List<DriverPayJobDetailLineItem> getFareItems() {
		return fareItems;
	}

	/**
	 * The given list is stored as is, so later addFareItem calls append to that same list, which
	 * must then accept add().
	 */
	public void setFareItems(List<DriverPayJobDetailLineItem> fareItems) {
		this.fareItems = fareItems;
	}

	/**
	 * Null items are ignored, and the list is created only on the first real add; two adds on a
	 * fresh object give an ArrayList of two items.
	 */
	public void addFareItem(DriverPayJobDetailLineItem fareItem) {

		if (fareItem == null)
			return;

		if (fareItems == null)
			fareItems = new ArrayList<>();

		fareItems.add(fareItem);

	}

}
