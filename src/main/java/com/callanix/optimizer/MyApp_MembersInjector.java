/*
 * Fills MyApp's injected keyStorage field: injectMembers pulls one KeyStorage from the provider
 * and hands it to the static injectKeyStorage, which writes the field directly.
 */
package com.callanix.optimizer;

import com.callanix.optimizer.repository.KeyStorage;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MyApp_MembersInjector implements MembersInjector<MyApp> {
  private final Provider<KeyStorage> keyStorageProvider;

  public MyApp_MembersInjector(Provider<KeyStorage> keyStorageProvider) {
    this.keyStorageProvider = keyStorageProvider;
  }

  public static MembersInjector<MyApp> create(Provider<KeyStorage> keyStorageProvider) {
    return new MyApp_MembersInjector(keyStorageProvider);
  }

  @Override
  public void injectMembers(MyApp instance) {
    // The provider is asked again on every injection, so whether repeated calls share one
    // KeyStorage depends on the provider's scope.
    injectKeyStorage(instance, keyStorageProvider.get());
  }

  public static void injectKeyStorage(MyApp instance, KeyStorage keyStorage) {
    // Direct field write, so MyApp.keyStorage must stay non-private.
    instance.keyStorage = keyStorage;
  }
}
