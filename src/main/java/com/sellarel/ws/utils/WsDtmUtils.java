package com.sellarel.ws.utils;

import java.time.LocalDateTime;
import java.time.ZoneId;

/**
 * Date-time helpers for the web-service objects.
 */
public class WsDtmUtils {

    /**
     * Epoch milliseconds of a wall-clock date-time in the JVM's default zone, the zone that
     * java.util.Date uses.
     */
    public static long toMillis(LocalDateTime ldt) {
        return ldt.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }
}
