package com.sellarel.jlimomapprototype.activity.joblist;

import dagger.Binds;
import dagger.Module;

/**
 * The job list's view and presenter; here because the presenter is package-private.
 */
@Module
public abstract class JobListModule {
    @Binds
    abstract JobListContract.View bindView(JobListActivity activity);

    @Binds
    abstract JobListContract.Presenter bindPresenter(JobListPresenter presenter);
}
