/*
 * Supplies the app-wide objects for the injection graph, each built from the TurnerApplication
 * passed to the constructor. Every provider is @Singleton, so within one component each method
 * runs at most once and all consumers share the result.
 */
package uk.co.tellelio.kindlefire.dagger;

import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Resources;
import android.support.v4.app.NotificationCompat;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

import uk.co.tellelio.kindlefire.TurnerApplication;
import uk.co.tellelio.kindlefire.environment.Environment;
import uk.co.tellelio.kindlefire.environment.EnvironmentImpl;
import uk.co.tellelio.kindlefire.services.CloudServices;

@Module
public class AppModule {

    private final TurnerApplication application;

    public AppModule(TurnerApplication application) {
        this.application = application;
    }

    @Provides
    @Singleton
    Context provideContext() {
        // Returns the application context rather than an activity, so keeping it for the
        // component's lifetime holds no screen in memory.
        return application.getApplicationContext();
    }

    @Provides
    @Singleton
    Resources provideResources() { return application.getResources(); }

    @Provides
    @Singleton
    Environment provideEnvironment() {
        return new EnvironmentImpl(application);
    }

    @Provides
    @Singleton
    CloudServices provideCloudServices() {
        return new CloudServices(application);
    }

    @Provides
    @Singleton
    NotificationManager provideNotificationService() {
        return (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Provides
    @Singleton
    NotificationCompat.Builder provideNotificationBuilder() {
        return new NotificationCompat.Builder(application);
    }
}
