package com.sellarel.jlimomapprototype.view;

/**
 * A view showing the reservation's price, telling its observers when the price changes.
 */
public interface ICarPriceObservable {
    void registerObserver(ICarPriceObserver o);

    void removeObserver(ICarPriceObserver o);

    void notifyObserver();
}
