/*
 * Root Dagger component for the process, built by Factory from the JLimoMapPrototype instance,
 * which it then injects; @Singleton lets singleton-scoped bindings share its lifetime.
 */
package com.sellarel.jlimomapprototype.di;

import com.sellarel.jlimomapprototype.JLimoMapPrototype;
import com.sellarel.jlimomapprototype.di.viewmodel.ViewModelModule;

import javax.inject.Singleton;

import dagger.Component;
import dagger.android.AndroidInjector;
import dagger.android.support.AndroidSupportInjectionModule;

@Singleton
@Component(modules = {AndroidSupportInjectionModule.class, ActivityBindingModule.class, ViewModelModule.class, AppModule.class})
public interface AppComponent extends AndroidInjector<JLimoMapPrototype> {
    // Its create binds the application instance that AppModule.provideContext returns.
    @Component.Factory
    interface Factory extends AndroidInjector.Factory<JLimoMapPrototype> {
    }
}
