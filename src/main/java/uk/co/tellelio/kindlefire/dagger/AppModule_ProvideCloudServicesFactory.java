/*
 * Wraps AppModule.provideCloudServices as a Factory. Each get call runs the module method again
 * and throws a NullPointerException if it returns null. Keeping a single instance comes from the
 * DoubleCheck wrapper that DaggerAppComponents applies.
 */
package uk.co.tellelio.kindlefire.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import uk.co.tellelio.kindlefire.services.CloudServices;

public final class AppModule_ProvideCloudServicesFactory implements Factory<CloudServices> {
    private final AppModule module;

    public AppModule_ProvideCloudServicesFactory(AppModule module) {
        assert module != null;
        this.module = module;
    }

    @Override
    public CloudServices get() {
        return Preconditions.checkNotNull(
                module.provideCloudServices(),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<CloudServices> create(AppModule module) {
        return new AppModule_ProvideCloudServicesFactory(module);
    }
}
