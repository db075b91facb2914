/*
 * Sets the viewModelFactory and keyStorage fields on a CPUScanActivity that already exists. The
 * two providers are read once per injectMembers call, with the ViewModelProvider.Factory read
 * first. Each value is written through a static setter, which callers may also use to set one
 * field with a value of their own.
 */
package com.callanix.optimizer.screens.cpu.scan;

import androidx.lifecycle.ViewModelProvider;

import com.callanix.optimizer.repository.KeyStorage;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CPUScanActivity_MembersInjector implements MembersInjector<CPUScanActivity> {
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  private final Provider<KeyStorage> keyStorageProvider;

  public CPUScanActivity_MembersInjector(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<KeyStorage> keyStorageProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.keyStorageProvider = keyStorageProvider;
  }

  public static MembersInjector<CPUScanActivity> create(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<KeyStorage> keyStorageProvider) {
    return new CPUScanActivity_MembersInjector(viewModelFactoryProvider, keyStorageProvider);
  }

  @Override
  public void injectMembers(CPUScanActivity instance) {
    // Both fields are overwritten on every call, so running injectMembers again replaces the
    // earlier values with fresh provider results.
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
    injectKeyStorage(instance, keyStorageProvider.get());
  }

  public static void injectViewModelFactory(CPUScanActivity instance,
      ViewModelProvider.Factory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }

  public static void injectKeyStorage(CPUScanActivity instance, KeyStorage keyStorage) {
    instance.keyStorage = keyStorage;
  }
}
