/*
 * Sets two fields on a BatteryProtectionScanActivity that already exists: viewModelFactory, a
 * ViewModelProvider.Factory, and keyStorage, a KeyStorage. injectMembers pulls one value from each
 * provider and routes it through the matching static setter. Each setter writes the field
 * directly, so the fields must be visible from this package.
 */
package com.callanix.optimizer.screens.battery_protection.scan;

import androidx.lifecycle.ViewModelProvider;

import com.callanix.optimizer.repository.KeyStorage;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BatteryProtectionScanActivity_MembersInjector implements MembersInjector<BatteryProtectionScanActivity> {
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  private final Provider<KeyStorage> keyStorageProvider;

  public BatteryProtectionScanActivity_MembersInjector(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<KeyStorage> keyStorageProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.keyStorageProvider = keyStorageProvider;
  }

  public static MembersInjector<BatteryProtectionScanActivity> create(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<KeyStorage> keyStorageProvider) {
    return new BatteryProtectionScanActivity_MembersInjector(viewModelFactoryProvider, keyStorageProvider);
  }

  @Override
  public void injectMembers(BatteryProtectionScanActivity instance) {
    // The view-model factory is written before the key storage. Each provider's get() runs once
    // per injectMembers call, so injecting twice asks each provider again.
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
    injectKeyStorage(instance, keyStorageProvider.get());
  }

  public static void injectViewModelFactory(BatteryProtectionScanActivity instance,
      ViewModelProvider.Factory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }

  public static void injectKeyStorage(BatteryProtectionScanActivity instance,
      KeyStorage keyStorage) {
    instance.keyStorage = keyStorage;
  }
}
