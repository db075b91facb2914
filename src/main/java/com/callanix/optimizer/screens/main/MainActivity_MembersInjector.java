/*
 * Fills a MainActivity's DataRepository and KeyStorage fields from two Dagger Providers.
 * injectMembers pulls one value from each provider per call, repository first and then key
 * storage, and passes each to a static setter that assigns the field directly; the setters can
 * also be called on their own with values already in hand.
 */
package com.callanix.optimizer.screens.main;

import com.callanix.optimizer.repository.DataRepository;
import com.callanix.optimizer.repository.KeyStorage;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<DataRepository> repositoryProvider;

  private final Provider<KeyStorage> keyStorageProvider;

  public MainActivity_MembersInjector(Provider<DataRepository> repositoryProvider,
      Provider<KeyStorage> keyStorageProvider) {
    this.repositoryProvider = repositoryProvider;
    this.keyStorageProvider = keyStorageProvider;
  }

  public static MembersInjector<MainActivity> create(
      Provider<DataRepository> repositoryProvider, Provider<KeyStorage> keyStorageProvider) {
    return new MainActivity_MembersInjector(repositoryProvider, keyStorageProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    // Values come from the providers here, at injection time, not when the injector is built; if
    // this get throws, keyStorage is never set.
    injectRepository(instance, repositoryProvider.get());
    injectKeyStorage(instance, keyStorageProvider.get());
  }

  public static void injectRepository(MainActivity instance, DataRepository repository) {
    instance.repository = repository;
  }

  public static void injectKeyStorage(MainActivity instance, KeyStorage keyStorage) {
    instance.keyStorage = keyStorage;
  }
}
