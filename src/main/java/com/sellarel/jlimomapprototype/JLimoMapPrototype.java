/*
 * Application class that publishes itself as a static Context and builds the Dagger graph at
 * startup, then serves the resulting injector to Android components that ask for injection.
 */
package com.sellarel.jlimomapprototype;

import android.app.Application;
import android.content.Context;

import com.sellarel.jlimomapprototype.di.DaggerAppComponent;

import javax.inject.Inject;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.HasAndroidInjector;

public class JLimoMapPrototype extends Application implements HasAndroidInjector {
    public static Context context;

    @Inject
    DispatchingAndroidInjector<Object> androidInjector;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before injection, so code run while the graph is built can already read
        // getContext().
        context = this;
        DaggerAppComponent.factory().create(this).inject(this);
    }

    @Override
    public AndroidInjector<Object> androidInjector() {
        return androidInjector;
    }
}
