/*
 * Wraps AppModule.provideNotificationBuilder as a Factory, where each get creates a fresh
 * NotificationCompat.Builder through the module and rejects a null result with a
 * NullPointerException.
 */
package uk.co.tellelio.kindlefire.dagger;

import android.support.v4.app.NotificationCompat;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideNotificationBuilderFactory implements Factory<NotificationCompat.Builder> {
    private final AppModule module;

    public AppModule_ProvideNotificationBuilderFactory(AppModule module) {
        // The assert runs only when Java assertions are enabled; otherwise a null module shows up
        // as a NullPointerException on the first get.
        assert module != null;
        this.module = module;
    }

    @Override
    public NotificationCompat.Builder get() {
        return Preconditions.checkNotNull(
                module.provideNotificationBuilder(),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<NotificationCompat.Builder> create(AppModule module) {
        return new AppModule_ProvideNotificationBuilderFactory(module);
    }
}
