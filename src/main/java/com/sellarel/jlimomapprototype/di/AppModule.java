/*
 * Tells Dagger which implementation to hand out for each data-source and helper interface, and
 * supplies the application Context and the stored start-up settings. @Binds methods have no body:
 * Dagger builds the implementation through its @Inject constructor wherever the interface is asked
 * for. @Provides methods are static so this abstract module never needs an instance.
 */
package com.sellarel.jlimomapprototype.di;

import android.content.Context;

import com.sellarel.jlimomapprototype.JLimoMapPrototype;
import com.sellarel.jlimomapprototype.appdata.AppState;
import com.sellarel.jlimomapprototype.data.ApplicationDataSource;
import com.sellarel.jlimomapprototype.data.ApplicationRepository;
import com.sellarel.jlimomapprototype.data.AppLocalDataSource;
import com.sellarel.jlimomapprototype.data.AppLocalRepository;
import com.sellarel.jlimomapprototype.data.LocationsDataSource;
import com.sellarel.jlimomapprototype.data.ReservationDataSource;
import com.sellarel.jlimomapprototype.data.ReservationRepository;
import com.sellarel.jlimomapprototype.data.UserDataSource;
import com.sellarel.jlimomapprototype.data.UserRepository;
import com.sellarel.jlimomapprototype.data.remote.LocationsRepository;
import com.sellarel.jlimomapprototype.utils.notifications.IJLimoNotificationManager;
import com.sellarel.jlimomapprototype.utils.notifications.JLimoNotificationManager;
import com.sellarel.jlimomapprototype.utils.user.DeleteProfile;
import com.sellarel.jlimomapprototype.utils.user.IDeleteProfile;
import com.sellarel.ws.obj.Ws_InitParam;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;

/**
 * The data sources and services that the injected classes ask for.
 */
@Module
public abstract class AppModule {
    /**
     * The Context injected everywhere is the application, so holders of it never keep an activity
     * alive.
     */
    @Provides
    static Context provideContext(JLimoMapPrototype application) {
        return application;
    }

    @Binds
    abstract UserDataSource bindUserDataSource(UserRepository repository);

    @Binds
    abstract IDeleteProfile bindDeleteProfile(DeleteProfile deleteProfile);

    @Binds
    abstract ReservationDataSource bindReservationDataSource(ReservationRepository repository);

    @Binds
    abstract AppLocalDataSource bindAppLocalDataSource(AppLocalRepository repository);

    @Provides
    static LocationsDataSource provideLocationsDataSource(Context context) {
        // Built by hand with the Context, rather than bound to an injected constructor like the
        // others.
        return new LocationsRepository(context);
    }

    @Binds
    abstract ApplicationDataSource bindApplicationDataSource(ApplicationRepository repository);

    /**
     * The company's settings as loaded at start.
     */
    @Provides
    static Ws_InitParam provideInitParam(Context context) {
        // No scope is set here, so each injection reads AppState again and keeps the settings as
        // they were at that moment.
        return AppState.getInitParameters(context);
    }

    @Binds
    abstract IJLimoNotificationManager bindNotificationManager(JLimoNotificationManager notificationManager);
}
