package com.sellarel.api.obj.driver.pay;

/**
 * An operator adjustment on a pay invoice.
 */
public class DriverPayTrans {
}
