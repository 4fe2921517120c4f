package com.sellarel.ws.obj.driverapi;

/**
 * An insurance company lookup entry.
 */
public class WsInsuranceComp {
}
