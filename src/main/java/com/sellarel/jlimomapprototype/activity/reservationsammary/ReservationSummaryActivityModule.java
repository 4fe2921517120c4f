/*
 * Binds ReservationSummaryActivity and its presenter for injection.
 */
package com.sellarel.jlimomapprototype.activity.reservationsammary;

import com.sellarel.jlimomapprototype.fragment.reservationsummary_v2.ReservationSummaryFragment;
import com.sellarel.jlimomapprototype.fragment.reservationsummary_v2.ReservationSummaryFragmentModule;

import dagger.Binds;
import dagger.Module;
import dagger.android.ContributesAndroidInjector;

/**
 * The summary's view and presenter, and the injector of its fragment.
 */
@Module
public abstract class ReservationSummaryActivityModule {
    @Binds
    abstract ReservationSummaryActivityContract.View bindView(ReservationSummaryActivity activity);

    @Binds
    abstract ReservationSummaryActivityContract.Presenter bindPresenter(ReservationSummaryActivityPresenter presenter);

    /**
     * Generates a subcomponent that injects ReservationSummaryFragment with
     * ReservationSummaryFragmentModule. The activity's DispatchingAndroidInjector serves it when
     * the fragment asks its host for an injector.
     */
    @ContributesAndroidInjector(modules = ReservationSummaryFragmentModule.class)
    abstract ReservationSummaryFragment reservationSummaryFragment();
}
