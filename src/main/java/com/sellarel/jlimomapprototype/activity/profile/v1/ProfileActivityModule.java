/*
 * Binds ProfileActivity as the profile screen's View and ProfileActivityPresenter as its Presenter
 * for injection.
 */
package com.sellarel.jlimomapprototype.activity.profile.v1;

import dagger.Binds;
import dagger.Module;

@Module
public abstract class ProfileActivityModule {
    @Binds
    abstract ProfileActivityContract.View bindView(ProfileActivity activity);

    @Binds
    abstract ProfileActivityContract.Presenter bindPresenter(ProfileActivityPresenter presenter);
}
