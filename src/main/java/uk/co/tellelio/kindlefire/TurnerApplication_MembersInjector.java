/*
 * Sets TurnerApplication's injected CloudServices field from a provider given at construction;
 * create is a static factory for the same constructor, and each injectMembers call takes one value
 * from that provider.
 */
package uk.co.tellelio.kindlefire;

import dagger.MembersInjector;

import javax.inject.Provider;

import uk.co.tellelio.kindlefire.services.CloudServices;

/**
 * Fills TurnerApplication's injected CloudServices from the component's provider.
 */
public final class TurnerApplication_MembersInjector implements MembersInjector<TurnerApplication> {
    private final Provider<CloudServices> cloudServicesProvider;

    public TurnerApplication_MembersInjector(Provider<CloudServices> cloudServicesProvider) {
        assert cloudServicesProvider != null;
        this.cloudServicesProvider = cloudServicesProvider;
    }

    public static MembersInjector<TurnerApplication> create(Provider<CloudServices> cloudServicesProvider) {
        return new TurnerApplication_MembersInjector(cloudServicesProvider);
    }

    @Override
    public void injectMembers(TurnerApplication instance) {
        if (instance == null) {
            // A null instance fails here with a clear message rather than at the field assignment
            // below.
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // The field is package-private, so this class, in the same package, can assign it
        // directly.
        instance.cloudServices = cloudServicesProvider.get();
    }
}
