/*
 * Fills a SpeedUpCloseActivity's repository and keyStorage fields from two providers held for the
 * injector's lifetime. injectMembers asks each provider for a value once per call and hands it to
 * the matching static setter, which writes the field directly, so those fields must be reachable
 * from this package.
 */
package com.callanix.optimizer.screens.speed_up.close;

import com.callanix.optimizer.repository.DataRepository;
import com.callanix.optimizer.repository.KeyStorage;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SpeedUpCloseActivity_MembersInjector implements MembersInjector<SpeedUpCloseActivity> {
  private final Provider<DataRepository> repositoryProvider;

  private final Provider<KeyStorage> keyStorageProvider;

  public SpeedUpCloseActivity_MembersInjector(Provider<DataRepository> repositoryProvider,
      Provider<KeyStorage> keyStorageProvider) {
    this.repositoryProvider = repositoryProvider;
    this.keyStorageProvider = keyStorageProvider;
  }

  public static MembersInjector<SpeedUpCloseActivity> create(
      Provider<DataRepository> repositoryProvider, Provider<KeyStorage> keyStorageProvider) {
    return new SpeedUpCloseActivity_MembersInjector(repositoryProvider, keyStorageProvider);
  }

  @Override
  public void injectMembers(SpeedUpCloseActivity instance) {
    // Repository is assigned before keyStorage, so if keyStorageProvider.get() throws, the
    // instance keeps the new repository but gets no key storage.
    injectRepository(instance, repositoryProvider.get());
    injectKeyStorage(instance, keyStorageProvider.get());
  }

  public static void injectRepository(SpeedUpCloseActivity instance, DataRepository repository) {
    instance.repository = repository;
  }

  public static void injectKeyStorage(SpeedUpCloseActivity instance, KeyStorage keyStorage) {
    instance.keyStorage = keyStorage;
  }
}
