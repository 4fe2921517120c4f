package com.sellarel.jlimomapprototype.appdata.reservation;

/**
 * The options of a reservation that the booking panel's rows show.
 */
public enum ReservationSummaryItemType {
    COUPON_CODE,
    MISC_CHARGE_OPTIONS,
    PAYMENT_OPTIONS
}
