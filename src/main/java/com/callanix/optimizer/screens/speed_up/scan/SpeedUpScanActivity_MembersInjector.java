/*
 * Fills a SpeedUpScanActivity's viewModelFactory and keyStorage fields. The injector keeps two
 * providers, and each injectMembers call draws one value from each and passes it to a static
 * setter that assigns the field. The setters can also be called on their own to set one field with
 * a value obtained elsewhere.
 */
package com.callanix.optimizer.screens.speed_up.scan;

import androidx.lifecycle.ViewModelProvider;

import com.callanix.optimizer.repository.KeyStorage;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SpeedUpScanActivity_MembersInjector implements MembersInjector<SpeedUpScanActivity> {
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  private final Provider<KeyStorage> keyStorageProvider;

  public SpeedUpScanActivity_MembersInjector(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<KeyStorage> keyStorageProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.keyStorageProvider = keyStorageProvider;
  }

  public static MembersInjector<SpeedUpScanActivity> create(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<KeyStorage> keyStorageProvider) {
    return new SpeedUpScanActivity_MembersInjector(viewModelFactoryProvider, keyStorageProvider);
  }

  @Override
  public void injectMembers(SpeedUpScanActivity instance) {
    // Calling injectMembers again on the same activity asks both providers again and overwrites
    // the fields; whether that yields the same objects depends on the providers.
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
    injectKeyStorage(instance, keyStorageProvider.get());
  }

  public static void injectViewModelFactory(SpeedUpScanActivity instance,
      ViewModelProvider.Factory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }

  public static void injectKeyStorage(SpeedUpScanActivity instance, KeyStorage keyStorage) {
    instance.keyStorage = keyStorage;
  }
}
