package com.sellarel.jlimomapprototype.activity.reservation;

/**
 * The main screen's toolbar as its fragments change it.
 */
public interface ICustomReservationActivity {
    void setActionBarTitle(String title);

    void setActionBarTitle(String title, Object... args);

    void hideActionBar();

    void showActionBar();

    void setMapMoving(boolean mapMoving);
}
