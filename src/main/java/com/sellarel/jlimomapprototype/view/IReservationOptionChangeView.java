package com.sellarel.jlimomapprototype.view;

import com.sellarel.jlimomapprototype.appdata.reservation.ReservationSummaryItemType;

/**
 * A row of the booking panel that shows one option of the reservation.
 */
public interface IReservationOptionChangeView {
    ReservationSummaryItemType getReservationType();
}
