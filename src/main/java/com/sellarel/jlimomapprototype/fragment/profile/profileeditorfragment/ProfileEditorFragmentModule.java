/*
 * Dagger bindings that let ProfileEditorFragment serve as the editor's view contract and
 * ProfileEditorPresenter as its presenter.
 */
package com.sellarel.jlimomapprototype.fragment.profile.profileeditorfragment;

import dagger.Binds;
import dagger.Module;

@Module
public abstract class ProfileEditorFragmentModule {
    @Binds
    abstract ProfileEditorContract.View bindView(ProfileEditorFragment fragment);

    @Binds
    abstract ProfileEditorContract.Presenter bindPresenter(ProfileEditorPresenter presenter);
}
