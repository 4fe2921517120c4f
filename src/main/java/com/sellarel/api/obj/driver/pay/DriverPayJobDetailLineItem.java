package com.sellarel.api.obj.driver.pay;

/**
 * A fare line item of a job's pay detail.
 */
public class DriverPayJobDetailLineItem {
}
