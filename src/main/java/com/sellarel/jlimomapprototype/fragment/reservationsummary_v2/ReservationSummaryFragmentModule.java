/*
 * Dagger module: injecting the contract's View yields ReservationSummaryFragment, and injecting
 * its Presenter yields ReservationSummaryPresenter.
 */
package com.sellarel.jlimomapprototype.fragment.reservationsummary_v2;

import dagger.Binds;
import dagger.Module;

@Module
public abstract class ReservationSummaryFragmentModule {
    @Binds
    abstract ReservationSummaryFragmentContract.View bindView(ReservationSummaryFragment fragment);

    @Binds
    abstract ReservationSummaryFragmentContract.Presenter bindPresenter(ReservationSummaryPresenter presenter);
}
