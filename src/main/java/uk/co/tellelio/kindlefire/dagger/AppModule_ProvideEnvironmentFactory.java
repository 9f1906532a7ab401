/*
 * Wraps AppModule.provideEnvironment as a Factory. Every get call builds a new EnvironmentImpl
 * through the module, so the single shared instance comes only from the DoubleCheck wrapper in
 * DaggerAppComponents. A null result throws a NullPointerException.
 */
package uk.co.tellelio.kindlefire.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import uk.co.tellelio.kindlefire.environment.Environment;

public final class AppModule_ProvideEnvironmentFactory implements Factory<Environment> {
    private final AppModule module;

    public AppModule_ProvideEnvironmentFactory(AppModule module) {
        assert module != null;
        this.module = module;
    }

    @Override
    public Environment get() {
        return Preconditions.checkNotNull(
                module.provideEnvironment(),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<Environment> create(AppModule module) {
        return new AppModule_ProvideEnvironmentFactory(module);
    }
}
