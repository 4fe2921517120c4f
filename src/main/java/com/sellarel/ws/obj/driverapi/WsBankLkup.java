package com.sellarel.ws.obj.driverapi;

/**
 * A bank lookup entry.
 */
public class WsBankLkup {
}
