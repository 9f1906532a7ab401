/*
 * Wraps AppModule.provideResources as a Factory: each get returns the application's Resources
 * through the module and throws a NullPointerException if that is null.
 */
package uk.co.tellelio.kindlefire.dagger;

import android.content.res.Resources;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideResourcesFactory implements Factory<Resources> {
    private final AppModule module;

    public AppModule_ProvideResourcesFactory(AppModule module) {
        assert module != null;
        this.module = module;
    }

    @Override
    public Resources get() {
        return Preconditions.checkNotNull(
                module.provideResources(),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<Resources> create(AppModule module) {
        return new AppModule_ProvideResourcesFactory(module);
    }
}
