/*
 * Creates RegionViewModel instances from a ProxyRepository and a KeyStorage. get() pulls one value
 * from each held Provider per call and passes them to the static newInstance in constructor order,
 * repository first; create is a static shortcut for building the factory itself.
 */
package com.callanix.optimizer.screens.region;

import com.callanix.optimizer.repository.KeyStorage;
import com.callanix.optimizer.repository.ProxyRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RegionViewModel_Factory implements Factory<RegionViewModel> {
  private final Provider<ProxyRepository> repositoryProvider;

  private final Provider<KeyStorage> keyStorageProvider;

  public RegionViewModel_Factory(Provider<ProxyRepository> repositoryProvider,
      Provider<KeyStorage> keyStorageProvider) {
    this.repositoryProvider = repositoryProvider;
    this.keyStorageProvider = keyStorageProvider;
  }

  @Override
  public RegionViewModel get() {
    // Both providers are queried on each get(), so each view model gets whatever those providers
    // return at that moment.
    return newInstance(repositoryProvider.get(), keyStorageProvider.get());
  }

  public static RegionViewModel_Factory create(Provider<ProxyRepository> repositoryProvider,
      Provider<KeyStorage> keyStorageProvider) {
    return new RegionViewModel_Factory(repositoryProvider, keyStorageProvider);
  }

  public static RegionViewModel newInstance(ProxyRepository repository, KeyStorage keyStorage) {
    return new RegionViewModel(repository, keyStorage);
  }
}
