package com.sellarel.api.obj.driver.pay;

/**
 * Pay status of a job. DriverPayJob stores toString() (the name) and parse reads it back.
 */
public enum DriverPayStatus {

	NotReady, ReadyToPay, RequestedPay, Paid;

	/**
	 * Exact match on the name; null or unknown text gives null.
	 */
	public static DriverPayStatus parse(String status) {
		for (DriverPayStatus s : values()) {
			if (s.name().equals(status)) {
				return s;
			}
		}
		return null;
	}
}
