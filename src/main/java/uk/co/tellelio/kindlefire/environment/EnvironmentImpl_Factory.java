/*
 * Dagger factory that builds a new EnvironmentImpl on every get(), reading the Context from the
 * provider at that moment rather than at construction.
 */
package uk.co.tellelio.kindlefire.environment;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EnvironmentImpl_Factory implements Factory<EnvironmentImpl> {
  private final Provider<Context> contextProvider;

  public EnvironmentImpl_Factory(Provider<Context> contextProvider) {  
    // Checked only when the runtime has assertions enabled.
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public EnvironmentImpl get() {  
    return new EnvironmentImpl(contextProvider.get());
  }

  public static Factory<EnvironmentImpl> create(Provider<Context> contextProvider) {
    return new EnvironmentImpl_Factory(contextProvider);
  }
}
