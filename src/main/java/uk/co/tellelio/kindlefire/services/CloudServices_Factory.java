/*
 * Dagger factory that builds a new CloudServices from the injected Context provider on each get
 * call. Nothing is cached, so every call runs the constructor's legacy data cleanup again.
 */
package uk.co.tellelio.kindlefire.services;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CloudServices_Factory implements Factory<CloudServices> {
  private final Provider<Context> contextProvider;

  public CloudServices_Factory(Provider<Context> contextProvider) {  
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public CloudServices get() {  
    return new CloudServices(contextProvider.get());  
  }

  public static Factory<CloudServices> create(Provider<Context> contextProvider) {
    return new CloudServices_Factory(contextProvider);
  }
}
