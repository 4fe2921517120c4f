package com.sellarel.jlimomapprototype.activity.reservation;

/**
 * What the main screen shows: the map to book a ride, or the company's shuttle page.
 */
public enum DisplayMode {
    RIDER, SHUTTLE
}
