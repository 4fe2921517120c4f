package com.sellarel.jlimomapprototype.activity.joblist.model;

/**
 * The list's sections in on-screen order, each header right before its trips. PREVIOUS_TRIPS and
 * COMPLETED_TRIPS only collect trips for PAST_TRIPS and are never shown.
 */
public enum JobListGroupType {
    CURRENT_HEADER,
    CURRENT_TRIPS,
    UPCOMING_HEADER,
    UPCOMING_TRIPS,
    PREVIOUS_HEADER,
    PAST_TRIPS,
    PREVIOUS_TRIPS,
    COMPLETED_TRIPS
}
