/*
 * Carries GPS evidence for one trip: a LatLng and a LocalDateTime for each of four trip events
 * (reconfirm, on location, pickup, dropoff), plus separate pickup and dropoff address points with
 * no time attached. Each position and its time are separate fields that are set independently, and
 * any of them may be null.
 */
package com.sellarel.tripslink.wsobj.medicalbilling;

import com.sellarel.api.obj.geo.LatLng;

import java.time.LocalDateTime;

public class AttestGps {
	private LatLng reconfirm;
	private LatLng onLocation;
	private LatLng pickup;
	private LatLng dropoff;
	/**
	 * These two address points have no matching time field, unlike the four event points above.
	 */
	private LatLng pickupAddr;
	private LatLng dropoffAddr;
	/**
	 * LocalDateTime carries no zone or offset, so producer and consumer must agree on which zone
	 * these times are in.
	 */
	private LocalDateTime reconfirmDtm;
	private LocalDateTime onLocationDtm;
	private LocalDateTime pickupDtm;
	private LocalDateTime dropoffDtm;

	public LatLng getReconfirm() {
		return reconfirm;
	}

	public void setReconfirm(LatLng reconfirm) {
		this.reconfirm = reconfirm;
	}

	public LatLng getOnLocation() {
		return onLocation;
	}

	public void setOnLocation(LatLng onLocation) {
		this.onLocation = onLocation;
	}

	public LatLng getPickup() {
		return pickup;
	}

	public void setPickup(LatLng pickup) {
		this.pickup = pickup;
	}

	public LatLng getDropoff() {
		return dropoff;
	}

	public void setDropoff(LatLng dropoff) {
		this.dropoff = dropoff;
	}

	public LatLng getPickupAddr() {
		return pickupAddr;
	}

	public void setPickupAddr(LatLng pickupAddr) {
		this.pickupAddr = pickupAddr;
	}

	public LatLng getDropoffAddr() {
		return dropoffAddr;
	}

	public void setDropoffAddr(LatLng dropoffAddr) {
		this.dropoffAddr = dropoffAddr;
	}

	public LocalDateTime getReconfirmDtm() {
		return reconfirmDtm;
	}

	public void setReconfirmDtm(LocalDateTime reconfirmDtm) {
		this.reconfirmDtm = reconfirmDtm;
	}

	public LocalDateTime getOnLocationDtm() {
		return onLocationDtm;
	}

	public void setOnLocationDtm(LocalDateTime onLocationDtm) {
		this.onLocationDtm = onLocationDtm;
	}

	public LocalDateTime getPickupDtm() {
		return pickupDtm;
	}

	public void setPickupDtm(LocalDateTime pickupDtm) {
		this.pickupDtm = pickupDtm;
	}

	public LocalDateTime getDropoffDtm() {
		return dropoffDtm;
	}

	public void setDropoffDtm(LocalDateTime dropoffDtm) {
		this.dropoffDtm = dropoffDtm;
	}

}
