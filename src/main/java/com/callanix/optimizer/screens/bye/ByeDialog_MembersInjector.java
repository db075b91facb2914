/*
 * Assigns a KeyStorage to a ByeDialog's keyStorage field. injectMembers asks the provider for a
 * value each time it runs and hands it to the static injectKeyStorage, which overwrites whatever
 * the field held before.
 */
package com.callanix.optimizer.screens.bye;

import com.callanix.optimizer.repository.KeyStorage;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ByeDialog_MembersInjector implements MembersInjector<ByeDialog> {
  private final Provider<KeyStorage> keyStorageProvider;

  public ByeDialog_MembersInjector(Provider<KeyStorage> keyStorageProvider) {
    this.keyStorageProvider = keyStorageProvider;
  }

  public static MembersInjector<ByeDialog> create(Provider<KeyStorage> keyStorageProvider) {
    return new ByeDialog_MembersInjector(keyStorageProvider);
  }

  @Override
  public void injectMembers(ByeDialog instance) {
    injectKeyStorage(instance, keyStorageProvider.get());
  }

  public static void injectKeyStorage(ByeDialog instance, KeyStorage keyStorage) {
    instance.keyStorage = keyStorage;
  }
}
