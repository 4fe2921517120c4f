/*
 * Flat holder for one trip leg as shown for attestation: job and leg numbers, status strings, car,
 * addresses, enrollee and driver contact details, a nested AttestGps with the event positions and
 * times, and the list of MedTripProcCd procedure codes. It has no logic, and every accessor reads
 * or writes one field. jobId has two setter overloads and an int getter, so its null handling
 * differs from the other boxed fields.
 */
package com.sellarel.tripslink.wsobj.medicalbilling;

import com.sellarel.jlimoapi.wsobj.med.MedTripProcCd;

import java.util.List;

public class AttestTrip {
	private String attestStatus;
	/**
	 * Stored boxed, so setJobId(Integer) can leave it null even though getJobId returns a
	 * primitive.
	 */
	private Integer jobId;
	/**
	 * Kept as a String rather than a date type, so its format is whatever the producer writes, and
	 * no parsing happens here.
	 */
	private String tripDtm;
	private String carId;
	private Integer leg;
	private Integer legsDone;
	private String legStatus;
	private String dispatchStatus;
	private String puAddr;
	private String doAddr;
	private String enrolleeName;
	private String enrolleePhoneNum;
	private String tripComment;
	private AttestGps attestGps;
	/**
	 * Stored by reference: the setter keeps the passed list and the getter returns it, so changes
	 * made through either are shared with the caller.
	 */
	private List<MedTripProcCd> procCodes;
	private String masClientId;
	private String masInvNum;
	private String carType;
	private String carPlate;
	private String drvrPhoneNum;

	public String getAttestStatus() {
		return attestStatus;
	}

	public void setAttestStatus(String attestStatus) {
		this.attestStatus = attestStatus;
	}

	/**
	 * Unboxes jobId, so it throws NullPointerException when jobId is null, for example before any
	 * setter runs or after setJobId(null).
	 */
	public int getJobId() {
		return jobId;
	}

	public void setJobId(int jobId) {
		this.jobId = jobId;
	}

	public String getTripDtm() {
		return tripDtm;
	}

	public void setTripDtm(String tripDtm) {
		this.tripDtm = tripDtm;
	}

	public String getCarId() {
		return carId;
	}

	public void setCarId(String carId) {
		this.carId = carId;
	}

	public Integer getLeg() {
		return leg;
	}

	public void setLeg(Integer leg) {
		this.leg = leg;
	}

	public Integer getLegsDone() {
		return legsDone;
	}

	public void setLegsDone(Integer legsDone) {
		this.legsDone = legsDone;
	}

	public String getLegStatus() {
		return legStatus;
	}

	public void setLegStatus(String legStatus) {
		this.legStatus = legStatus;
	}

	public String getDispatchStatus() {
		return dispatchStatus;
	}

	public void setDispatchStatus(String dispatchStatus) {
		this.dispatchStatus = dispatchStatus;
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

	public String getEnrolleeName() {
		return enrolleeName;
	}

	public void setEnrolleeName(String enrolleeName) {
		this.enrolleeName = enrolleeName;
	}

	public String getMasClientId() {
		return masClientId;
	}

	public void setMasClientId(String masClientId) {
		this.masClientId = masClientId;
	}

	public String getMasInvNum() {
		return masInvNum;
	}

	public void setMasInvNum(String masInvNum) {
		this.masInvNum = masInvNum;
	}

	public String getEnrolleePhoneNum() {
		return enrolleePhoneNum;
	}

	public void setEnrolleePhoneNum(String enrolleePhoneNum) {
		this.enrolleePhoneNum = enrolleePhoneNum;
	}

	public String getTripComment() {
		return tripComment;
	}

	public void setTripComment(String tripComment) {
		this.tripComment = tripComment;
	}

	public AttestGps getAttestGps() {
		return attestGps;
	}

	public void setAttestGps(AttestGps attestGps) {
		this.attestGps = attestGps;
	}

	public List<MedTripProcCd> getProcCodes() {
		return procCodes;
	}

	public void setProcCodes(List<MedTripProcCd> procCodes) {
		this.procCodes = procCodes;
	}

/**
 * Overload taking the boxed type. Unlike setJobId(int), it accepts null, which makes the next
 * getJobId call throw.
 */
public void setJobId(Integer jobId) {
	this.jobId = jobId;
}

	public String getCarPlate() {
		return carPlate;
	}

	public void setCarPlate(String carPlate) {
		this.carPlate = carPlate;
	}

	public String getCarType() {
		return carType;
	}

	public void setCarType(String carType) {
		this.carType = carType;
	}

	public String getDrvrPhoneNum() {
		return drvrPhoneNum;
	}

	public void setDrvrPhoneNum(String drvrPhoneNum) {
		this.drvrPhoneNum = drvrPhoneNum;
	}
}
