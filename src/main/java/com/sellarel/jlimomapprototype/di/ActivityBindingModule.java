package com.sellarel.jlimomapprototype.di;

import com.sellarel.jlimomapprototype.activity.joblist.JobListActivity;
import com.sellarel.jlimomapprototype.activity.joblist.JobListModule;
import com.sellarel.jlimomapprototype.activity.launcher.LauncherActivity;
import com.sellarel.jlimomapprototype.activity.reservationsammary.ReservationSummaryActivity;
import com.sellarel.jlimomapprototype.activity.reservationsammary.ReservationSummaryActivityModule;

import dagger.Module;
import dagger.android.ContributesAndroidInjector;

@Module
public abstract class ActivityBindingModule {
    @ContributesAndroidInjector
    abstract LauncherActivity launcherActivity();

    @ContributesAndroidInjector(modules = JobListModule.class)
    abstract JobListActivity jobListActivity();

    @ContributesAndroidInjector(modules = ReservationSummaryActivityModule.class)
    abstract ReservationSummaryActivity reservationSummaryActivity();
}
