/*
 * Fills two fields of a RegionActivity: viewModelFactory with a ViewModelProvider.Factory and
 * keyStorage with a KeyStorage, each taken from its own Provider. injectMembers fetches from both
 * providers on every call, setting the factory first and the key storage second, through static
 * setters that can also be called alone with ready values.
 */
package com.callanix.optimizer.screens.region;

import androidx.lifecycle.ViewModelProvider;

import com.callanix.optimizer.repository.KeyStorage;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RegionActivity_MembersInjector implements MembersInjector<RegionActivity> {
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  private final Provider<KeyStorage> keyStorageProvider;

  public RegionActivity_MembersInjector(Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<KeyStorage> keyStorageProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.keyStorageProvider = keyStorageProvider;
  }

  public static MembersInjector<RegionActivity> create(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<KeyStorage> keyStorageProvider) {
    return new RegionActivity_MembersInjector(viewModelFactoryProvider, keyStorageProvider);
  }

  @Override
  public void injectMembers(RegionActivity instance) {
    // Each call does a fresh get() on both providers; whether the same objects come back depends
    // on how those providers are scoped.
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
    injectKeyStorage(instance, keyStorageProvider.get());
  }

  public static void injectViewModelFactory(RegionActivity instance,
      ViewModelProvider.Factory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }

  public static void injectKeyStorage(RegionActivity instance, KeyStorage keyStorage) {
    instance.keyStorage = keyStorage;
  }
}
