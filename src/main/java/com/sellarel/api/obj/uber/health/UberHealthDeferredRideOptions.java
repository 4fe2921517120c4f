/*
 * Holds the pickup day of a deferred ride, set only through the nested Builder, which fills one
 * instance and returns that same object from every build() call.
 */
package com.sellarel.api.obj.uber.health;

import java.util.Date;

/**
 * Deferred ride options of a trip estimate: the pickup day.
 */
public class UberHealthDeferredRideOptions {

    private Date pickup_day;

    public Date getPickupDay() {
        return pickup_day;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {

        private UberHealthDeferredRideOptions options = new UberHealthDeferredRideOptions();

        public Builder setPickupDay(Date date) {
            this.options.pickup_day = date;
            return this;
        }

        public UberHealthDeferredRideOptions build() {
            return options;
        }
    }
}
