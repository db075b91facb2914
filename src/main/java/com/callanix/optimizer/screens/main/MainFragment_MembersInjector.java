/*
 * Sets four fields of a MainFragment (key storage, data repository, ViewModelProvider.Factory and
 * AdManager) from Dagger Providers held by the injector. create and the constructor only store the
 * providers; nothing is fetched until injectMembers, which calls get on each provider and passes
 * the result to the matching static setter. Each setter assigns its field directly and can be used
 * alone.
 */
package com.callanix.optimizer.screens.main;

import androidx.lifecycle.ViewModelProvider;

import com.callanix.optimizer.repository.DataRepository;
import com.callanix.optimizer.repository.KeyStorage;
import com.callanix.optimizer.utils.ad.AdManager;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class MainFragment_MembersInjector implements MembersInjector<MainFragment> {
  private final Provider<KeyStorage> keyStorageProvider;

  private final Provider<DataRepository> dataRepositoryProvider;

  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  private final Provider<AdManager> adManagerProvider;

  public MainFragment_MembersInjector(Provider<KeyStorage> keyStorageProvider,
      Provider<DataRepository> dataRepositoryProvider,
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<AdManager> adManagerProvider) {
    this.keyStorageProvider = keyStorageProvider;
    this.dataRepositoryProvider = dataRepositoryProvider;
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.adManagerProvider = adManagerProvider;
  }

  public static MembersInjector<MainFragment> create(Provider<KeyStorage> keyStorageProvider,
      Provider<DataRepository> dataRepositoryProvider,
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<AdManager> adManagerProvider) {
    return new MainFragment_MembersInjector(keyStorageProvider, dataRepositoryProvider, viewModelFactoryProvider, adManagerProvider);
  }

  @Override
  public void injectMembers(MainFragment instance) {
    // Providers are queried in a fixed order: key storage, data repository, view model factory, ad
    // manager; an exception from one get stops the method, so the fields after it stay unset.
    injectKeyStorage(instance, keyStorageProvider.get());
    injectDataRepository(instance, dataRepositoryProvider.get());
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
    injectAdManager(instance, adManagerProvider.get());
  }

  public static void injectKeyStorage(MainFragment instance, KeyStorage keyStorage) {
    instance.keyStorage = keyStorage;
  }

  public static void injectDataRepository(MainFragment instance, DataRepository dataRepository) {
    instance.dataRepository = dataRepository;
  }

  // Stores the ViewModelProvider.Factory as given; no view model is created during injection.
  public static void injectViewModelFactory(MainFragment instance,
      ViewModelProvider.Factory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }

  public static void injectAdManager(MainFragment instance, AdManager adManager) {
    instance.adManager = adManager;
  }
}
