package com.sellarel.ws.obj.car;

/**
 * A car class.
 */
public class Ws_CarClass {
}
