package com.sellarel.jlimomapprototype.view;

/**
 * Told when the price shown for the reservation changes.
 */
public interface ICarPriceObserver {
    void update(boolean b);
}
