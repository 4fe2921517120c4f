package com.sellarel.jlimomapprototype.activity.reservation;

import com.sellarel.jlimomapprototype.data.remote.SellarelApiRepository;
import com.sellarel.jlimomapprototype.data.remote.SellarelApiService;

import dagger.Binds;
import dagger.Module;

/**
 * The main screen's view and presenter, and the service calls it makes itself.
 */
@Module
public abstract class ReservationActivityModule {
    @Binds
    abstract ReservationActivityContract.View bindView(ReservationActivity activity);

    @Binds
    abstract ReservationActivityContract.Presenter bindPresenter(ReservationActivityPresenter presenter);

    @Binds
    abstract SellarelApiService bindSellarelApiService(SellarelApiRepository repository);
}
