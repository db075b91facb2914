/*
 * Writes a KeyStorage from its provider into the keyStorage field of a BlankActivity.
 * injectMembers obtains the value on every call and passes it to the static injectKeyStorage. That
 * method only assigns the field, so nothing is checked for null on the way.
 */
package com.callanix.optimizer.screens.blank;

import com.callanix.optimizer.repository.KeyStorage;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BlankActivity_MembersInjector implements MembersInjector<BlankActivity> {
  private final Provider<KeyStorage> keyStorageProvider;

  public BlankActivity_MembersInjector(Provider<KeyStorage> keyStorageProvider) {
    this.keyStorageProvider = keyStorageProvider;
  }

  public static MembersInjector<BlankActivity> create(Provider<KeyStorage> keyStorageProvider) {
    return new BlankActivity_MembersInjector(keyStorageProvider);
  }

  @Override
  public void injectMembers(BlankActivity instance) {
    injectKeyStorage(instance, keyStorageProvider.get());
  }

  public static void injectKeyStorage(BlankActivity instance, KeyStorage keyStorage) {
    instance.keyStorage = keyStorage;
  }
}
