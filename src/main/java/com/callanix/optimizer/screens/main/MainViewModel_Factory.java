/*
 * Builds MainViewModel instances from a ProxyRepository, a DataRepository and a KeyStorage. The
 * Dagger Factory keeps one Provider per argument; each get call pulls a value from all three and
 * passes them in that order to newInstance, which calls the MainViewModel constructor. Nothing is
 * cached here, so whether repeated get calls share dependencies depends only on the providers.
 */
package com.callanix.optimizer.screens.main;

import com.callanix.optimizer.repository.DataRepository;
import com.callanix.optimizer.repository.KeyStorage;
import com.callanix.optimizer.repository.ProxyRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class MainViewModel_Factory implements Factory<MainViewModel> {
  private final Provider<ProxyRepository> repositoryProvider;

  private final Provider<DataRepository> dataRepositoryProvider;

  private final Provider<KeyStorage> keyStorageProvider;

  public MainViewModel_Factory(Provider<ProxyRepository> repositoryProvider,
      Provider<DataRepository> dataRepositoryProvider, Provider<KeyStorage> keyStorageProvider) {
    this.repositoryProvider = repositoryProvider;
    this.dataRepositoryProvider = dataRepositoryProvider;
    this.keyStorageProvider = keyStorageProvider;
  }

  @Override
  public MainViewModel get() {
    return newInstance(repositoryProvider.get(), dataRepositoryProvider.get(), keyStorageProvider.get());
  }

  public static MainViewModel_Factory create(Provider<ProxyRepository> repositoryProvider,
      Provider<DataRepository> dataRepositoryProvider, Provider<KeyStorage> keyStorageProvider) {
    return new MainViewModel_Factory(repositoryProvider, dataRepositoryProvider, keyStorageProvider);
  }

  // Static so a caller holding concrete dependencies can build a MainViewModel without any
  // providers; the argument order matches the constructor.
  public static MainViewModel newInstance(ProxyRepository repository,
      DataRepository dataRepository, KeyStorage keyStorage) {
    return new MainViewModel(repository, dataRepository, keyStorage);
  }
}
