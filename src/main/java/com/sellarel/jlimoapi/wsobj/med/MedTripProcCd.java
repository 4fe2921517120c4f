package com.sellarel.jlimoapi.wsobj.med;

/**
 * A medical trip procedure code.
 */
public class MedTripProcCd {
}
