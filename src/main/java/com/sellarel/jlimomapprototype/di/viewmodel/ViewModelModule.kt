/*
 * Dagger module that binds ViewModelFactory as the ViewModelProvider.Factory. Each @IntoMap method
 * adds a ViewModel to a map keyed by the class given to ViewModelKey.
 */
package com.sellarel.jlimomapprototype.di.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.sellarel.jlimomapprototype.activity.profile.v1.viewmodel.ProfileActivityViewModel
import com.sellarel.jlimomapprototype.di.scopes.ViewModelKey
import com.sellarel.jlimomapprototype.fragment.profile.profileeditorfragment.viewmodel.ProfileEditorFragmentViewModel
import com.sellarel.jlimomapprototype.view.viewmodels.LauncherActivityViewModel

import dagger.Binds
import dagger.Module
import dagger.multibindings.IntoMap

/**
 * The abstract methods are never called directly, because Dagger reads them as binding
 * declarations.
 */
@Suppress("UNUSED")
@Module
abstract class ViewModelModule {

    @Binds
    abstract fun provideViewModelFactory(factory: ViewModelFactory): ViewModelProvider.Factory

    /**
     * To add a ViewModel, add a binding like this one. Two bindings with the same key would fail
     * Dagger's graph validation.
     */
    @Binds
    @IntoMap
    @ViewModelKey(LauncherActivityViewModel::class)
    internal abstract fun provideLauncherActivityViewModel(activityViewModel: LauncherActivityViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(ProfileEditorFragmentViewModel::class)
    internal abstract fun provideProfileEditorFragmentViewModel(viewModel: ProfileEditorFragmentViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(ProfileActivityViewModel::class)
    internal abstract fun provideProfileActivityViewModel(viewModel: ProfileActivityViewModel): ViewModel
}
