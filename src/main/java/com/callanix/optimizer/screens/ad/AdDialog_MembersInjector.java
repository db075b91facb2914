/*
 * Fills the keyStorage field of an existing AdDialog with a KeyStorage from the provider.
 * injectMembers fetches one on each call and hands it to the static injectKeyStorage, which
 * callers can also use directly with their own value.
 */
package com.callanix.optimizer.screens.ad;

import com.callanix.optimizer.repository.KeyStorage;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AdDialog_MembersInjector implements MembersInjector<AdDialog> {
  private final Provider<KeyStorage> keyStorageProvider;

  public AdDialog_MembersInjector(Provider<KeyStorage> keyStorageProvider) {
    this.keyStorageProvider = keyStorageProvider;
  }

  public static MembersInjector<AdDialog> create(Provider<KeyStorage> keyStorageProvider) {
    return new AdDialog_MembersInjector(keyStorageProvider);
  }

  @Override
  public void injectMembers(AdDialog instance) {
    injectKeyStorage(instance, keyStorageProvider.get());
  }

  public static void injectKeyStorage(AdDialog instance, KeyStorage keyStorage) {
    instance.keyStorage = keyStorage;
  }
}
