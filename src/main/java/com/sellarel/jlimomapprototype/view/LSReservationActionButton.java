package com.sellarel.jlimomapprototype.view;

/**
 * The booking panel's main action button.
 */
public class LSReservationActionButton {

    /**
     * What the main button does, by the state of the reservation, with its label.
     */
    public enum ActionButtonType {
        SET_PICK_UP("Set Pick-up"),
        SET_DROP_OFF("Set Drop-off"),
        REQUEST_CAR("Request Car"),
        CANCEL_RIDE("Cancel Ride"),
        NEW_RIDE("New Ride");

        public final String title;

        ActionButtonType(String title) {
            this.title = title;
        }
    }
}
