/*
 * Fills the cloudServices and environment fields of an EditionReaderActivity, taking one value
 * from each provider per call to injectMembers. create builds an injector from the two providers.
 * The static inject methods each set a single field for callers that inject fields separately.
 */
package uk.co.tellelio.kindlefire.ui.editionreader;

import dagger.MembersInjector;

import javax.inject.Provider;

import uk.co.tellelio.kindlefire.environment.Environment;
import uk.co.tellelio.kindlefire.services.CloudServices;

public final class EditionReaderActivity_MembersInjector implements MembersInjector<EditionReaderActivity> {
	private final Provider<CloudServices> cloudServicesProvider;
	private final Provider<Environment> environmentProvider;

	public EditionReaderActivity_MembersInjector(Provider<CloudServices> cloudServicesProvider, Provider<Environment> environmentProvider) {
		// These checks run only when assertions are enabled. Otherwise a null provider is stored
		// and fails later, when get() is called during injection.
		assert cloudServicesProvider != null;
		this.cloudServicesProvider = cloudServicesProvider;
		assert environmentProvider != null;
		this.environmentProvider = environmentProvider;
	}

	@Override
	public void injectMembers(EditionReaderActivity instance) {
		// Rejects a null target before any provider is asked for a value.
		if (instance == null) {
			throw new NullPointerException("Cannot inject members into a null reference");
		}
		// Each injection asks the provider again. Whether the activity gets a shared or a fresh
		// instance depends on that provider.
		instance.cloudServices = cloudServicesProvider.get();
		instance.environment = environmentProvider.get();
	}

	public static MembersInjector<EditionReaderActivity> create(Provider<CloudServices> cloudServicesProvider, Provider<Environment> environmentProvider) {
		return new EditionReaderActivity_MembersInjector(cloudServicesProvider, environmentProvider);
	}

	public static void injectCloudServices(EditionReaderActivity instance, Provider<CloudServices> cloudServicesProvider) {
		instance.cloudServices = cloudServicesProvider.get();
	}

	public static void injectEnvironment(EditionReaderActivity instance, Provider<Environment> environmentProvider) {
		instance.environment = environmentProvider.get();
	}
}
