/*
 * Dagger bindings that make the map fragment the View contract and ReservationMapPresenter the
 * Presenter contract.
 */
package com.sellarel.jlimomapprototype.fragment.reservation;

import dagger.Binds;
import dagger.Module;

@Module
public abstract class ReservationMapFragmentModule {
    @Binds
    abstract ReservationMapFragmentContract.View bindView(ReservationMapFragment fragment);

    @Binds
    abstract ReservationMapFragmentContract.Presenter bindPresenter(ReservationMapPresenter presenter);
}
