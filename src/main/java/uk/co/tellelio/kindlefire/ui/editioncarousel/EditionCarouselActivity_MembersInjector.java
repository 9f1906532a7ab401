/*
 * Dagger members injector for the carousel activity: it holds CloudServices and Environment
 * providers and assigns a value from each to the activity's two @Inject fields. injectMembers sets
 * both fields, while the static helpers set one field each from a given provider.
 */
package uk.co.tellelio.kindlefire.ui.editioncarousel;

import dagger.MembersInjector;

import javax.inject.Provider;

import uk.co.tellelio.kindlefire.environment.Environment;
import uk.co.tellelio.kindlefire.services.CloudServices;

public final class EditionCarouselActivity_MembersInjector implements MembersInjector<EditionCarouselActivity> {
  private final Provider<CloudServices> cloudServicesProvider;
  private final Provider<Environment> environmentProvider;

  public EditionCarouselActivity_MembersInjector(
      Provider<CloudServices> cloudServicesProvider, Provider<Environment> environmentProvider) {
    // Java assertions run only when enabled, so a null provider may otherwise pass here and fail
    // at injection.
    assert cloudServicesProvider != null;
    this.cloudServicesProvider = cloudServicesProvider;
    assert environmentProvider != null;
    this.environmentProvider = environmentProvider;
  }

  public static MembersInjector<EditionCarouselActivity> create(
      Provider<CloudServices> cloudServicesProvider, Provider<Environment> environmentProvider) {
    return new EditionCarouselActivity_MembersInjector(cloudServicesProvider, environmentProvider);
  }

  @Override
  public void injectMembers(EditionCarouselActivity instance) {
    // A null activity is rejected with NullPointerException before any field is touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each call asks the provider again, so whether instances are shared depends on the binding's
    // scope.
    instance.cloudServices = cloudServicesProvider.get();
    instance.environment = environmentProvider.get();
  }

  public static void injectCloudServices(
      EditionCarouselActivity instance, Provider<CloudServices> cloudServicesProvider) {
    instance.cloudServices = cloudServicesProvider.get();
  }

  public static void injectEnvironment(
      EditionCarouselActivity instance, Provider<Environment> environmentProvider) {
    instance.environment = environmentProvider.get();
  }
}
