/*
 * Fills the keyStorage and adManager fields of a SettingsFragment from two Providers.
 * injectMembers draws one value from each provider and writes the key storage before the ad
 * manager; the static per-field setters let a caller set either field alone.
 */
package com.callanix.optimizer.screens.settings;

import com.callanix.optimizer.repository.KeyStorage;
import com.callanix.optimizer.utils.ad.AdManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SettingsFragment_MembersInjector implements MembersInjector<SettingsFragment> {
  private final Provider<KeyStorage> keyStorageProvider;

  private final Provider<AdManager> adManagerProvider;

  public SettingsFragment_MembersInjector(Provider<KeyStorage> keyStorageProvider,
      Provider<AdManager> adManagerProvider) {
    this.keyStorageProvider = keyStorageProvider;
    this.adManagerProvider = adManagerProvider;
  }

  public static MembersInjector<SettingsFragment> create(Provider<KeyStorage> keyStorageProvider,
      Provider<AdManager> adManagerProvider) {
    return new SettingsFragment_MembersInjector(keyStorageProvider, adManagerProvider);
  }

  @Override
  public void injectMembers(SettingsFragment instance) {
    // No field is checked before it is written, so calling injectMembers again replaces both
    // references with fresh provider results.
    injectKeyStorage(instance, keyStorageProvider.get());
    injectAdManager(instance, adManagerProvider.get());
  }

  public static void injectKeyStorage(SettingsFragment instance, KeyStorage keyStorage) {
    instance.keyStorage = keyStorage;
  }

  public static void injectAdManager(SettingsFragment instance, AdManager adManager) {
    instance.adManager = adManager;
  }
}
