/*
 * Sets the keyStorage field of a ReopenActivity. injectMembers asks the held Provider for a
 * KeyStorage on each call and passes it to the static injectKeyStorage, which writes the field
 * directly and can be used on its own when a KeyStorage is already available.
 */
package com.callanix.optimizer.screens.reopen;

import com.callanix.optimizer.repository.KeyStorage;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ReopenActivity_MembersInjector implements MembersInjector<ReopenActivity> {
  private final Provider<KeyStorage> keyStorageProvider;

  public ReopenActivity_MembersInjector(Provider<KeyStorage> keyStorageProvider) {
    this.keyStorageProvider = keyStorageProvider;
  }

  public static MembersInjector<ReopenActivity> create(
      Provider<KeyStorage> keyStorageProvider) {
    return new ReopenActivity_MembersInjector(keyStorageProvider);
  }

  @Override
  public void injectMembers(ReopenActivity instance) {
    injectKeyStorage(instance, keyStorageProvider.get());
  }

  public static void injectKeyStorage(ReopenActivity instance, KeyStorage keyStorage) {
    instance.keyStorage = keyStorage;
  }
}
