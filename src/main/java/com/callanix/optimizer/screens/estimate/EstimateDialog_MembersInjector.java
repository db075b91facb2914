/*
 * Sets the KeyStorage field of an EstimateDialog from a Dagger Provider: injectMembers asks the
 * provider for a value on each call and hands it to the static setter, which writes the field
 * directly.
 */
package com.callanix.optimizer.screens.estimate;

import com.callanix.optimizer.repository.KeyStorage;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class EstimateDialog_MembersInjector implements MembersInjector<EstimateDialog> {
  private final Provider<KeyStorage> keyStorageProvider;

  public EstimateDialog_MembersInjector(Provider<KeyStorage> keyStorageProvider) {
    this.keyStorageProvider = keyStorageProvider;
  }

  public static MembersInjector<EstimateDialog> create(Provider<KeyStorage> keyStorageProvider) {
    return new EstimateDialog_MembersInjector(keyStorageProvider);
  }

  @Override
  public void injectMembers(EstimateDialog instance) {
    injectKeyStorage(instance, keyStorageProvider.get());
  }

  // Writes the field directly, so keyStorage on EstimateDialog has to stay visible to this
  // package; it can also be called alone with a value already in hand.
  public static void injectKeyStorage(EstimateDialog instance, KeyStorage keyStorage) {
    instance.keyStorage = keyStorage;
  }
}
