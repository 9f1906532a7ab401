/*
 * Wraps AppModule.provideNotificationService as a Factory that asks the module for the system
 * NotificationManager on each get. It throws a NullPointerException when the module returns null,
 * for example if the service lookup yields nothing.
 */
package uk.co.tellelio.kindlefire.dagger;

import android.app.NotificationManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideNotificationServiceFactory
        implements Factory<NotificationManager> {
    private final AppModule module;

    public AppModule_ProvideNotificationServiceFactory(AppModule module) {
        assert module != null;
        this.module = module;
    }

    @Override
    public NotificationManager get() {
        return Preconditions.checkNotNull(
                module.provideNotificationService(),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<NotificationManager> create(AppModule module) {
        return new AppModule_ProvideNotificationServiceFactory(module);
    }
}
