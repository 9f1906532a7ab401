/*
 * Dagger member injector that fills AppDelegate's package-visible cloudServices and environment
 * fields from two providers. injectMembers sets both and rejects a null target, while each static
 * inject method sets one field. Every call asks the provider again, so whether the same object
 * comes back depends on the provider.
 */
package uk.co.tellelio.kindlefire;

import dagger.MembersInjector;

import javax.inject.Provider;

import uk.co.tellelio.kindlefire.environment.Environment;
import uk.co.tellelio.kindlefire.services.CloudServices;

public final class AppDelegate_MembersInjector implements MembersInjector<AppDelegate> {
  private final Provider<CloudServices> cloudServicesProvider;
  private final Provider<Environment> environmentProvider;

  public AppDelegate_MembersInjector(
      Provider<CloudServices> cloudServicesProvider, Provider<Environment> environmentProvider) {
    // These asserts run only when assertions are enabled; otherwise a null provider shows up later
    // as a NullPointerException during injection.
    assert cloudServicesProvider != null;
    this.cloudServicesProvider = cloudServicesProvider;
    assert environmentProvider != null;
    this.environmentProvider = environmentProvider;
  }

  public static MembersInjector<AppDelegate> create(
      Provider<CloudServices> cloudServicesProvider, Provider<Environment> environmentProvider) {
    return new AppDelegate_MembersInjector(cloudServicesProvider, environmentProvider);
  }

  @Override
  public void injectMembers(AppDelegate instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.cloudServices = cloudServicesProvider.get();
    instance.environment = environmentProvider.get();
  }

  public static void injectCloudServices(
      AppDelegate instance, Provider<CloudServices> cloudServicesProvider) {
    instance.cloudServices = cloudServicesProvider.get();
  }

  public static void injectEnvironment(
      AppDelegate instance, Provider<Environment> environmentProvider) {
    instance.environment = environmentProvider.get();
  }
}
