/*
 * Fills a SplashActivity's keyStorage and adManager fields from two providers, drawing one value
 * from each per injectMembers call and assigning it through a static setter that writes the field
 * directly.
 */
package com.callanix.optimizer.screens.splash;

import com.callanix.optimizer.repository.KeyStorage;
import com.callanix.optimizer.utils.ad.AdManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SplashActivity_MembersInjector implements MembersInjector<SplashActivity> {
  private final Provider<KeyStorage> keyStorageProvider;

  private final Provider<AdManager> adManagerProvider;

  public SplashActivity_MembersInjector(Provider<KeyStorage> keyStorageProvider,
      Provider<AdManager> adManagerProvider) {
    this.keyStorageProvider = keyStorageProvider;
    this.adManagerProvider = adManagerProvider;
  }

  public static MembersInjector<SplashActivity> create(Provider<KeyStorage> keyStorageProvider,
      Provider<AdManager> adManagerProvider) {
    return new SplashActivity_MembersInjector(keyStorageProvider, adManagerProvider);
  }

  @Override
  public void injectMembers(SplashActivity instance) {
    // Key storage is set first, so a failure in adManagerProvider.get() leaves the activity with
    // keyStorage assigned and adManager unchanged.
    injectKeyStorage(instance, keyStorageProvider.get());
    injectAdManager(instance, adManagerProvider.get());
  }

  public static void injectKeyStorage(SplashActivity instance, KeyStorage keyStorage) {
    instance.keyStorage = keyStorage;
  }

  /**
   * Overwrites any existing value without checks, and a null argument is stored as is.
   */
  public static void injectAdManager(SplashActivity instance, AdManager adManager) {
    instance.adManager = adManager;
  }
}
