/*
 * Dagger bindings for the policy page. The fragment serves as the contract's view, and
 * PrivacyPolicyFragmentPresenter serves as its presenter.
 */
package com.sellarel.jlimomapprototype.fragment.profile.privacypolicy;

import dagger.Binds;
import dagger.Module;

@Module
public abstract class PrivacyPolicyFragmentModule {
    @Binds
    abstract PrivacyPolicyFragmentContract.View bindView(PrivacyPolicyFragment fragment);

    @Binds
    abstract PrivacyPolicyFragmentContract.Presenter bindPresenter(PrivacyPolicyFragmentPresenter presenter);
}
