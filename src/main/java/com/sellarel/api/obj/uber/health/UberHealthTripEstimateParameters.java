package com.sellarel.api.obj.uber.health;

import java.util.Date;
import java.util.List;
import java.util.Objects;

public class UberHealthTripEstimateParameters {


    private UberHealthAddress
    pickup;
    private UberHealthAddress dropoff;
    private UberHealthScheduling scheduling;
    /**
     * Accessors for this field drop the snake_case form: getDeferredRideOptions and
     * setDeferredRideOptions.
     */
    private UberHealthDeferredRideOptions deferred_ride_options;

    private List<UberHealthWaypoint> waypoints;

    /**
     * Instantiate a new instance of this class.
     *
     * @return A builder object to construct an instance of this class.
     */
    public static Builder builder() {
        // The builder wraps one mutable instance, and build() returns that same instance. Calling
        // setters on the builder after build() changes the object already returned.
        return new Builder(new UberHealthTripEstimateParameters());
    }

    public UberHealthAddress getPickup() {
        return pickup;
    }

    public void setPickup(UberHealthAddress pickup) {
        this.pickup = pickup;
    }

    public UberHealthAddress getDropoff() {
        return dropoff;
    }

    public void setDropoff(UberHealthAddress dropoff) {
        this.dropoff = dropoff;
    }

    public UberHealthScheduling getScheduling() {
        return scheduling;
    }

    public void setScheduling(UberHealthScheduling scheduling) {
        this.scheduling = scheduling;
    }

    public UberHealthDeferredRideOptions getDeferredRideOptions() {
        return deferred_ride_options;
    }

    public void setDeferredRideOptions(UberHealthDeferredRideOptions deferred_ride_options) {
        this.deferred_ride_options = deferred_ride_options;
    }

    public List<UberHealthWaypoint> getWaypoints() {
        return waypoints;
    }

    public void setWaypoints(List<UberHealthWaypoint> waypoints) {
        this.waypoints = waypoints;
    }

    public static class Builder {

        private UberHealthTripEstimateParameters params;

        public Builder(UberHealthTripEstimateParameters params) {
            this.params = params;
        }

        /**
         * Set the pickup location.
         *
         * @return This builder instance.
         */
        public Builder setPickup(Double latitude, Double longitude) {
            // A null coordinate throws NullPointerException before any address is created, so a
            // failed call leaves the earlier pickup in place.
            Objects.requireNonNull(latitude);
            Objects.requireNonNull(longitude);

            // Replaces any earlier pickup with a fresh address that holds only these coordinates.
            this.params.setPickup(new UberHealthAddress());
            this.params.getPickup().setLatitude(latitude);
            this.params.getPickup().setLongitude(longitude);
            return this;
        }

        /**
         * Set the dropoff location.
         *
         *
         * @return This builder instance.
         */
        public Builder setDropoff(Double latitude, Double longitude) {
            // Same rule as setPickup: null coordinates throw before the dropoff changes.
            Objects.requireNonNull(latitude);
            Objects.requireNonNull(longitude);

            this.params.setDropoff(new UberHealthAddress());
            this.params.getDropoff().setLatitude(latitude);
            this.params.getDropoff().setLongitude(longitude);
            return this;
        }

        /**
         * Set the scheduling details for trip
         *
         *
         */
        public Builder setScheduling(UberHealthScheduling scheduling) {
            // Null is accepted and clears any earlier scheduling.
            this.params.setScheduling(scheduling);
            return this;
        }

        /**
         * Set the Deferred Ride Options for trip
         *
         * @param date the pickup day for this trip.
         *
         */
        public Builder setPickupDay(Date date) {

            // Each call replaces the whole deferred options object with one that holds only the
            // pickup day.
            this.params.setDeferredRideOptions(UberHealthDeferredRideOptions.newBuilder()
                    .setPickupDay(date)
                    .build());
            return this;
        }

        /**
         * Set the list of additional waypoints or stops for trip
         *
         * @param waypoints the list of additional waypoints or stops  for this trip.
         *
         */
        public Builder setWaypoints(List<UberHealthWaypoint> waypoints) {
            // The list is stored as given, not copied; null and empty lists are both accepted.
            this.params.setWaypoints(waypoints);
            return this;
        }

        /**
         * Build this instance.
         *
         * @return TripEstimateParameters instance created from this builder.
         */
        public UberHealthTripEstimateParameters build() {

            // Pickup and dropoff are the only required parts, and a missing one throws
            // NullPointerException. Scheduling, deferred options and waypoints may stay null.
            Objects.requireNonNull(params.getPickup());
            Objects.requireNonNull(params.getDropoff());

            return params;
        }
    }

}
