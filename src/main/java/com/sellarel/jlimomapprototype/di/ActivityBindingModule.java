package com.sellarel.jlimomapprototype.di;

import com.sellarel.jlimomapprototype.activity.joblist.JobListActivity;
import com.sellarel.jlimomapprototype.activity.joblist.JobListModule;
import com.sellarel.jlimomapprototype.activity.launcher.LauncherActivity;

import dagger.Module;
import dagger.android.ContributesAndroidInjector;

@Module
public abstract class ActivityBindingModule {
    @ContributesAndroidInjector
    abstract LauncherActivity launcherActivity();

    @ContributesAndroidInjector(modules = JobListModule.class)
    abstract JobListActivity jobListActivity();
}
